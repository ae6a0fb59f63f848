/*
 * Counter details with a Float unitDiscount and its products; prods is a read-only reference to a
 * mutable ArrayList.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class CounterInfo(
    val counterId: Long,
    val counterTitle: String,
    val remark: String,
    val counterImage: String,
    val unitDiscount: Float,
    val prods: ArrayList<CounterProductInfo>
)
