/*
 * Wraps the order and payment endpoints: listing orders, creating an order for payment, confirming
 * a cart order from JSON, order details, resuming payment, buying and listing super codes, and
 * checking an address. Callers reach it through one shared, lazily created instance. Every request
 * reads GlobalState.authToken with !!, so it throws NullPointerException when no token is stored.
 * Each function adds its values as parameters and returns exec()'s result.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

class OrderRepo {

    companion object {
        /**
         * Created once on first access under a lock, so callers that arrive at the same time still
         * get the same object. The JVM getter is named shared so it does not clash with
         * getInstance below.
         */
        @get:JvmName("shared")
        val instance: OrderRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OrderRepo() }
        /** The same instance, in the accessor form the callers write. */
        fun getInstance() = instance
    }

    //获取订单列表，-1为全部，-1的时候不需要传此参数
    fun getOrderList(orderStatus: Int, page: Int, size:Int = 10): Response {
        // orderStatus -1 means all orders and drops that parameter; page and size are still sent,
        // with size defaulting to 10.
        if(orderStatus == -1) {
            return hPost(Url.POST_ORDER_LIST)
                    .addHeader("Authorization" to GlobalState.authToken!!)
                    .addParam("page" to page)
                    .addParam("size" to size)
                    .exec()
        }
        return hPost(Url.POST_ORDER_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("orderStatus" to orderStatus)
                .addParam("page" to page)
                .addParam("size" to size)
                .exec()
    }

    //添加订单，获取支付信息
    fun reqOrderPayInfo(productId: Int, quantity: Int, price: Float, receiveId:Int ,integral:Int = 0, paymentMethod: String = "wechatpay"): Response {
        // price is sent as a Float, and integral defaults to 0; paymentMethod is "wechatpay"
        // unless the caller passes another value.
        return hPost(Url.ADD_ORDER)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("productId" to productId)
                .addParam("quantity" to quantity)
                .addParam("price" to price)
                .addParam("receiveId" to receiveId)
                .addParam("integral" to integral)
                .addParam("paymentMethod" to paymentMethod)
                .exec()
    }

    //购物车-确认订单 json格式
    fun reqOrderPay(json: String): Response = hPost(Url.POST_CART_ORDER)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("post_json" to json)
            .exec()

    //获取订单详情
    fun getOrderDetail(orderNo:String): Response = hPost(Url.ORDER_DETAIL)
        .addHeader("Authorization" to GlobalState.authToken!!)
        .addParam("orderNo" to orderNo)
        .exec()


    //继续支付，获取支付信息
    fun reqOrderDetailPayInfo(orderNo:String, paymentMethod: String): Response = hPost(Url.POST_ORDER_DETAIL_PAY_INTO)
        .addHeader("Authorization" to GlobalState.authToken!!)
        .addParam("orderNo" to orderNo)
        .addParam("paymentMethod" to paymentMethod)
        .exec()

    //购买上级码接口
    fun purchaseSuperCode(productId: Int, superiorId: Int, quantity:Int, price:Float, paymentMethod:String) = hPost(Url.POST_PURCHASE_SUPER_CODE)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .addParam("superiorId" to superiorId)
            .addParam("quantity" to quantity)
            .addParam("price" to price)
            .addParam("paymentMethod" to paymentMethod)
            .exec()

    //查询上级码购买记录
    fun superCodePurchaseRecord(page:Int, size:Int, productId: Int) = hGet(Url.GET_SUPER_CODE_PURCHASE_RECORD)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("page" to page)
            .addParam("size" to size)
            .addParam("productId" to productId)
            .exec()

    //检查地址接口
    fun checkAddress(receiveId:String, productIds:String): Response {
        // productIds goes out as a single string parameter, and receiveId is a String here
        // although reqOrderPayInfo takes it as an Int.
        return hPost(Url.POST_CHECK_ADDRESS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("receiveId" to receiveId)
            .addParam("productIds" to productIds)
            .exec()
    }


}
