/*
 * Banner response root: inherits BaseVo, then nests data, list and records in that order.
 */
package com.pribenor.weshoplib.model

data class CounterBannerBean(
    val data: CounterBannerData
):BaseVo()
