/*
 * Immutable holder for one agent's profile text, follower and signed counts, type and contract
 * status.
 */
package com.pribenor.weshoplib.model

data class ProductAgentInfo(
    val id: Int,
    val avatar: String,
    val nickName: String,
    val signature: String,
    val followers: Int,
    val signedCount: Int,
    val type: Int,
    val contractStatus: String,
    val uuid: String,
)
