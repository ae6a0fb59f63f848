/*
 * Wraps the counter (专柜) and mini program shop endpoints in one call each, and each call returns
 * the Response from exec(). getCounterBanners sends no Authorization header, so it does not read
 * GlobalState. Every other method reads authToken with !!, so the token must be set before those
 * calls. Product lists and discounts are passed in as preformatted strings and forwarded without
 * being built or checked here. Counter ids are Strings in getSmallCounter and deleteCounter but a
 * Long in updateSmallCounter.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object ShopRepo {

    // 获取专柜列表
    fun getCounterList(): Response {
        // Uses pageIndex and pageSize rather than page and size, fixed at the first page of 3.
        return hGet(Url.GET_COUNTER_LIST)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("pageIndex" to 1)
            .addParam("pageSize" to 3)
            .exec()
    }

    // 删除专柜
    fun deleteCounter(counterId: String): Response {
        // The delete is sent as a GET with counterId as a query parameter.
        return hGet(Url.DELETE_COUNTER)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("counterId" to counterId)
            .exec()
    }

    // 获取专柜轮播图
    fun getCounterBanners(): Response {
        // Sends no token, so it works even when authToken is null. It always fetches the first 12
        // banners.
        return hGet(Url.GET_COUNTER_BANNERS)
            .addParam("pageIndex" to 1)
            .addParam("pageSize" to 12)
            .exec()
    }

    // 创建小专柜
    fun createSmallCounter(counterTitle: String, remark: String, counterImage: String, prods: String, unitDiscount: String): Response {
        // prods and unitDiscount go out as the strings the caller built, and their format is not
        // checked in this method.
        return hPost(Url.CREATE_SMALL_COUNTER)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("counterTitle" to counterTitle)
            .addParam("remark" to remark)
            .addParam("counterImage" to counterImage)
            .addParam("prods" to prods)
            .addParam("unitDiscount" to unitDiscount)
            .exec()
    }

    // 修改小专柜
    fun updateSmallCounter(counterTitle: String, remark: String, counterImage: String, prods: String, unitDiscount: String, counterId: Long): Response {
        // Sends the same fields as createSmallCounter plus counterId, which is a Long here.
        return hPost(Url.UPDATE_SMALL_COUNTER)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("counterTitle" to counterTitle)
            .addParam("remark" to remark)
            .addParam("counterImage" to counterImage)
            .addParam("prods" to prods)
            .addParam("unitDiscount" to unitDiscount)
            .addParam("counterId" to counterId)
            .exec()
    }

    fun getCurPolicy(prods: String): Response {
        // prods is forwarded as the same kind of string that the create and update calls take.
        return hGet(Url.GET_CUR_POLICY)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("prods" to prods)
            .exec()
    }

    // 获取小专柜详情
    fun getSmallCounter(counterId: String): Response {
        return hPost(Url.GET_SMALL_COUNTER)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("counterId" to counterId)
            .exec()
    }

    // 小专柜排序
    fun sortCounters(orderDate: String): Response {
        // The orderDate argument is sent under the key orderData.
        return hGet(Url.SORT_COUNTERS)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("orderData" to orderDate)
            .exec()
    }

    // 获取小程序店信息
    fun getMiniProgram(): Response {
        return hGet(Url.MINI_PROGRAM_SHOP)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .exec()
    }

    // 保存小程序店信息
    fun saveMiniProgram(notice: String, signImg: String): Response {
        // notice and signImg are posted as given, with no check for empty values.
        return hPost(Url.SAVE_MINI_PROGRAM)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("notice" to notice)
            .addParam("signImg" to signImg)
            .exec()
    }

}
