/*
 * One withdrawal record: its total amount, the amount received after the fee, the target account
 * and the balance.
 */
package com.pribenor.weshoplib.model

data class WithdrawCashInfo(
    val id: String,
    val createDate: Long,
    val agentId: Int,
    val amount: Float,//提现总金额
    val realAmount: Float,//到账金额
    val fee: Float,
    val accountNumber: String,//账号
    val balance: Float
)
