/*
 * One tax record with income, transaction amount, income tax and VAT.
 */
package com.pribenor.weshoplib.model

data class PayTaxInfo(
    val id: Int,
    val income: Float,
    val createDate: Long,
    val transactionAmount: Float,
    val individualIncomeTax: Float,
    val vat: Float
)
