/*
 * Holds a product list, its category id, superior users and a flag enabling superior choice.
 */
package com.pribenor.weshoplib.model

data class ProductListData (
    val products: List<ProductInfo>,
    val enableChooseSuperior: Boolean,
    val productCategoryId: Int,
    val superiors: List<UserInfo>
)
