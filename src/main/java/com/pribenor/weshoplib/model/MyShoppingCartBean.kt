/*
 * Wraps the cart entries as data in a BaseVo subclass.
 */
package com.pribenor.weshoplib.model

data class MyShoppingCartBean(val data: List<MyShopingCartData>) : BaseVo()
