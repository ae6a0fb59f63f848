// Stand-in for the shop backend (stubs/server): sign-in endpoints (codes, accounts, passwords, nickname, IM sig,
// WeChat / QQ / Weibo sign-in and binding WeChat).
package shopbackend

import com.pribenor.weshoplib.model.LoginData
import com.pribenor.weshoplib.model.ThirdLoginInfo
import java.util.UUID

private val NICKNAME = Regex("^[\u4e00-\u9fa5a-zA-Z0-9_-]{2,10}$")
private const val VERIFIED_LIFE = 10 * 60 * 1000L

internal fun ShopBackend.accountApi() {
    get("/api/v1/checkPhone") { call ->
        if (store.accountByPhone(call.param("phone")) != null) fail(PHONE_TAKEN)
    }
    post("/api/v1/sendVerificationCode") { call ->
        // register and bind phone send the phone; changing the password sends the token alone
        store.sendCode(call.params["phone"] ?: call.user().info.phone.ifEmpty { fail(PHONE_NOT_BOUND) })
    }
    post("/api/v1/sendVerificationCodeForgot") { call ->
        val phone = call.param("phone")
        store.accountByPhone(phone) ?: fail(NO_ACCOUNT)
        store.sendCode(phone)
    }
    post("/api/v1/verifyCode") { call ->
        val phone = call.param("phone")
        store.useCode(phone, call.param("code"))
        store.verified[phone] = System.currentTimeMillis()
        Unit
    }
    post("/api/v1/register") { call ->
        val phone = call.param("phone")
        if (store.accountByPhone(phone) != null) fail(PHONE_TAKEN)
        val password = call.param("password")
        store.useCode(phone, call.param("code"))
        store.signIn(store.addAccount(phone, password))
    }
    post("/api/v1/login") { call ->
        val account = store.accountByPhone(call.param("phone")) ?: fail(NO_ACCOUNT)
        if (!store.passwordIs(account, call.param("password"))) fail(WRONG_PASSWORD)
        LoginData(account.info.nickName.isEmpty(), store.signIn(account))
    }
    post("/api/v1/resetPwd") { call ->
        // the forgot-password flow: the phone's code was checked by verifyCode just before
        val phone = call.param("phone")
        val account = store.accountByPhone(phone) ?: fail(NO_ACCOUNT)
        val password = call.param("newPassword")
        val checkedAt = store.verified.remove(phone)
        if (checkedAt == null || System.currentTimeMillis() - checkedAt > VERIFIED_LIFE) fail(WRONG_CODE)
        store.setPassword(account, password)
    }
    post("/api/v1/resetPassword") { call ->
        val account = call.user()
        val password = call.param("newPassword")
        store.useCode(account.info.phone, call.param("code"))
        store.setPassword(account, password)
    }
    post("/api/v1/profile/setNickname") { call ->
        val account = call.user()
        val nickname = call.param("nickname")
        if (!NICKNAME.matches(nickname)) fail(BAD_NICKNAME)
        if (store.accounts.values.any { it !== account && it.info.nickName == nickname }) fail(NICKNAME_TAKEN)
        account.info = account.info.copy(nickName = nickname, avatar = call.params["avatar"] ?: account.info.avatar)
        Unit
    }
    get("/api/v1/user/info") { call ->
        val account = call.user()
        account.info.copy(firstLogin = if (account.signIns <= 1) 1 else 0)
    }
    get("/api/v1/qcloudim/sig") { call -> store.imSig(call.user()) }

    // WeChat, QQ and Weibo: no such service stands behind this stand-in to turn what the app hands
    // over into a user, so the WeChat code, the QQ openid and the Weibo uid name that service's user.
    val thirdParty = HashMap<String, Account>()
    /** Signs in the service's user, making a new account (to be named by setNickname) the first time. */
    fun thirdPartyLogin(id: String, nickname: String): ThirdLoginInfo {
        val account = thirdParty.getOrPut(id) { store.addAccount("", UUID.randomUUID().toString()) }
        if (id.startsWith("weixin:")) account.info = account.info.copy(isBindWeixin = 1, weixinNickname = nickname)
        return ThirdLoginInfo("", account.info.nickName.isEmpty(), nickname, store.signIn(account))
    }
    post("/api/v1/login/weixin") { call ->
        call.param("code").let { thirdPartyLogin("weixin:$it", "微信用户" + it.takeLast(4)) }
    }
    post("/api/v1/login/qq") { call ->
        call.param("accessToken")
        call.param("openid").let { thirdPartyLogin("qq:$it", "QQ用户" + it.takeLast(4)) }
    }
    post("/api/v1/login/weibo") { call ->
        call.param("accessToken")
        call.param("uid").let { thirdPartyLogin("weibo:$it", "微博用户" + it.takeLast(4)) }
    }
    post("/api/v1/bind/weixin") { call ->
        val account = call.user()
        val code = call.param("code")
        if (thirdParty.getOrPut("weixin:$code") { account } !== account) fail(WECHAT_TAKEN)
        account.info = account.info.copy(isBindWeixin = 1, weixinNickname = "微信用户" + code.takeLast(4))
        Unit
    }
}
