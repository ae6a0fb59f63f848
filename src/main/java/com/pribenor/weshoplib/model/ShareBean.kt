package com.pribenor.weshoplib.model

//分享数据
data class ShareBean(
    val data: ShareData
) : BaseVo()
