/*
 * Immutable data class that pairs an integer code with a message string.
 */
package com.pribenor.weshoplib.model

data class ImProveBean(
    val code: Int,
    val message: String
)
