/*
 * Read-only record for one agent; lastLoginDate is kept as a Long.
 */
package com.pribenor.weshoplib.model

data class AgentsInfo(
    val id: Int,
    val avatar: String,
    val nickName: String,
    val signature: String,
    val agentType: String,
    val lastLoginDate: Long,
    val uuid: String
)
