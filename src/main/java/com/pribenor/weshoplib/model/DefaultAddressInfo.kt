package com.pribenor.weshoplib.model

/**
 * 默认收货地址实体类
 *
 */
data class DefaultAddressInfo(
    val data: ReceivingAddress
) : BaseVo()
