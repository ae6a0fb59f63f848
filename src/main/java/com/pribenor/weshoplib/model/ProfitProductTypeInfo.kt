/*
 * Category with an id and name, owning a mutable list of ProfitProductInfo.
 */
package com.pribenor.weshoplib.model

data class ProfitProductTypeInfo(val id: Int,
                                 val name: String,
                                 val products: MutableList<ProfitProductInfo>)
