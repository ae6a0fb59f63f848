/*
 * Wraps an IncomeListData as data and extends BaseVo as its superclass.
 */
package com.pribenor.weshoplib.model

data class IncomeListBean(
    val data: IncomeListData
):BaseVo()
