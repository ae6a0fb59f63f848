/*
 * One entry of CounterInfo.prods; proId is a Long, while titlePrice is kept as text.
 */
package com.pribenor.weshoplib.model

data class CounterProductInfo(
    val smallImgUrl: String,
    val proName: String,
    val titleTag: String,
    val proId: Long,
    val titlePrice: String
)
