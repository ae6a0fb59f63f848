/*
 * Sends account-related HTTP calls through the hPost and hGet builders, each carrying
 * GlobalState.authToken as the Authorization header and returning the raw Response. Every method
 * here asserts the token with !!, so calling any of them before a token is set throws a
 * NullPointerException instead of sending the request.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object AccountInfoRepo {
    /**
     * Forwards side unchecked as an integer parameter next to the image URL.
     */
    fun ocrIdCard(imgUrl: String, side: Int): Response {
        return hPost(Url.POST_OCR_ID_CARD)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("imgUrl" to imgUrl)
            .addParam("side" to side)
            .exec()
    }

    fun ocrBankCard(imgUrl: String): Response {
        return hPost(Url.POST_OCR_BANK_CARD)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("imgUrl" to imgUrl)
            .exec()
    }

    /**
     * Every parameter has a default, and all of them are sent even when left out, so the body
     * always holds the same nine fields.
     */
    fun postPrivateAccountInfo(
        idCardFrontImg: String = "",
        idCardBackImg: String = "",
        settleCardFrontImg: String = "",
        name: String = "",
        idCard: String = "",
        settleBankAccount: String = "",
        phone: String = "",
        bankName: String = ""
    ): Response {
        // The phone argument goes out under the bankReservedPhone key, and accountNature is fixed
        // to private.
        return hPost(Url.POST_IMPROVE_ACCOUNT_INFO)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("accountNature" to "private")
            .addParam("idCardFrontImg" to idCardFrontImg)
            .addParam("idCardBackImg" to idCardBackImg)
            .addParam("settleCardFrontImg" to settleCardFrontImg)
            .addParam("name" to name)
            .addParam("idCard" to idCard)
            .addParam("bankName" to bankName)
            .addParam("settleBankAccount" to settleBankAccount)
            .addParam("bankReservedPhone" to phone)
            .exec()
    }

    fun getProfileInfo(): Response {
        return hGet(Url.GET_PROFILE_INFO)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    fun modifyBankAccount(
        accountName: String,
        idCard: String,
        bankAccount: String,
        bankName: String,
        reservedPhone: String
    ): Response {

        // Unlike postPrivateAccountInfo, every field here is required by the signature and sent
        // under its own name.
        return hPost(Url.POST_MODIFY_BANK_ACCOUNT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("accountName" to accountName)
            .addParam("idCard" to idCard)
            .addParam("bankAccount" to bankAccount)
            .addParam("bankName" to bankName)
            .addParam("reservedPhone" to reservedPhone)
            .exec()

    }

    fun getOpeningBank(): Response {
        return hGet(Url.GET_OPENINGBANK)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

}
