/*
 * Immutable pairing of a numeric category id with its display name.
 */
package com.pribenor.weshoplib.model

data class ProductCategoryData(
    val categoryId: Int,
    val categoryName: String
)
