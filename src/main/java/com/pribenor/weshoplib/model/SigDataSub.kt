/*
 * Immutable model with an error message, a URL string and two integer time values.
 */
package com.pribenor.weshoplib.model

data class SigDataSub(
    val errMessage: String,
    val urlSig: String,
    val expireTime :Int,
    val initTime: Int
)
