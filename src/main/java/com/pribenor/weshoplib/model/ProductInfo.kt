package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * 产品信息
 */
data class ProductInfo(
    val id: Int,
    val name: String,
    val imgUrl: String,
    val categoryId: Int,
    val hasAgent: Boolean,
    val contentUrl: String,
    val smallImgUrl: String,
    val tag: String,
    val superiorAgentAvatar: String,
    val invitationCode: String,
    val desciption: String,
    val hasFactory: Boolean,
    val productType: String,
    val price: Float,
    val titlePrice: String,
    val salePrice: Float,
    val signPrice: Float,
    val titleTag: String
): Serializable {
}
