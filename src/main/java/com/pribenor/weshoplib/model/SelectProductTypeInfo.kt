/*
 * Immutable pairing of a category's numeric id with its name.
 */
package com.pribenor.weshoplib.model

data class SelectProductTypeInfo(
    val categoryId: Int,
    val categoryName: String
)
