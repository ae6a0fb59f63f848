/*
 * Pairs a SKU name with its list of price specifications.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class WithPrice(
    val skuName: String,
    val skuList:List<PriceSpecification>
) : Serializable
