/*
 * Extends BaseVo with a read-only list of ProductTypeInfo in data, which may be empty but not
 * null.
 */
package com.pribenor.weshoplib.model

data class ProductTypeListBean(
	val data: List<ProductTypeInfo>
):BaseVo()
