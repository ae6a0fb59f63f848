/*
 * Holds one agent's ranking entry; only maxAmount and rankType can change afterwards, defaulting
 * to 0.0f and 1.
 */
package com.pribenor.weshoplib.model

data class RankingListInfo(
    val agentId: Int,
    val agentNickname: String,
    val agentAvatar: String,
    val amount: Float,
    var maxAmount: Float = 0.0f,
    var rankType : Int = 1 ,
)
