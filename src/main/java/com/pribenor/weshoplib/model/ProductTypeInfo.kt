/*
 * Immutable record whose createDate and lastModifiedDate are Long values and whose string
 * properties are all non-null.
 */
package com.pribenor.weshoplib.model

data class ProductTypeInfo(
	val id: Int,
	val name: String,
	val banner: String,
	val createDate: Long,
	val lastModifiedDate: Long,
	val icon: String
)
