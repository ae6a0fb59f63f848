/*
 * Pairs a total count with a list of withdrawal records.
 */
package com.pribenor.weshoplib.model

data class WithdrawCashListData(
    val total: Int,
    val list: List<WithdrawCashInfo>
)
