/*
 * Pairs a float policy value and title with an integer duration and discount data.
 */
package com.pribenor.weshoplib.model

data class ProductPolicy (
    val policy: Float,
    val policyTitle: String,
    val duration: Int,
    val activity: DiscountData
)
