/*
 * Wraps one OrderDetailInfo as data and extends BaseVo.
 */
package com.pribenor.weshoplib.model

data class OrderDetailBean(val data: OrderDetailInfo) : BaseVo()
