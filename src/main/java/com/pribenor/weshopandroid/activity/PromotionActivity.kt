/*
 * Shows a promotion web page in a WebView and lets the page's JavaScript start WeChat or QQ
 * sharing through a bridge. The title and URL come from intent extras, and the web client shows a
 * loading indicator while each page loads. A finished QQ share is reported to the server on a
 * background task. That happens either through the QQ listener or, when onStart finds the QQ
 * helper activity on top of the task, by relaunching this activity with the postQQShareSuccess
 * flag that onCreate reads. Back presses step through the WebView history before the activity
 * finishes.
 */
package com.pribenor.weshopandroid.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.tencent.connect.common.Constants
import com.tencent.tauth.Tencent
import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.activity_promotion.*
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class PromotionActivity : BaseSupportActivity() {

    private val pageTitle by lazy {
        // The default is used when the key is missing, but the !! throws if the intent carries no
        // extras at all.
        intent.extras!!.getString("title", "我的推广业绩")
    }

    private val webUrl by lazy {
        intent.extras!!.getString("url", "")
    }

    /**
     * One listener serves both the share call and the result forwarded by onActivityResult. On
     * completion it posts the invite success off the main thread, since the repository call would
     * otherwise block the UI.
     */
    private val qqLoginListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject) {
            super.doComplete(values)
            LogUtil.e("QQShare_complete: ", "success")
            doAsync {
                CommonRepo.postShareInviteSuccess()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promotion)

        //状态栏全透明 图标为深色 适用于亮色
        SysStatusBarUtil.setDarkBar(this)

        toolbar.setTitleText(pageTitle!!)
        toolbar.setBackListener {
            onBackPressedSupport()
        }

        toolbar.setRightText("活动须知")
        toolbar.setRightOptionListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("title", "销售员招募令活动须知")
            intent.putExtra("url", Url.NOTICE_OF_ACTIVITY)
            startActivity(intent)
        }

        initWebView()
        web_view.loadUrl(webUrl)

        // The relaunch in onStart sets this flag, so the share is reported here after the QQ flow
        // returns through its helper activity.
        val bundle = intent.extras!!
        if (bundle.getBoolean("postQQShareSuccess", false)) {
            toast("分享成功")
            doAsync {
                CommonRepo.postShareInviteSuccess()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        web_view.settings.run {
            // JavaScript must be on for the page to reach the android bridge registered below.
            javaScriptEnabled = true
            // Pins text scaling at 100 percent so the page layout does not follow the system font
            // size.
            textZoom = 100
        }

        web_view.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }

        // Page scripts call window.android.shareUrlFromJs. The callback maps square to WeChat type
        // 1 and wechat to type 0, ignores the type argument, and drops any other shareway value.
        web_view.addJavascriptInterface(JsInteration(object : JsInteration.CallBack {
            override fun share(type: Int, shareway: String, shareUrl: String, title: String, desc: String) {
                when (shareway) {
                    "square" -> {
                        startWxEntryActivity(1, shareUrl, title, desc)
                    }
                    "wechat" -> {
                        //微信分享
                        startWxEntryActivity(0, shareUrl, title, desc)
                    }
                    "qq" -> {
                        toShareQQ(shareUrl, title, desc)
                    }
                }
            }
        }), "android")
    }

    private fun startWxEntryActivity(type: Int, shareUrl: String, shareTitle: String, shareContent: String) {
        ShareUtil.getInstance().shareWxWebPage(this, type, shareUrl, shareTitle, shareContent)
    }

    private fun toShareQQ(shareUrl: String, shareTitle: String, shareContet: String) {
        // The same qqLoginListener also receives the result that onActivityResult hands to the
        // Tencent SDK.
        ShareUtil.getInstance().shareQQ(this, shareTitle, shareContet,
                shareUrl, "", qqLoginListener)
    }

    override fun onStart() {
        super.onStart()
        // Relaunching with CLEAR_TOP carries the title and URL along with the success flag, so the
        // rebuilt page loads the same content and reports the share once.
        if (isNeedRestart()) {
            val intent = Intent(this, PromotionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            val bundle = Bundle()
            bundle.putString("title", pageTitle);
            bundle.putString("url", webUrl);
            bundle.putBoolean("postQQShareSuccess", true)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        TCAgent.onPageStart(this, "推广页面")
    }

    override fun onStop() {
        super.onStop()
        TCAgent.onPageEnd(this, "推广页面")
    }

    private fun isNeedRestart(): Boolean {
        var isRestart = false
        val am: ActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Only the front task is requested, and only its top activity is inspected.
        val taskInfo = am.getRunningTasks(1)
        if (taskInfo.isNotEmpty()) {
            val topActivity: ComponentName = taskInfo[0].topActivity
            // The result is true only when that top activity is the QQ SDK's AssistActivity inside
            // this app's own package.
            if (topActivity.packageName == packageName && topActivity.className == "com.tencent.connect.common.AssistActivity") {
                isRestart = true
            }
        }
        return isRestart
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            //QQ
            Constants.REQUEST_QQ_SHARE -> {
                // The SDK parses the returned data and reports the outcome through
                // qqLoginListener.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener)
            }
        }
    }

    override fun onBackPressedSupport() {
        // Browsing history inside the page is unwound first, so back leaves the activity only from
        // the first loaded page.
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            finish()
        }
    }

    /**
     * This is the object exposed to JavaScript. It only forwards the page's share arguments to the
     * activity's callback.
     */
    class JsInteration(val callback: CallBack) {

        /**
         * Without this annotation the method is not callable from page scripts on current Android
         * versions.
         */
        @JavascriptInterface
        fun shareUrlFromJs(type: Int, shareway: String, shareUrl: String, title: String, desc: String) {
            callback.share(type, shareway, shareUrl, title, desc)
        }

        interface CallBack {
            fun share(type: Int, shareway: String, shareUrl: String, title: String, desc: String)
        }

    }

}
