package com.pribenor.weshoplib.model

//签名 数据
data class SigBean(
    val data: SigDate
) : BaseVo()
