/*
 * A product record that implements Serializable, so it can pass through Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Only agentType is mutable, and it defaults to NORMAL when the constructor omits it.
 */
data class AgentProductInfo(
    val imgUrl: String,
    val smallImgUrl: String,
    val proName: String,
    val introductionText: String,
    val proId: Int,
    val categoryName: String,
    val salePrice: Float,
    val imgUrlJson: String,
    val supplierIcon: String,
    val titlePrice: String,
    val titleTag: String,
    var agentType: String = "NORMAL"
) : Serializable
