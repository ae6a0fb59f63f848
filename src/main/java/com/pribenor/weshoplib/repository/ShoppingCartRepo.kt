/*
 * Builds the authenticated shopping cart requests: each function starts an hPost or hGet on a Url
 * constant, adds an Authorization header read from GlobalState.authToken, appends its arguments as
 * named params and returns the Response from exec(). The object keeps no state of its own. The
 * token is the only shared input, and it must be set before any call, because the !! throws
 * NullPointerException when it is null. The two updateShoppingCart overloads use the same
 * endpoint; one sends num and the other leaves it out.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

/**
 * 购物车
 */
object ShoppingCartRepo {
    //添加购物车
    fun addShoppingCart(
        prodId: String,
        supplierId: String,
        num: Int,
        agentId: Int,
        attrId: String = "",
        npId: String = ""
    ): Response {
        // attrId and npId default to empty strings, so they are still passed to addParam when the
        // caller omits them. Params are added in the order prodId, supplierId, num, attrId, npId,
        // agentId.
        return hPost(Url.ADD_SHOPPING_CART).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("prodId" to prodId)
            .addParam("supplierId" to supplierId)
            .addParam("num" to num)
            .addParam("attrId" to attrId)
            .addParam("npId" to npId)
            .addParam("agentId" to agentId)
            .exec()
    }

    //我的购物车
    fun reqMyShoppingCart(): Response {
        // Only the Authorization header goes with this GET; there are no params.
        return hGet(Url.GET_MY_SHOPPING_CART).addHeader("Authorization" to (GlobalState.authToken)!!)
            .exec()
    }

    //更新购物车
    fun updateShoppingCart(
        productId: String,
        cartId: String,
        num: Int,
        attrId: String = "",
        npId: String = ""
    ): Response {
        // The third argument picks the overload: updateShoppingCart("p", "c", 3) lands here, while
        // ("p", "c") or ("p", "c", "a") resolve to the num-less version below.
        return hPost(Url.POST_UPDATE_SHOPPING_CART).addHeader(
            "Authorization" to (GlobalState.authToken)!!
        )
            .addParam("productId" to productId)
            .addParam("cartId" to cartId)
            .addParam("num" to num)
            .addParam("attrId" to attrId)
            .addParam("npId" to npId)
            .exec()
    }

    //不带num的更新购物车
    fun updateShoppingCart(
        productId: String,
        cartId: String,
        attrId: String = "",
        npId: String = ""
    ): Response {
        // Same request as above, but no num param is added at all.
        return hPost(Url.POST_UPDATE_SHOPPING_CART).addHeader(
            "Authorization" to (GlobalState.authToken)!!
        )
            .addParam("productId" to productId)
            .addParam("cartId" to cartId)
            .addParam("attrId" to attrId)
            .addParam("npId" to npId)
            .exec()
    }

    //清空购物车
    fun clearShoppingCart(): Response {
        // Clearing is a parameterless GET, unlike deleteShoppingCart, which posts the chosen
        // cartIds.
        return hGet(Url.CLEAR_SHOPPING_CART).addHeader("Authorization" to (GlobalState.authToken)!!)
            .exec()
    }

    //删除购物车
    fun deleteShoppingCart(
        cartIds: String
    ): Response {
        // All ids travel as one string in a single param; this function does not split or join
        // them.
        return hPost(Url.DELETE_SHOPPING_CART).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("cartIds" to cartIds)
            .exec()
    }
}
