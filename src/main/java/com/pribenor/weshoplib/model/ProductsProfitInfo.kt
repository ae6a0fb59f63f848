/*
 * Holds three Float profit figures for one productId and productName, and equality compares all
 * five properties.
 */
package com.pribenor.weshoplib.model

data class ProductsProfitInfo(
	val totalProfit: Float,
	val myProfit: Float,
	val inferiorProfit: Float,
	val productId: Int,
	val productName: String
)
