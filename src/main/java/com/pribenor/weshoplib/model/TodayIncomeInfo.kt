/*
 * One product's profit figures as Floats (own, inferior, active and total profit), named by
 * productName and Serializable.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class TodayIncomeInfo(
    val myProfit: Float,
    val inferiorProfit: Float,
    val totalProfit: Float,
    val activeProfit: Float,
    val productName: String
):Serializable
