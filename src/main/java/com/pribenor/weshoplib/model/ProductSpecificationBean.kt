/*
 * Wraps one non-null ProductSpecificationData in data, adding BaseVo's members and Java
 * serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class ProductSpecificationBean(
    val data: ProductSpecificationData
) : BaseVo(), Serializable
