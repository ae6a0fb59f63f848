/*
 * Sends user profile requests: reading the profile, updating single profile fields, binding an
 * email, phone or code, looking users up by nickname or uuid, and setting the region. Each
 * function builds an hGet or hPost on a Url constant and adds the Authorization header from
 * GlobalState.authToken. It uses !!, so a null token throws NullPointerException. It then appends
 * its arguments as params and returns the Response from exec(). The object itself keeps no state.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object UserInfoRepo {

    fun getUserInfo(): Response {
        return hGet(Url.GET_USER_INFO).addHeader("Authorization" to (GlobalState.authToken)!!)
            .exec()
    }

    fun updateUserAvatar(
        avatar: String
    ): Response {
        // The avatar, sex and signature updates all post to POST_UPDATE_USER_INFO, each carrying
        // only its own field, so changing two fields takes two requests.
        return hPost(Url.POST_UPDATE_USER_INFO).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("avatar" to avatar)
            .exec()
    }

    fun updateUserSex(
        sex: String
    ): Response {
        return hPost(Url.POST_UPDATE_USER_INFO).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("sex" to sex)
            .exec()
    }

    fun updateUserSignature(
        signature: String
    ): Response {
        return hPost(Url.POST_UPDATE_USER_INFO).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("signature" to signature)
            .exec()
    }

    fun bindEmail(
        email: String
    ): Response {
        return hPost(Url.POST_BIND_EMAIL).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("email" to email)
            .exec()
    }

    fun bindPhone(
        phone: String, code: String, password: String
    ): Response {
        // The argument names differ from the param names: code is sent as verificationCode and
        // password as loginPassword.
        return hPost(Url.POST_BIND_PHONE).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("phone" to phone).addParam("verificationCode" to code)
            .addParam("loginPassword" to password)
            .exec()
    }

    //根据昵称获取用户信息
    fun getUserInfoByNickName(
        nickName: String
    ): Response {
        return hGet(Url.GET_USER_INFO_BY_NICKNAME).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("nickname" to nickName).exec()
    }

    //根据uuid获取用户信息
    fun getUserInfoByUUID(
        uuid: String
    ): Response {
        // Uses the same URL constant as the nickname lookup; only the param differs, uuid instead
        // of nickname.
        return hGet(Url.GET_USER_INFO_BY_NICKNAME).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("uuid" to uuid).exec()
    }

    fun setUserRegion(
        provinceName: String, cityName: String, provinceCode: String,
        cityCode: String, countyName: String? = "", countyCode: String? = ""
    ): Response {
        // countyName and countyCode default to empty strings, but their types allow null. An
        // explicit null reaches the !! and throws NullPointerException before exec() runs.
        // Example: setUserRegion(p, c, pc, cc) sends both county params as empty strings.
        return hPost(Url.POST_USER_REGION)
                .addHeader("Authorization" to (GlobalState.authToken)!!)
                .addParam("provinceName" to provinceName).addParam("cityName" to cityName)
                .addParam("provinceCode" to provinceCode).addParam("cityCode" to cityCode)
                .addParam("countyName" to countyName!!).addParam("countyCode" to countyCode!!)
            .exec()
    }

    //绑定微信
    fun bindWx(
        code: String
    ): Response {
        // The code is the only param posted alongside the header.
        return hPost(Url.POST_BIND_WX).addHeader("Authorization" to (GlobalState.authToken)!!)
            .addParam("code" to code).exec()
    }
}
