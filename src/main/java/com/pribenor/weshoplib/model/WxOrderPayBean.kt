/*
 * Response wrapper extending BaseVo whose data holds the order details and the payment parameters.
 */
package com.pribenor.weshoplib.model

data class WxOrderPayBean(
    //返回的数据model
    val data: WxOrderPayData
) : BaseVo()
