/*
 * Immutable pair of a non-null name and a hasAgent flag, with equality comparing both.
 */
package com.pribenor.weshoplib.model

data class ProductTagInfo(
    val hasAgent: Boolean,
    val name: String
)
