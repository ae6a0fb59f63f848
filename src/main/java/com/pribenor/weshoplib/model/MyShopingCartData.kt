/*
 * Describes one cart entry with its product, price, attribute and supplier details. It is
 * Serializable, so whole entries can be passed through Java serialization.
 */
package com.pribenor.weshoplib.model

import java.io.Serializable

/**
 * productNum and isChecked are var and sit in the primary constructor, so changing either alters
 * equals and hashCode; isChecked defaults to false, so entries start unchecked.
 */
data class MyShopingCartData(val cartId: String,
                                  val prodName: String,
                                  val salePrice: Float,
                                  val imgUrl: String,
                                  var productNum: Int,
                                  val attrId: String,
                                  val npId: String,
                                  val hasAttr: Int,
                                  val attrName: String,
                                  val npName: String,
                                  val prodId: Long,
                                  val supplierId: Long,
                                  var isChecked: Boolean =false): Serializable
