/*
 * Holds one ordered product's name, picture, price, quantity, SKU attributes and amount, and is
 * Serializable.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

data class OrderProductInfo(
        val productName: String,
        val productPic: String,
        val productPrice: Float,
        val productQuantity: Int,
        val skuAttr: String,
        val productAmount: Float
) : Serializable
