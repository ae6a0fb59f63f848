package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * 商品的出货价
 */
data class OutPrice(
        val skuName: String,
        val skuList: List<PriceSpecification>
) : Serializable
