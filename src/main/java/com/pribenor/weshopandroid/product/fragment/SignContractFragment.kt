/*
 * Shows a contract's signing page in a web view, with a toolbar action that opens the contract
 * itself in WebViewActivity. getInstance stores both URLs plus a product id and type; only the two
 * URLs are read in this file.
 */
package com.pribenor.weshopandroid.product.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.fragment.BaseSupportFragment

/**
 * Signing the agent contract of a product: the signer's page of the contract ("url", from the sign
 * request) in a web view; the toolbar's "查看合同" opens the contract itself ("fileDetailUri").
 * "productId" and "productType" name the product the contract is for.
 */
class SignContractFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.fragment_contract_detail

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("签署合同")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        toolbar.setRightText("查看合同")
        toolbar.setRightOptionListener {
            // Opens the contract in a separate activity titled "合同详情", passing fileDetailUri under
            // the extra "url"; the signing page stays loaded underneath.
            startActivity(Intent(context, WebViewActivity::class.java)
                    .putExtra("title", "合同详情")
                    .putExtra("url", args.getString(FILE_DETAIL_URI)))
        }
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Unlike the agreement page, the signing page has DOM storage enabled as well as
        // JavaScript.
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Because a WebViewClient is set, links open inside this web view, and each page the
            // signing flow moves to shows the loading overlay until its onPageFinished.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        webView.loadUrl(args.getString(URL))
    }

    companion object {
        private const val URL = "url"
        private const val FILE_DETAIL_URI = "fileDetailUri"

        fun getInstance(url: String, fileDetailUri: String, productId: Int, productType: String): SignContractFragment {
            return SignContractFragment().apply {
                arguments = Bundle().apply {
                    putString(URL, url)
                    putString(FILE_DETAIL_URI, fileDetailUri)
                    // These are stored under literal keys rather than constants, and nothing in
                    // this file reads them back.
                    putInt("productId", productId)
                    putString("productType", productType)
                }
            }
        }
    }
}
