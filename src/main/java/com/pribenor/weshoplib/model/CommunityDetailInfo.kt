/*
 * Immutable detail of one community: agent avatar and ids, member count, sales figures, join flag
 * and tagged products.
 */
package com.pribenor.weshoplib.model

data class CommunityDetailInfo(
    val agentAvatar: String,
    val totalMembers: Int,
    val totalSales: Float,
    val todayAmount: Float,
    val isJoin: Boolean,
    val agentId: Int,
    val productCategoryId: Int,
    val products: List<ProductTagInfo>
)
