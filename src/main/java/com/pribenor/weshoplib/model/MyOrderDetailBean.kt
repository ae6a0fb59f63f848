/*
 * Extends BaseVo with a required, non-null MyOrderDetailInfo payload in data.
 */
package com.pribenor.weshoplib.model

data class MyOrderDetailBean(
    val data: MyOrderDetailInfo
) : BaseVo()
