/*
 * Shop profile with sales totals and agent products; follow count, follow state, role flags, city,
 * agentId and the back-button flag are mutable vars.
 */
package com.pribenor.weshoplib.model

data class ShopDetailInfo(
    val province: String,
    val signature: String,
    var city: String,
    val nickname: String,
    val uuid: String,
    var follows: Int,
    val totalSales: Int,
    val avatar: String,
    val todayAmount: Double,
    var isFollowed: Boolean,
    var isRecommendedAgent: Boolean,
    var isConsultant: Boolean,
    val agentProducts: List<AgentProductInfo>,
    var agentId: Int,
    var isShowBackBtn: Boolean = false//控制详情的返回按钮
)
