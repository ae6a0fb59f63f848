/*
 * Response wrapper extending BaseVo whose data field carries the list of withdrawal records.
 */
package com.pribenor.weshoplib.model

data class WithdrawCashListBean(
    val data: WithdrawCashListData
) : BaseVo()
