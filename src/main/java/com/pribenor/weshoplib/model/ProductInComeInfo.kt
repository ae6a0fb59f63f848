/*
 * Immutable record of a product's id, name and income, held as Float.
 */
package com.pribenor.weshoplib.model

data class ProductInComeInfo(
    val productId: Int,
    val productName: String,
    val proIncome :Float
)
