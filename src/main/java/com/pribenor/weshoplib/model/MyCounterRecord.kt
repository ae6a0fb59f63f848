/*
 * Describes one counter entry by title, remark, images, count and Float market and total prices.
 */
package com.pribenor.weshoplib.model

data class MyCounterRecord(
    val counterId: Long,
    val counterTitle: String,
    val remark: String,
    val imgs: String,
    val counts: Int,
    val counterImage: String,
    val marketPrice: Float,
    val totalPrice: Float,
    var unitDiscount:Float=0f
)
