/*
 * Runs the login screen: a phone-and-password form plus WeChat, QQ and Weibo sign-in buttons. Each
 * button leads to a LoginRepo call on a background thread, and the Response is handled back on the
 * UI thread. Phone login parses its own reply, while the three third-party routes all meet in
 * parseThirdLoginResponse. Both paths either store the token in GlobalState and ask the hosting
 * LoginActivity for user info, or, when the server wants the profile completed, fill the
 * activity's loginState and show the confirm fragment. onActivityResult routes SDK results back to
 * the matching listener, and a layout listener lifts the form when the soft keyboard opens.
 */
package com.pribenor.weshopandroid.login.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.Response
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.wxapi.WXEntryActivity
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.LoginInfo
import com.pribenor.weshoplib.model.LoginVo
import com.pribenor.weshoplib.model.QQauthorizationInfo
import com.pribenor.weshoplib.model.ThirdLoginBean
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.util.enable
import com.pribenor.weshopandroid.login.fragment.listener.SelfWbAuthListener
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent

import kotlinx.android.synthetic.main.login_fragment_login.*
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class LoginFragment : BaseFragment() {
    //软键盘高度
    var keyboardHeight: Int = 0
    /**
     * Request code used to start WXEntryActivity; onActivityResult matches on it to pick out the
     * WeChat result.
     */
    private val REQUEST_WX = 1

    /**
     * Created on each Weibo login. Once it is non-null, every activity result is also handed to it
     * so the Weibo SDK can finish authorization.
     */
    var mSsoHandler: SsoHandler? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_login, container, false)
    }

    /**
     * Wires the toolbar, the login and third-party buttons and the forgot-password link. All
     * navigation casts activity to LoginActivity, so the fragment must be hosted there.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setRightText("注册")
        toolbar.setRightOptionListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as LoginActivity).showRegisterFragment()
            }
        })

        toolbar.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        stv_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // The "phone" tag is written into loginState only when the server asks for profile
                // completion.
                login("phone")
            }
        })
        showCachePhoneAndPassword()

        iv_wechat_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                wxLogin()
            }
        })

        iv_qq_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                qqLogin()
            }
        })

        iv_weibo_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                weiboLogin()
            }
        })

        tv_forget_pwd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (activity as LoginActivity).showForgetPasswordFragment()
            }
        })
        initEvent()
    }


    /**
     * Maps the QQ SDK's authorization JSON onto QQauthorizationInfo for openid and access_token.
     * It then logs in against the server off the UI thread and passes the Response to
     * parseThirdLoginResponse with tag QQ.
     */
    private var qqLoginListener: IUiListener = object : BaseUiListener() {

        override fun doComplete(values: JSONObject) {
            val authinfo =
                Gson().fromJson(values.toString(), QQauthorizationInfo::class.java)
            showLoading()
            doAsync {
                var response = LoginRepo.loginQQ(authinfo.openid, authinfo.access_token)
                uiThreadExt {
                    parseThirdLoginResponse(response, "QQ")
                }
            }
        }
    }

    /**
     * 微信登录
     * */
    private fun wxLogin() {
        // This API object is used only to check that the WeChat client is installed. The
        // authorization itself runs in WXEntryActivity, which returns a code through
        // onActivityResult under REQUEST_WX.
        val wxAPI: IWXAPI = WXAPIFactory.createWXAPI(activity, "")
        if (!wxAPI.isWXAppInstalled) {
            toast("您还未安装微信客户端")
        } else {
            val intent = Intent(activity, WXEntryActivity::class.java)
            intent.putExtra("OPTYPE", WXEntryActivity.OPTYPE_LOGIN)
            startActivityForResult(intent, REQUEST_WX)
        }
    }

    /**
     * 微博登录
     * */
    private fun weiboLogin() {
        // Loading is shown before authorization starts. It is dismissed by weiboLoginListener on
        // cancel, or by parseThirdLoginResponse on a failure or a profile-completion result.
        showLoading()
        val mAuthInfo = AuthInfo(
            context, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
            "email," +
                    "direct_messages_read," +
                    "direct_messages_write," +
                    "friendships_groups_read," +
                    "friendships_groups_write," +
                    "statuses_to_me_read," +
                    "follow_app_official_microblog," +
                    "invitation_write"
        )
        // The SDK is installed with the app info before the SsoHandler is built. The handler is
        // kept in a field because the authorization result arrives through onActivityResult.
        WbSdk.install(activity, mAuthInfo)
        mSsoHandler = SsoHandler(activity)
        mSsoHandler!!.authorizeWeb(weiboLoginListener)
    }

    /**
     * QQ登录
     * */
    private fun qqLogin() {
        var tencent: Tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)
        // Login starts only when there is no valid session; with a valid one the click does
        // nothing.
        if (!tencent.isSessionValid) {
            tencent.login(this, "all", qqLoginListener)
        }
    }

    /**
     * Reads both fields on the UI thread, calls LoginRepo.login in the background, and back on the
     * UI thread dismisses loading first. A successful Response still carries a server code: only
     * 200 caches the credentials and continues, and any other code is shown as a toast via
     * ErrorCodeUtil.
     */
    private fun login(mtag: String) {
        val phone = edit_phones_num.text.toString()
        val password = edit_password.text.toString()
        showLoading()
        doAsync {
            var response = LoginRepo.login(phone, password)
            uiThreadExt {
                dismissLoading()
                response.success { result ->
                    val loginVo: LoginVo =
                        GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create().fromJson(result.data, LoginVo::class.java)
                    if (loginVo.code == 200) {
                        //缓存登录账号和密码及缓存时间
                        cachePhoneAndPwd(phone, password)
                        // When needImproveProfile is set, the token goes only into loginState and
                        // the confirm fragment takes over. Otherwise the token becomes
                        // GlobalState.authToken and the activity fetches user info.
                        if (loginVo.data!!.needImproveProfile) {
                            (activity as LoginActivity).loginState.apply {
                                token = loginVo.data!!.token
                            }
                            (activity as LoginActivity).loginState.tag = mtag
                            (activity as LoginActivity).showConfirmLoginInfoFragment()
                        } else {
                            //空间认证头
                            GlobalState.authToken = loginVo!!.data!!.token
                            (activity as LoginActivity).reqUserInfo()
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(loginVo!!))
                    }
                }
                // A null body becomes an empty string, so ErrorVo always gets text.
                response.err { result ->
                    var errorVo = ErrorVo(result.responseCode, result.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * 缓存登录手机号和密码
     */
    internal fun cachePhoneAndPwd(phone: String, password: String) {
        // Stores phone, password and the current time as one JSON string. The cacheTime field lets
        // showCachePhoneAndPassword expire the entry.
        var json = JSONObject()
        json.put("phone", phone)
        json.put("password", password)
        json.put("cacheTime", System.currentTimeMillis())
        PrefUtil.savePhoneAndPwd(context!!, json.toString())
    }

    /**
     * 显示缓存的手机号和密码
     */
    private fun showCachePhoneAndPassword() {
        val phoneAndPassword = PrefUtil.getPhoneAndPwd(context!!)
        // An empty preference string means nothing was cached, so the fields stay blank.
        if (phoneAndPassword.length > 0) {
            val loginInfo = Gson().fromJson<LoginInfo>(phoneAndPassword, LoginInfo::class.java)
            // 604800000 ms is 7 × 24 × 3600 × 1000. An entry saved exactly seven days ago fails
            // the strict less-than and is not shown.
            if (System.currentTimeMillis() - loginInfo.cacheTime < 604800000) {
                //用户输入时间七天外手机号和密码不展示
                edit_phones_num.setText(loginInfo.phone)
                edit_password.setText(loginInfo.password)
                // Set directly, because this runs before initEvent attaches the field watchers
                // that otherwise drive the button's state.
                stv_login.isEnabled = true
            }
        }

    }

    /**
     * The checks are independent, so one result can reach the WeChat branch, the QQ SDK and the
     * Weibo handler. The Weibo handler receives every result once it exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode === REQUEST_WX) {
            // Only RESULT_OK reads a code extra. Cancel, WXEntryActivity's not-installed code and
            // anything else just show a toast.
            if (resultCode == Activity.RESULT_OK) {
                val code = data!!.getStringExtra("code")
                loginWithWx(code)
            } else if (resultCode == Activity.RESULT_CANCELED) {
                toast("取消微信授权")
            } else if (resultCode === WXEntryActivity.WX_NO_INSTALLED) {
                toast("未安装微信客户端")
            } else {
                toast("微信授权失败")
            }
        }

        if (requestCode == 11101 || requestCode == 10102) {
            // Results with these request codes go to the Tencent SDK together with
            // qqLoginListener, whose doComplete then receives the authorization.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        if (mSsoHandler != null) {
            mSsoHandler!!.authorizeCallBack(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Exchanges the WeChat authorization code for a server login in the background and reuses
     * parseThirdLoginResponse on the UI thread.
     */
    private fun loginWithWx(code: String?) {
        showLoading()
        doAsync {
            var response = LoginRepo.loginWx(code!!)

            with(response) {
                uiThreadExt {
                    parseThirdLoginResponse(response, "WX")
                }
            }
        }
    }

    /**
     * On success, logs in with the Weibo uid and token in the background and routes the Response
     * through parseThirdLoginResponse. On cancel, only the loading indicator is removed.
     */
    private var weiboLoginListener: WbAuthListener = object : SelfWbAuthListener() {
        override fun doComplete(token: Oauth2AccessToken?) {
            super.doComplete(token)
            val currentThread = Thread.currentThread()
            val threadNme = currentThread.name
            // Logs the thread the callback arrives on before the work moves to a background
            // thread.
            LogUtil.e("curThread:", threadNme)
            doAsync {
                var response = LoginRepo.loginWeiBo(token!!.uid, token!!.token)
                uiThreadExt {
                    parseThirdLoginResponse(response, "WX")
                }
            }
        }

        override fun doCancel() {
            super.doCancel()
            dismissLoading()
        }
    }

    /**
     * Registers isLoginBtnEnable with the enable extension for both fields, then sets up keyboard
     * handling.
     */
    private fun initEvent() {
        //登录按钮enable控制
        stv_login.enable(edit_phones_num) { isLoginBtnEnable() }
        stv_login.enable(edit_password) { isLoginBtnEnable() }
        initScrollEvent()
    }

    //判断登录按钮是否enable
    private fun isLoginBtnEnable(): Boolean {
        // The button counts as usable only while both fields are non-empty; content is not
        // validated here.
        if (edit_phones_num.text.length > 0 && edit_password.text.length > 0) {
            return true
        }
        return false
    }

    private fun initScrollEvent() {
        // A third of the window height is the cutoff that separates the keyboard opening or
        // closing from smaller layout changes. For example, a 1920 px window gives 640.
        keyboardHeight = SizeUtil.getWindowHeight(context!!) / 3
        // Consuming every touch stops manual scrolling, so the content moves only through the
        // translation animations below.
        scrollView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                //禁止上下滑动
                return true
            }
        })

        // Compares the old and new bottom edges. A shrink larger than keyboardHeight is read as
        // the keyboard opening, and a growth larger than it as closing; a zero on either side
        // skips both branches.
        scrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                //如果是由于底部键盘显示引起的界面滚动,则改变底部的文字是否显示
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardHeight) {
                    val content = ll_content
                    // Example: bottom drops from 1920 to 1100 with keyboardHeight 640, so 820
                    // exceeds the cutoff. If ll_content's bottom is 1300, it slides up 200 px over
                    // 300 ms.
                    val distance: Int = content.getBottom() - bottom
                    LogUtil.e(
                        "up---",
                        "oldBottom:" + oldBottom + ",bottom:" + bottom + ",ll_contentBottom:" + content.getBottom()
                    )
                    LogUtil.e("up----", (oldBottom - bottom).toString())

                    // When the content already fits above the new bottom, no animation runs, but
                    // the third-party rows are still hidden.
                    if (distance > 0) {
                        val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                            content,
                            "translationY",
                            0f,
                            -distance.toFloat()
                        )
                        animator.setDuration(300)
                        animator.setInterpolator(LinearInterpolator())
                        animator.start()
                    }

                    //隐藏登陆按钮下的第三方登陆logo和底部的其他登录方式
                    ll_third.setVisibility(View.INVISIBLE)
                    ll_third_text.setVisibility(View.INVISIBLE)

                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardHeight) {
                    val downDistance: Int = bottom - oldBottom
                    LogUtil.e("down----", downDistance.toString())
                    val content = ll_content
                    // Measured against the old, shrunken bottom, which is the edge the content was
                    // lifted above. The animation runs from the current translation back to 0.
                    val disToBottom: Int = content.getBottom() - oldBottom
                    if (disToBottom > 0) {
                        val animator: ObjectAnimator = ObjectAnimator.ofFloat(
                            content,
                            "translationY",
                            content.getTranslationY(),
                            0f
                        )
                        animator.setDuration(300)
                        animator.setInterpolator(LinearInterpolator())
                        animator.start()
                    }
                    ll_third.setVisibility(View.VISIBLE)
                    ll_third_text.setVisibility(View.VISIBLE)
                }
            }
        })
    }

    /**
     * Shared by the WeChat, QQ and Weibo paths, and it must run on the UI thread because it
     * touches the activity and shows toasts. Code 200 without a profile to complete stores the
     * token and calls reqUserInfo without dismissing loading here. Otherwise loading is dismissed,
     * and the tag and third-party data go into loginState before the confirm fragment is shown.
     */
    internal fun parseThirdLoginResponse(response: Response, mtag: String) {
        response.success { result ->
            var bean: ThirdLoginBean =
                GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                    .create().fromJson(result.data, ThirdLoginBean::class.java)
            if (bean.code == 200) {
                if (bean.data.needImproveProfile == false) {
                    //空间认证头
                    GlobalState.authToken = bean.data.token
                    (activity as LoginActivity).reqUserInfo()
                } else {
                    dismissLoading()
                    (activity as LoginActivity).loginState.tag = mtag
                    (activity as LoginActivity).loginState.thirdLoginInfo = bean.data
                    (activity as LoginActivity).showConfirmLoginInfoFragment()
                }
            } else {
                // A non-200 code inside a successful Response is shown through ErrorCodeUtil, the
                // same as in phone login.
                dismissLoading()
                toast(ErrorCodeUtil.getErrorMessage(bean))
            }
        }
        // Transport-level failures dismiss loading and show a network error message built from the
        // response code and body.
        response.err { result ->
            var errorVo = ErrorVo(result.responseCode, result.data ?: "")
            dismissLoading()
            toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
        }
    }

}
