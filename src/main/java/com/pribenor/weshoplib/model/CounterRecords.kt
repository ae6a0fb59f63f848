/*
 * One entry of CounterBanenerList.records, pairing an Int banner id with an image string.
 */
package com.pribenor.weshoplib.model

data class CounterRecords(
    val bannerId: Int,
    val bannerImg: String
)
