/*
 * Response wrapper that extends BaseVo; its data field holds a single SuperCodeIncomeData.
 */
package com.pribenor.weshoplib.model

data class SuperCodeIncomeBean(val data: SuperCodeIncomeData) : BaseVo()
