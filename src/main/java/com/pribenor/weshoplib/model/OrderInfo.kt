/*
 * Immutable, Serializable summary of one order with its OrderProductInfo items.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Serializing this needs OrderProductInfo and the List passed in to be Serializable too.
 */
data class OrderInfo(val orderTime: Long,
                     val orderStatus: Int,
                     val prdtName: String,
                     val price: Float,
                     val realPrice: Float,
                     val salePrice: Float,
                     val smallImgUrl: String,
                     val num: Int,
                     val amount: Float,
                     val orderNo: String,
                     val orderProducts: List<OrderProductInfo>) : Serializable
