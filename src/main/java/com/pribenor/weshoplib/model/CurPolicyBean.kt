package com.pribenor.weshoplib.model

/**
 * 当前策略数据
 */
data class CurPolicyBean(
        val data: CurPolicyData
) : BaseVo()
