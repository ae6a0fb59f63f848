/*
 * Holds the product categories, each a ProfitProductTypeInfo listing its products.
 */
package com.pribenor.weshoplib.model

data class ProfitQueryInfo(val productCategories: MutableList<ProfitProductTypeInfo>)
