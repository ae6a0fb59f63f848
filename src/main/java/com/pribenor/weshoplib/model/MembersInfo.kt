/*
 * Holds a member's profile and income figures; only avatar is nullable, and firstLetter is
 * reassignable.
 */
package com.pribenor.weshoplib.model

data class MembersInfo(
    val id: Int,
    val nickName: String,
    val avatar: String?,
    val realName: String,
    val sex: Int,
    val phone: String,
    val todayIncome: Float,
    val thisMonthIncome: Float,
    val hasAgentProduct: Boolean,
    var firstLetter: String
)
