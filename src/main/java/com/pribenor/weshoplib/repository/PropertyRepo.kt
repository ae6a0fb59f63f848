/*
 * Wraps the asset, cash withdrawal, tax, income, order and integral endpoints in one call each.
 * Every method sets the Authorization header from GlobalState.authToken with !!, so the token must
 * be set before any call. Parameters go out largely as given, and empty or zero defaults are sent
 * rather than left out. Paged lists differ in where the page size comes from: getFetchCashList,
 * getPayTaxList and getIncomeList fix it at 20, and the integral and super code lists let the
 * caller choose it.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object PropertyRepo {

    fun getMyPropertyDetail(strDate: String = ""): Response {
        // strDate defaults to "" and is still added, so the key is present even when no date is
        // given.
        return hGet(Url.GET_MY_ASSET_DETAIL)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("strDate" to strDate)
            .exec()
    }

    fun getMyPropertyInfo(): Response {
        return hGet(Url.GET_MY_ASSET_INFO)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .exec()
    }

    fun postFetchCash(amount: String): Response {
        // amount is forwarded as a string, with no parsing or range check in this method.
        return hPost(Url.POST_FETCH_CASH)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("amount" to amount)
            .exec()
    }

    fun getFetchCashList(page: Int): Response {
        // The page size is fixed at 20, and page is passed through unchanged.
        return hGet(Url.GET_WITHDRAW_CASH_LIST)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("size" to 20)
            .addParam("page" to page)
            .exec()
    }

    fun getPayTaxList(page: Int): Response {
        return hGet(Url.GET_PAY_TAX_LIST)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("page" to page)
            .addParam("size" to 20)
            .exec()
    }

    fun getIncomeList(page: Int, type: Int = 0, incomeType: Int= 0, strDate: String = "", keyword: String = ""): Response {
        // Every filter is always sent, with a default of 0 or "" when the caller gives none. The
        // date goes out under the lowercase key strdate.
        return hPost(Url.GET_INCOME_LIST)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("page" to page)
            .addParam("size" to 20)
            .addParam("type" to type)
            .addParam("incomeType" to incomeType)
            .addParam("strdate" to strDate)
            .addParam("keyword" to keyword)
            .exec()
    }

    fun getOrderDetail(orderId: String): Response {
        // The caller's orderId is sent under the key orderNo.
        return hGet(Url.GET_ORDER_DETAIL)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("orderNo" to orderId)
            .exec()
    }

    fun getMyIntegralList(type: Int, page: Int, size: Int, curDate: String): Response {
        // Type 0 sends no integralType, and any other type is added as integralType. For example,
        // type=2, page=1, size=20 sends integralType=2, page=1, size=20 and yearMonth.
        return when(type) {
            0 -> hGet(Url.GET_INTEGRAL_DETAIL)
                .addHeader(Pair("Authorization", GlobalState.authToken!!))
                .addParam("page" to page)
                .addParam("size" to size)
                .addParam("yearMonth" to curDate)
                .exec()
            else -> {
                hGet(Url.GET_INTEGRAL_DETAIL)
                    .addHeader(Pair("Authorization", GlobalState.authToken!!))
                    .addParam("integralType" to type)
                    .addParam("page" to page)
                    .addParam("size" to size)
                    .addParam("yearMonth" to curDate)
                    .exec()
            }
        }
    }

    // 略单收入明细
    fun getSuperCodeIncomeDetailList(page: Int, size: Int): Response {
        // Uses POST, and the caller chooses the page size.
        return hPost(Url.GET_SUPER_CODE_INCOME_DETAIL)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .addParam("page" to page)
            .addParam("size" to size)
            .exec()
    }

    // 略单收入
    fun getSuperCodeEveryMonthIncome(): Response {
        return hGet(Url.GET_EVERY_MONTH_INCOME)
            .addHeader(Pair("Authorization", GlobalState.authToken!!))
            .exec()
    }

}
