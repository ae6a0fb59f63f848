/*
 * Sets out the MVP contract for the shopping cart. The Presenter requests, updates, deletes or
 * clears cart entries and fetches product specifications. Its results come back through View
 * callbacks such as showMyShoppingCart and showProductSpecificationDialog.
 */
package com.pribenor.weshopandroid.moduleshoppingcart.fragment

import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.mvp.BaseMvpView

object ShoppingCartContract {
    interface View : BaseMvpView {
        fun showMyShoppingCart(data: List<MyShopingCartData>)
        fun productNumPlusOne(cartId: String, num: Int, position: Int)
        fun productNumMinusOne(cartId: String, num: Int, position: Int)
        /**
         * This gets both the specification and the cart entry, the same entry that was passed to
         * reqProductSpecification.
         */
        fun showProductSpecificationDialog(specificationBean: ProductSpecificationBean,shopData: MyShopingCartData)
        fun clearShoppingCartSuccess()
    }

    interface Presenter {
        fun reqMyShoppingCart()
        fun updateShoppingCart(productId: String, cartId: String, num: Int, attrId: String, npId: String,updateType:Int,position:Int)
        fun deleteShoppingCart(cartIds:String)
        fun updateShoppingCartAttr(productId: String, cartId: String, attrId: String, npId: String)
        fun clearShoppingCart()
        fun reqProductSpecification(data: MyShopingCartData)
    }
}
