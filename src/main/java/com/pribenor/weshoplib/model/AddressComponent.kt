/*
 * Holds an address split into five required, non-null string parts.
 */
package com.pribenor.weshoplib.model

data class AddressComponent(
    val city: String,
    val province: String,
    val district: String,
    val direction: String,
    val street: String
)
