/*
 * BaseVo subclass whose data field carries one ProfitDetailList.
 */
package com.pribenor.weshoplib.model

data class ProfitDetailBean(val data:ProfitDetailList) : BaseVo()
