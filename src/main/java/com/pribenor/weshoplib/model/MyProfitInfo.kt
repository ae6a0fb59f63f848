/*
 * Holds today's profit and total assets as floats, and is Serializable for Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class MyProfitInfo(
    val todayProfit: Float,//今日收益
    val totalAssets: Float//总资产
): Serializable
