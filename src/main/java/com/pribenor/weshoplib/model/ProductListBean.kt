package com.pribenor.weshoplib.model

/**
 * 产品列表响应结果
 */
data class ProductListBean (
    val data: ProductListData
) : BaseVo()
