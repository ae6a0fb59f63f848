/*
 * Pairs a total count with PayTaxInfo records; the total is never checked against the list size.
 */
package com.pribenor.weshoplib.model

data class PayTaxListData(
    val total: Int,
    val list: List<PayTaxInfo>
)
