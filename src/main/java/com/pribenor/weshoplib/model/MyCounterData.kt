/*
 * Wraps a single MyCouterList under list, serving as the data payload of MyCountersBean.
 */
package com.pribenor.weshoplib.model

data class MyCounterData(
    val list: MyCouterList
)
