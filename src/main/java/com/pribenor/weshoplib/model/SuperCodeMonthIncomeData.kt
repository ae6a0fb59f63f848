/*
 * Pairs a yearMonth string with a float profit value.
 */
package com.pribenor.weshoplib.model

data class SuperCodeMonthIncomeData(val yearMonth: String, val profit: Float)
