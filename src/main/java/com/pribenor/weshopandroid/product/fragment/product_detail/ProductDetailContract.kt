/*
 * Declares the contract for the product detail screen. The Presenter side lists the requests the
 * screen can make: the detail and its specifications, adding to the cart and counting its items,
 * binding an agent, applying without a signed agreement, and sharing a URL. The View side receives
 * their results as display calls or as moves to the signing screens.
 */
package com.pribenor.weshopandroid.product.fragment.product_detail

import android.content.Context

import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.mvp.BaseMvpView

object ProductDetailContract {

    interface View: BaseMvpView {
        fun showProductDetailView(productDetail: ProductDetailInfo)
        /**
         * The eventType given to reqProductSpecification takes the same Int type here, so the
         * dialog can be told which action opened it.
         */
        fun showProductSpecificationDialog(data: ProductSpecificationBean, eventType: Int)
        fun startSignSuccessFragment(agentName: String)
        fun startSignContractFragment(url: String, fileDetailUri: String, productId: Int)
        fun showShoppingCartNum(num: Int)
    }

    interface Presenter {
        //获取产品详情
        fun getProductDetail(proId: Int)
        //获取产品规格
        fun reqProductSpecification(productId: Int, eventType: Int)
        //添加商品到购物车
        fun addShoppingCart(prodId: String, supplierId: String, num: Int, agentId: Int, attrId: String, npId: String)
        //获取购物车商品数量
        fun reqMyShoppingCart()
        //绑定代理
        fun signSuprior(referAgentId: Int, curSupplierId: Int, curProductId: Int)
        //未签约申请跳转
        fun reqSignNoAgreement(supplierId: Int, agentId: Int, agentName: String)
        fun shareUrlToWx(context: Context, type: Int, url: String, shareImgUrl: String)
    }
}
