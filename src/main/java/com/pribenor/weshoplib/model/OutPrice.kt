package com.pribenor.weshoplib.model

/**
 * 商品的出货价
 */
data class OutPrice(
        val skuName: String,
        val skuList: List<PriceSpecification>
)
