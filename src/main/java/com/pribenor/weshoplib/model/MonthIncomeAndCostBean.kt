/*
 * Holds two separate AmountInfo lists, one for income and one for cost.
 */
package com.pribenor.weshoplib.model

data class MonthIncomeAndCostBean(
        val income: List<AmountInfo>,
        val cost: List<AmountInfo>
)
