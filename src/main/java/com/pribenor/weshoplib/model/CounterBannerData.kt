/*
 * Middle link of the banner response, holding the CounterBanenerList reached from
 * CounterBannerBean.data.
 */
package com.pribenor.weshoplib.model

data class CounterBannerData(
    val list: CounterBanenerList
)
