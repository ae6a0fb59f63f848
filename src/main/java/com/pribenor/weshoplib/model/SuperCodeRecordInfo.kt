/*
 * Immutable purchase record; price and actualAmount are Float, so they carry binary floating-point
 * rounding.
 */
package com.pribenor.weshoplib.model

data class SuperCodeRecordInfo(val quantity: Int, //购买数量
                               val payTime: String, //购买时间
                               val price: Float,   //单价
                               val actualAmount: Float //实际付款金额
)
