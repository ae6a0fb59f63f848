/*
 * Holds total, inferiorIncome and myIncome beside a TypeInfo list that callers can change in
 * place.
 */
package com.pribenor.weshoplib.model

data class MonthBillInfo(
    val types: MutableList<TypeInfo>,
    val total: Float,
    val inferiorIncome: Float,
    val myIncome: Float
)
