/*
 * Groups profit totals with per-product profit entries and per-type expenditure entries. The
 * references are val, but both lists stay mutable.
 */
package com.pribenor.weshoplib.model

data class BaseProfitInfo(
    val currentMonthProfit: Float,
    val myProfit: Float,
    val inferiorProfit: Float,
    val todayTotalProfit: Float,
    val productsProfit: MutableList<ProductsProfitInfo>,
    val totalExpenditure: Float,
    val expenditureTypes: MutableList<TypeInfo>
)
