/*
 * Counter response root: inherits BaseVo and nests the counter details under data.
 */
package com.pribenor.weshoplib.model

data class CounterBean(
    val data: CounterData
) : BaseVo()
