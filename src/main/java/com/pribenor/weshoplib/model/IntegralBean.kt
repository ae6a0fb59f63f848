/*
 * Wraps an IntegralData as data and extends BaseVo as its superclass.
 */
package com.pribenor.weshoplib.model

data class IntegralBean(
    val data:IntegralData
):BaseVo()
