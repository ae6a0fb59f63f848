/*
 * Carries one Float rateValue, which CurPolicyBean wraps as its data field.
 */
package com.pribenor.weshoplib.model

data class CurPolicyData(
    val rateValue: Float
)
