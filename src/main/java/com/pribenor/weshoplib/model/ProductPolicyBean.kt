package com.pribenor.weshoplib.model

/**
 * 政策查询返回结果
 */
data class ProductPolicyBean (
    val data: ProductPolicy
) : BaseVo()
