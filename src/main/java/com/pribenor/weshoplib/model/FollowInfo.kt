package com.pribenor.weshoplib.model

/**
 * 关注达人
 */
data class FollowInfo(
    val id: Int,
    val nickName: String,
    val avatar: String,
    val signature: String,
    val hasSigned: Boolean,
    val lastLoginDate: Long,
    var agentType: String = "",
    val uuid: String
)
