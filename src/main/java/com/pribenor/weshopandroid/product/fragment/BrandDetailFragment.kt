/*
 * Loads the argument URL into a WebView with JavaScript and DOM storage enabled. Its WebViewClient
 * shows the loading indicator when a page starts and dismisses it when the page finishes.
 */
package com.pribenor.weshopandroid.product.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment

/**
 * A brand's page: the web page at the argument "url", shown by SingleFragmentActivity (from the
 * home page's brands and the product page's partner links).
 */
class BrandDetailFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.fragment_contract_detail

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("品牌详情")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a WebViewClient set, pages and followed links load inside this WebView, and each
        // page start and finish drives the loading indicator.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        // orEmpty keeps a missing "url" argument from passing null to loadUrl.
        webView.loadUrl(arguments?.getString("url").orEmpty())
    }
}
