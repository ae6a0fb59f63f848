/*
 * Pairs an identifier string with one nested SigDataSub value.
 */
package com.pribenor.weshoplib.model

data class SigDate(
    val identifier: String,
    val sigData: SigDataSub
)
