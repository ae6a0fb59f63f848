/*
 * Shows a web page in a title-less dialog. getInstance stores the URL in the fragment arguments,
 * and onActivityCreated reads it back and loads it in the WebView. Page start and finish are tied
 * to the base class's loading indicator, and a text button closes the dialog.
 */
package com.pribenor.weshopandroid.view.dialog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.view.BaseDialogFragment

class PolicyDetailDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_policy_detail, container, true)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The key must match the one written in getInstance. If the dialog is created some other
        // way, arguments is null and this line throws.
        val url = arguments!!.getString("url")
        view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Every page the view starts loading shows the indicator again, and onPageFinished
                // hides it.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }

        view!!.findViewById<WebView>(R.id.web_view).settings.run {
            //支持js
            javaScriptEnabled = true
            useWideViewPort = true  //确保打开的页面在安卓webView上宽度能适应手机宽度
            textZoom = 100  //文本缩放系数为100%
        }

        view!!.findViewById<TextView>(R.id.tv_close).setOnClickListener {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * Use this factory instead of the constructor so the URL is kept in the arguments when the
         * fragment is recreated.
         */
        fun getInstance(url: String): PolicyDetailDialog {
            val dialog = PolicyDetailDialog()
            val bundle = Bundle()
            bundle.putString("url", url)
            dialog.arguments = bundle
            return dialog
        }
    }
}
