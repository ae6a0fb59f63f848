/*
 * Carries one required, non-null MonthBillInfo as the data of a BaseVo.
 */
package com.pribenor.weshoplib.model

data class MonthBillBean(val data: MonthBillInfo) : BaseVo()
