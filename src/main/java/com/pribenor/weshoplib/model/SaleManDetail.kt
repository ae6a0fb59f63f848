/*
 * Holds a salesperson's profile, incomes and products; nullable text fields default to empty
 * strings, and only city and realName can be reassigned.
 */
package com.pribenor.weshoplib.model

data class SaleManDetail(
        val province: String? = "",
        var city: String? = "",
        val phone: String,
        val monthIncome: Float,
        val nickname: String,
        var realName: String? = "",
        val avatar: String? = "",
        val todayIncome: Float,
        val email: String? = "",
        val products: List<MySalemanAgentProduct>
)
