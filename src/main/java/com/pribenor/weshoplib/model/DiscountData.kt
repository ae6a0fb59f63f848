package com.pribenor.weshoplib.model

/**
 * 达人优惠卷信息
 *
 */
data class DiscountData(
    val endTime: Long,
    val isValid: Boolean
)
