package com.pribenor.weshoplib.model

/**
 * todayAsset and monthAsset share one PropertyInfo shape; months carries monthly income.
 */
data class MyPropertyInfo(
    val months: MonthIncomeAndCostBean,//月度 - 收入支出(月度收入情况)
    val balance: Float,//余额
    val todayAsset: PropertyInfo,//今日资产统计
    val monthAsset: PropertyInfo//本月资产统计
)
