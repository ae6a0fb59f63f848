/*
 * Pairs a total count with a mutable ArrayList of IncomeDetailInfo records.
 */
package com.pribenor.weshoplib.model

data class IncomeListData(
    val total: Int,
    val list:ArrayList<IncomeDetailInfo>
)
