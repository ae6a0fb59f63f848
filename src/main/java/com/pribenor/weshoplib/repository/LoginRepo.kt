/*
 * Wraps the account endpoints: registration, password and third-party logins, verification codes,
 * profile setup and password recovery. Each function posts or gets a Url constant with its form
 * values and returns the Response from exec(). Most calls need no stored session.
 * setNicknameAndAvatar takes its token as an argument. Only resetPassword and the no-argument
 * sendVerificationCode read GlobalState.authToken, and they throw NullPointerException when it is
 * null.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object LoginRepo {

    fun register(phone: String, code: String, password: String): Response {
        val response = hPost(Url.REGISTER)
                .addParam("phone" to phone)
                .addParam("code" to code)
                .addParam("password" to password)
                .exec()
        return response
    }

    fun login(phone: String, password: String): Response {
        val response = hPost(Url.LOGIN)
                .addParam("phone" to phone)
                .addParam("password" to password)
                .exec()
        return response
    }

    fun sendVerificationCode(phone: String): Response {
        return hPost(Url.SEND_VERIFICATION_CODE)
                .addParam("phone" to phone)
                .exec()
    }


    /**
     * Same form as sendVerificationCode(phone), but posts to the forgot-password code endpoint.
     */
    fun sendVerificationCodeForget(phone: String): Response {
        return hPost(Url.POST_SEND_VERIFICATION_CODE_FORGET)
                .addParam("phone" to phone)
                .exec()
    }

    fun loginWx(code: String): Response {
        return hPost(Url.LOGIN_WX)
                .addParam("code" to code)
                .exec()
    }

    /**
     * The "from" value is fixed at 2 for every QQ login, and the access_token argument is sent
     * under the name accessToken.
     */
    fun loginQQ(openid: String, access_token: String): Response = hPost(Url.LOGIN_QQ)
            .addParam("openid" to openid)
            .addParam("accessToken" to access_token)
            .addParam("from" to 2)
            .exec()

    fun loginWeiBo(uid: String, accessToken: String): Response = hPost(Url.LOGIN_WEIBO)
            .addParam("uid" to uid)
            .addParam("accessToken" to accessToken)
            .exec()

    /**
     * Authorization comes from the token argument rather than GlobalState, so this call works
     * whether or not a token has been stored.
     */
    fun setNicknameAndAvatar(nickName: String, token: String, avatar: String = ""): Response {
        // An empty avatar, the default, leaves the avatar field out so only the nickname is sent;
        // any non-empty string, even spaces, is sent as the avatar.
        if (avatar.length > 0) {
            return hPost(Url.SET_NICKNAME)
                    .addHeader("Authorization" to token)
                    .addParam("nickname" to nickName)
                    .addParam("avatar" to avatar)
                    .exec()
        } else {
            return hPost(Url.SET_NICKNAME)
                    .addHeader("Authorization" to token)
                    .addParam("nickname" to nickName)
                    .exec()
        }

    }

    //请求验证码
    fun sendVerificationCode(): Response {
        // This overload has no phone number; it posts to the same SEND_VERIFICATION_CODE endpoint
        // with the stored token instead.
        return hPost(Url.SEND_VERIFICATION_CODE)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .exec()
    }

    //修改密码
    fun resetPassword(code: String, newPassword: String): Response {
        // Unlike resetPwd, this identifies the user by the stored token and sends the code along
        // with the new password.
        return hPost(Url.POST_RESET_PASSWORD)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("code" to code)
                .addParam("newPassword" to newPassword)
                .exec()
    }

    fun checkPhone(phone: String): Response {
        return hGet(Url.GET_CHECK_PHONE)
                .addParam("phone" to phone)
                .exec()
    }

    fun checkVerifyCode(phone: String, code: String): Response {
        return hPost(Url.POST_CHECK_VERIFY_CODE)
                .addParam("phone" to phone)
                .addParam("code" to code)
                .exec()
    }

    /**
     * Only phone and the new password go out; no verification code is attached to this request.
     */
    fun resetPwd(phone: String, newPassword: String): Response {
        return hPost(Url.POST_RET_PASSWORD)
                .addParam("phone" to phone)
                .addParam("newPassword" to newPassword)
                .exec()
    }

}
