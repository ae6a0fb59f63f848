/*
 * Holds one WithPrice and one OutPrice together as a single serializable value, and neither may be
 * null.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class ProductSpecificationData(
    val withPrice: WithPrice,
    val outPrice: OutPrice
) : Serializable
