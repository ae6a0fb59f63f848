/*
 * Holds one product's display details and quantity for an order.
 */
package com.pribenor.weshopandroid.order

data class MyTempOrderInfo(
        val imgUrl: String,
        val productName: String,
        val salePrice: Float,
        var attrs: String = "",
        val num: Int
)
