/*
 * Immutable pair of an order number and its Float actual amount.
 */
package com.pribenor.weshoplib.model

data class OrderBiz(
        val orderNo: String,
        val actualAmount: Float)
