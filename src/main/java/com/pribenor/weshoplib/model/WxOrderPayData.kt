/*
 * Combines order details with the parameters for starting a WeChat payment; only orderBiz can be
 * reassigned.
 */
package com.pribenor.weshoplib.model

data class WxOrderPayData(
    var orderBiz: OrderBiz,   //订单详情
    val orderPay: WxOrderPayInfo   //微信发起
)
