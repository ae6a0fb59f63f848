/*
 * A single Float amount paired with a String type label, listed inside TodayExpendInfo.
 */
package com.pribenor.weshoplib.model

data class TypeInfo(
    val amount: Float,
    val type: String
)
