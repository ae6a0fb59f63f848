package com.pribenor.weshoplib.model

/**
 * 最近联系人
 */
data class RecentlyContractInfo(
    val id: Int,
    val nickName: String,
    val avatar: String?,
    val realName: String,
    var createTime: Long = 0L,
    var cacheTime: Long = 0L,
)
