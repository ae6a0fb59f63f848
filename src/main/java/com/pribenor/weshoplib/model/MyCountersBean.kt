/*
 * Extends BaseVo with a data field holding one MyCounterData.
 */
package com.pribenor.weshoplib.model

data class MyCountersBean(
    val data: MyCounterData
    ) : BaseVo()
