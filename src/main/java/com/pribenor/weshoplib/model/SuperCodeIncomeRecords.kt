/*
 * Income record in which trmNo, createDate, transactionAmount and profit are fixed at
 * construction, while month, year, curMonth, curYear and monthIncome can be reassigned later.
 */
package com.pribenor.weshoplib.model

/**
 * monthIncome defaults to 0f when a caller does not pass it.
 */
data class SuperCodeIncomeRecords(val trmNo: String,
                                  val createDate: Long,
                                  val transactionAmount: Int,
                                  val profit: Float,
                                  var month: Int,
                                  var year: Int,
                                  var curMonth: Int,
                                  var curYear: Int,
                                  var monthIncome: Float = 0f)
