/*
 * Wraps a PayTaxListData in its data field and extends BaseVo.
 */
package com.pribenor.weshoplib.model

data class PayTaxListBean(val data: PayTaxListData) : BaseVo()
