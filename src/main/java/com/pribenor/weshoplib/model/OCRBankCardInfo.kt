/*
 * Immutable bank card fields, all non-null strings, with validate kept as text.
 */
package com.pribenor.weshoplib.model

data class OCRBankCardInfo(
    val cardNumber: String,
    val type: String,
    val issuer: String,
    val validate: String
)
