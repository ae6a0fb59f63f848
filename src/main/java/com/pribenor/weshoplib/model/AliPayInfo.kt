/*
 * Pairs an order's business record with its payment string; only orderBiz can be reassigned.
 */
package com.pribenor.weshoplib.model

data class AliPayInfo(
    var orderBiz: OrderBiz,
    val orderPay: String
)
