/*
 * Shows a web page in a WebView built at runtime and lets the page's scripts ask this activity to
 * share a link or open an invite sheet. The URL and toolbar title come from the intent extras
 * "url" and "title". The WebView is created in initView, paused and resumed with the activity, and
 * taken apart in onDestroy. Script calls come in through JsInteration, exposed to the page as
 * "android", and go on to h5Share or showShareDialog. The invite path fetches share text from
 * CommonRepo on a background thread, then parses it with Gson on the UI thread and hands it to
 * ShareUtil.
 */
package com.pribenor.weshoplib.activity

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.quarafen.android.modularization.call

import kotlinx.android.synthetic.main.activity_web_view.*
import org.jetbrains.anko.doAsync

/**
 *
 *使用webview加载URL
 */
class WebViewActivity : BaseSupportActivity() {
    /**
     * Read lazily, when first used, so the intent is ready by then; each is null when its extra is
     * missing, and onStart passes both on unchanged when it relaunches.
     */
    private val titleText by lazy { intent.getStringExtra("title") }
    private val url by lazy { intent.getStringExtra("url") }
    /**
     * Set in initView and cleared in onDestroy, so the null checks in onPause and onResume cover
     * calls made outside that span.
     */
    private var mWebView: WebView? = null

    /**
     * Routes the page's share request to h5Share and its invite request to showShareDialog.
     */
    val jsInteration = JsInteration(object : JsInteration.CallBack {
        override fun share(shareway: String, shareUrl: String, title: String, desc: String) {
            h5Share(shareway, shareUrl, title, desc)
            LogUtil.e("shareUrl:", shareUrl)
        }

        override fun inviteFriend() {
            showShareDialog()
        }
    })

