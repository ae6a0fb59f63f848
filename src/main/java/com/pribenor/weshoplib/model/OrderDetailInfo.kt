/*
 * Immutable, Serializable detail record of one ordered product with its pricing, payment,
 * recipient and time fields.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * Every property is a String, Float, Int or Long, all serializable types, so java.io serialization
 * can write the whole record without any field blocking it.
 */
data class OrderDetailInfo(val prdtName: String,
                           val price: Float,
                           val salePrice: Float,
                           val smallImgUrl: String,
                           val quantity: Int,
                           val actualAmount: Float,
                           val orderNo: String,
                           val amount: Float,
                           val payWay: Int,
                           val reveName: String,
                           val mobile: String,
                           val adress: String,
                           val policy: Float,
                           val income: Float,
                           val imgUrlJson: String,
                           val payTime: Long) : Serializable
