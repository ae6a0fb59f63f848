/*
 * Immutable value record: equality, hashCode and copy use all five constructor fields.
 */
package com.pribenor.weshoplib.model

data class IntegralInfo (
        val source: Int,
        val createTime: Long,
        val integral: Int,
        val title: String,
        val integral_type: Int //1：增加，2：减少
)
