/*
 * Holds a Float total alongside a list of TypeInfo entries, each an amount with its type.
 */
package com.pribenor.weshoplib.model

data class TodayExpendInfo(
    val types: List<TypeInfo>,
    val total: Float
)
