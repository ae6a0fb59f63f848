/*
 * Immutable supplier entry pairing an Int id with image and link strings.
 */
package com.pribenor.weshoplib.model

data class SupplierData(val supplierId: Int, val displayImg: String, val link: String)
