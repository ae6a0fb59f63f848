/*
 * Response type extending BaseVo that carries one SaleManDetail as its data.
 */
package com.pribenor.weshoplib.model

data class SaleManDetailBean(val data: SaleManDetail) : BaseVo()
