/*
 * Holds one amount as a Float, with its date kept as a String.
 */
package com.pribenor.weshoplib.model

data class AmountInfo(val date: String, val amount: Float)
