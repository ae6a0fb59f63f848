/*
 * Wraps each product-related backend endpoint in one call. Each call builds a GET or POST request
 * with hGet or hPost, sets the Authorization header from GlobalState.authToken, adds the
 * endpoint's parameters and returns the Response from exec(). The object keeps no state of its
 * own. Every method reads the token with !!, so the token must be set before any call here, or a
 * NullPointerException is thrown before a request is built. Optional category filters use -1 as
 * "no filter" and are then left out of the request.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.prirovia.common.http.log
import com.pribenor.weshoplib.state.GlobalState

object ProductRepo {

    /**
     * 获取产品分类tab
     */
    fun getProductTypeList(): Response {
        // This is the only request in this object that chains log() on the Response before
        // returning it. The others return exec()'s result directly.
        return hGet(Url.GET_PRODUCT_TYPE_LIST).addHeader(Pair("Authorization", GlobalState.authToken!!)).exec().log()
    }

    /**
     * 获取产品全部或分类的产品列表
     */
    fun getProductList(productCategoryId: String): Response {
        return hPost(Url.GET_PRODUCT_LIST).addHeader(Pair("Authorization", GlobalState.authToken!!))
            .let {
                // "0" is not left out: it is sent as an empty productCategoryId, so the key is
                // always present. For example, "0" gives productCategoryId="" and "12" gives
                // productCategoryId="12".
                if (productCategoryId != "0") {
                    it.addParam("productCategoryId" to productCategoryId)
                } else it.addParam("productCategoryId" to "")
            }.exec()
    }

    /**
     * Uses the same endpoint as getProductList but sends only keyword, with no productCategoryId.
     */
    fun searchProduct(keyword: String): Response {
        return hPost(Url.GET_PRODUCT_LIST).addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam( "keyword" to keyword).exec()
    }

    fun getProductDetail(productId: String): Response {
        return hGet(Url.GET_PRODUCT_DETAIL).addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("productId" to productId).exec()
    }

    fun getReferProduct(): Response {
        // Page and size are fixed, so this always asks for the first 10 items and cannot page
        // further.
        return hGet(Url.GET_REFER_PRODUCTS).addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("page" to 1).addParam("size" to 10).exec()
    }

    fun getMyAgentProduct(categoryId: Int = -1, ignoreNoGoods: Boolean = false): Response {
        // -1, the default, drops categoryId from the request, while ignoreNoGoods is sent in both
        // branches. For example, getMyAgentProduct() sends only ignoreNoGoods=false, and
        // getMyAgentProduct(3, true) sends categoryId=3 and ignoreNoGoods=true. Any other value, 0
        // included, is sent as given.
        return when (categoryId) {
            -1 -> hPost(Url.GET_MY_AGENT_PRODUCT)
                .addHeader(Pair("Authorization", GlobalState.authToken!!))
                .addParam("ignoreNoGoods" to ignoreNoGoods)
                .exec()
            else -> hPost(Url.GET_MY_AGENT_PRODUCT).addHeader(
                Pair(
                    "Authorization",
                    GlobalState.authToken!!
                )
            )
                .addParam("categoryId" to categoryId)
                .addParam("ignoreNoGoods" to ignoreNoGoods)
                .exec()
        }
    }

    fun getRecuritProductList(categoryId: Int = -1): Response {
        // Uses the same -1 rule as getMyAgentProduct, but sends a GET with categoryId as the only
        // possible parameter.
        return when (categoryId) {
            -1 -> hGet(Url.GET_RECRUIT_PRODUCT_LIST)
                .addHeader(Pair("Authorization", GlobalState.authToken!!))
                .exec()
            else -> hGet(Url.GET_RECRUIT_PRODUCT_LIST)
                .addHeader(Pair("Authorization", GlobalState.authToken!!))
                .addParam("categoryId" to categoryId)
                .exec()
        }
    }

    fun getMyShop(): Response {
        return hGet(Url.GET_MY_SHOP).addHeader(Pair("Authorization", GlobalState.authToken!!)).exec()
    }

    fun getProductCategories(ignoreNoGoods: Boolean = false): Response {
        // ignoreNoGoods is always sent, and it is false unless the caller passes true.
        return hGet(Url.GET_PRIDUCT_CATEGORIES).addHeader(
            Pair(
                "Authorization",
                GlobalState.authToken!!
            )
        ).addParam("ignoreNoGoods" to ignoreNoGoods).exec()
    }

    fun getMyAgentBrand(categoryId: Int): Response {
        // Has no -1 check, so every categoryId, including -1, is sent as given.
        return hGet(Url.GET_MY_AGENT_BRAND_LIST).addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("categoryId" to categoryId).exec()
    }

    fun getMyRepertoryInfo(categoryId: Int = -1): Response {
        // -1 leaves categoryId out, and any other value is added as a parameter.
        return when (categoryId) {
            -1 -> hGet(Url.GET_MY_REPERTORY_INFO).addHeader(
                Pair(
                    "Authorization",
                    GlobalState.authToken!!
                )
            )
                .exec()
            else -> hGet(Url.GET_MY_REPERTORY_INFO)
                .addHeader(Pair("Authorization", GlobalState.authToken!!))
                .addParam("categoryId" to categoryId)
                .exec()
        }
    }

    fun getSuperCodeProgress(): Response {
        return hGet(Url.GET_SUPER_CODE_PROGRESS).addHeader(Pair("Authorization", GlobalState.authToken!!)).exec()
    }

    fun getProductPolicy(proId: Int): Response {
        return hGet(Url.GET_PRODUCT_POLICY)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("proId" to proId)
            .exec()
    }

    /**
     * Sends proId and salesOffer unchanged; salesOffer is passed through as a string.
     */
    fun getProductDiscount(proId: Int, salesOffer: String): Response {
        return hGet(Url.GET_PRODUCT_DISCOUNT)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("proId" to proId)
            .addParam("salesOffer" to salesOffer)
            .exec()
    }

    fun reqProductSpecification(productId: String): Response {
        // Takes a String id but sends it under the key proId in a POST, whereas getProductPolicy
        // takes an Int proId over GET.
        return hPost(Url.GET_PRODUCT_SPECIFICATION)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("proId" to productId)
            .exec()
    }

}