    /**
     * Shows the loading indicator when a page starts and hides it when that page finishes, so each
     * start is paired with a finish.
     */
    val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            showLoading()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            dismissLoading()
        }
    }

    val webChromClient = object : WebChromeClient() {

    }

    private val APP_REFER_SUMMARY = "零投入就可当老板！享受顶级经销商折扣，返佣实时到账，轻松赚钱！还等什么，快来大掌柜吧！"

    /**
     * The layout must be set before toolbar and ll_web_view_container are used through synthetic
     * view access.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        SysStatusBarUtil.setDarkBar(this)
        toolbar.setBackListener({ finish() })
        initView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        toolbar.titleText = titleText
        // Built in code and added to the container, so onDestroy can detach it from that parent
        // before destroying it.
        mWebView = WebView(this)
        mWebView?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT)
        ll_web_view_container.addView(mWebView)
        // Settings are applied before loadUrl, so the first page already runs scripts and has
        // storage; textZoom 100 keeps the page's text size regardless of the system font scale.
        mWebView?.settings?.run {
            setSupportZoom(true)
            loadWithOverviewMode = true
            useWideViewPort = true
            defaultTextEncodingName = "utf-8"
            loadsImagesAutomatically = true
            textZoom = (100)
            javaScriptEnabled = true
            // Turns on DOM storage, database storage and the app cache, with the cache placed in
            // the application's cache directory.
            saveData(this)
        }

        mWebView?.setWebViewClient(webViewClient)
        // 两个参数, 一个是用来和JS交互的类的对象, 一个是该对象映射成JS的变量名
        mWebView?.addJavascriptInterface(jsInteration, "android")
        // Loads the "url" extra, which is null when the extra was not supplied.
        mWebView?.loadUrl(url)
    }

    /**
     * pauseTimers halts JavaScript timers while the activity is in the background; onResume
     * restarts them.
     */
    override fun onPause() {
        super.onPause()
        if (mWebView != null) {
            mWebView?.onPause()
            mWebView?.pauseTimers()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mWebView != null) {
            mWebView?.onResume()
            mWebView?.resumeTimers()
        }
    }

    private fun newWin(mWebSettings: WebSettings?) {
        // webview是否支持多窗体
        mWebSettings?.setSupportMultipleWindows(false)
        mWebSettings?.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Only sets storage options; the caller passes in the WebView's own settings.
     */
    private fun saveData(mWebSettings: WebSettings?) {
        // LOCAL STORAGE:

        mWebSettings?.setDomStorageEnabled(true);
        mWebSettings?.setDatabaseEnabled(true);
        mWebSettings?.setAppCacheEnabled(true);
        val lcs = application.cacheDir.absolutePath
        mWebSettings?.setAppCachePath(lcs)
    }

    /**
     * Clears history, detaches the view, loads a blank page, stops loading and drops both clients
     * before destroy, so no further callbacks reach this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mWebView != null) {
            mWebView!!.clearHistory()

            // The cast holds because initView added the view to ll_web_view_container, a
            // ViewGroup.
            val parent = mWebView!!.parent
            (parent as ViewGroup).removeView(mWebView)
            mWebView!!.loadUrl("about:blank")
            mWebView!!.stopLoading()
            mWebView!!.webChromeClient = null
            mWebView!!.webViewClient = null
            mWebView!!.destroy()
            mWebView = null
        }
    }

    /**
     * Maps the shareway string to a target: "square" calls shareWx with 1, "wechat" with 0, "qq"
     * goes to toShareQQ and "qzone" to shareQQZone; any other value does nothing.
     */
    private fun h5Share(shareway: String, shareUrl: String, title: String, desc: String) {
        when (shareway) {
            "square"//微信朋友圈
            -> {
                shareWx(1, shareUrl, title, desc)
            }
            "wechat"//微信好友
            -> {
                shareWx(0, shareUrl, title, desc)
            }
            "qq"//qq好友
            -> {
                toShareQQ(shareUrl, title, desc)
            }
            "qzone"//qq空间
            -> {
                ShareUtil.getInstance().shareQQZone(this, title, desc, shareUrl, BaseUiListener())
            }
        }
    }

    /**
     * Its two annotated methods are the only ones the page's scripts can call on the "android"
     * object; each forwards its arguments unchanged to the callback.
     */
    class JsInteration(val callback: CallBack) {
        interface CallBack {
            fun share(shareway: String, shareUrl: String, title: String, desc: String)
            fun inviteFriend()
        }
        /***
         * 与js交互时用到的方法, 在js里直接调用的
         */
        @JavascriptInterface
        public fun shareUrlFromJs(shareway: String, shareUrl: String, title: String, desc: String) {
            callback.share(shareway, shareUrl, title, desc)
        }
        @JavascriptInterface
        public fun inviteFromJs() {
            callback.inviteFriend()
        }
    }

    /**
     * QQ分享
     */
    private fun toShareQQ(shareUrl: String, shareTitle: String, shareContent: String) {
        // Passes an empty string in the argument where shareQQ below passes bsImage.
        ShareUtil.getInstance().shareQQ(this, shareTitle, shareContent, shareUrl, "", BaseUiListener())
    }


    /**
     * wxSquare is 1 for the "square" route and 0 for "wechat", and is passed to shareWxWebPage as
     * given.
     */
    private fun shareWx(wxSquare: Int, shareUrl: String, shareTitle: String, shareContent: String) {
        ShareUtil.getInstance().shareWxWebPage(this, wxSquare, shareUrl, shareTitle, shareContent)
    }

    /**
     * The sheet lists three items; the callback turns WX_SESSION_TYPE into
     * startWxEntryActivity(0), WX_TIMELINE_TYPE into startWxEntryActivity(1) and SHARE_QQ_FRIEND
     * into shareQQ, and ignores any other type.
     */
    private fun showShareDialog() {
        LogUtil.e("invite", "邀请好友")
        val shareBottomSheet = ShareBottomSheet(this, arrayListOf(ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share),
                ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share),
                ShareBottomSheet.ShareItemData("QQ好友", R.mipmap.ic_qq_share)))
        shareBottomSheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
            override fun callback(type: Int) {
                if (type == ShareBottomSheet.WX_SESSION_TYPE) {
                    startWxEntryActivity(0)
                } else if (type == ShareBottomSheet.WX_TIMELINE_TYPE) {
                    startWxEntryActivity(1)
                } else if (type == ShareBottomSheet.SHARE_QQ_FRIEND) {
                    shareQQ()
                }

            }
        })
        shareBottomSheet.show()
    }

    private fun shareQQ() {

        // The request runs on a background thread; uiThreadExt moves result handling back to the
        // UI thread, where the toasts and share calls run.
        doAsync {
            val response = CommonRepo.getShareCopywriting(3)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    // Parsed twice: BaseVo first to read the code, and ShareBean only when the
                    // code is 200. Code 4000 sends "logout" to both "module_im" and
                    // "module_login", and any other code shows the message from ErrorCodeUtil.
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val shareBean = gson.fromJson(data, ShareBean::class.java)
                        // The share link comes from GlobalState.userInfo through !!, which throws
                        // if userInfo or its shareURL is null.
                        ShareUtil.getInstance().shareQQ(this@WebViewActivity, shareBean.data.bsTitle,
                                shareBean.data.bsContent, GlobalState.userInfo?.shareURL!!, shareBean.data.bsImage, BaseUiListener())
                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
            }

        }
    }
    /**
     * Same flow as shareQQ with the sheet's type passed on to shareWxWebPage, and it also handles
     * a failed request by wrapping responseCode and data (empty if null) in an ErrorVo for the
     * error toast.
     */
    private fun startWxEntryActivity(type: Int) {
        doAsync {
            val response = CommonRepo.getShareCopywriting(3)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        var shareBean = gson.fromJson(data, ShareBean::class.java)
                        ShareUtil.getInstance().shareWxWebPage(this@WebViewActivity, type, GlobalState.userInfo?.shareURL!!,
                                shareBean.data.bsTitle, shareBean.data.bsContent, "", ShareUtil.getInstance().INVITE_FRIEND)

                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {
                    var errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }



    private fun getShareTitle(): String {
        var stringArrayList = arrayListOf("零成本营销秘籍！看完后，好多人轻轻松松月入过万",
                "微商、代购的红利时代已经结束！新的赚钱机会来啦！",
                "天上掉馅饼了！零成本赚大钱的方法！有人暴富……")

        // Math.random() * 10 gives 0 to just under 10, toInt gives 0 to 9, and % 3 gives 0 to 2;
        // for example 0.73 becomes 7 and then 1, which picks the second title. Index 0 comes from
        // 0, 3, 6 and 9, so it is chosen four times in ten and the others three.
        var index: Int = (Math.random() * 10).toInt() % 3
        return stringArrayList[index]
    }

    /**
     * When isNeedRestart is true, starts this activity again with the same title and url, using
     * CLEAR_TOP and no transition animation.
     */
    override fun onStart() {
        super.onStart()
        if (isNeedRestart()) {
            val it = Intent(this, WebViewActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                putExtra("title", titleText)
                putExtra("url", url)
            }
            startActivity(it)
        }
    }

    /**
     * Looks only at the top activity of the single most recent running task, and returns true only
     * when that activity is AssistActivity under this app's package name.
     */
    private fun isNeedRestart(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val list = activityManager.getRunningTasks(1)
        if (list!=null&& list.isNotEmpty()) {
            val topActivityName = list[0].topActivity
            if (topActivityName.packageName== packageName) {
                when (topActivityName.className) {
                    "com.tencent.connect.common.AssistActivity" -> {
                        return true
                    }
                }
            }
        }
        return false

    }
}
