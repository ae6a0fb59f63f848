/*
 * Wraps one ProductDetailInfo as the data field of a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class ProductDetailBean(
    val data: ProductDetailInfo
) : BaseVo()
