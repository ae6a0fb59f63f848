package com.pribenor.weshoplib.model

//店铺详情
data class ShopDetailBean(
    val data: ShopDetailInfo
) : BaseVo()
