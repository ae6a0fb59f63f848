/*
 * Pairs an Int total with a mutable ArrayList of IntegralInfo entries.
 */
package com.pribenor.weshoplib.model

import java.util.ArrayList

data class IntegralData(
        val total: Int,
        val list: ArrayList<IntegralInfo>
)
