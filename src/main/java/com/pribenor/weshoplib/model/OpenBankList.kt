/*
 * Describes one bank entry, in which only firstLetter can be reassigned after construction.
 */
package com.pribenor.weshoplib.model

data class OpenBankList(
    val bankId: String,
    val bankName: String,
    val sort: Int,
    val icon: String,
    val type: Int,
    val remark: String,
    var firstLetter: String
)
