/*
 * Immutable ID card fields held as eight non-null strings, with birthday and gender kept as text.
 */
package com.pribenor.weshoplib.model

data class OCRIDCardInfo(
    val birthday: String,
    val side: String,
    val address: String,
    val gender: String,
    val type: String,
    val race: String,
    val name: String,
    val idNo: String
)
