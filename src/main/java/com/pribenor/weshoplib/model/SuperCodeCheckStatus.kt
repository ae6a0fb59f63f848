/*
 * Immutable model pairing a code string with a name string, both of them required.
 */
package com.pribenor.weshoplib.model

data class SuperCodeCheckStatus(
        val code: String,
        val name: String
)
