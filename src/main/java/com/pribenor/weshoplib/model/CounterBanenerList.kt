/*
 * Holds the banner records list that CounterBannerData exposes as list in the banner response.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class CounterBanenerList(
    val records: ArrayList<CounterRecords>
)
