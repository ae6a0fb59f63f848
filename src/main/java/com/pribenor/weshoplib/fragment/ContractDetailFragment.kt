/*
 * Loads a web page into the frame that BaseSupportFragment builds, with its title on the toolbar.
 * The page's own loading is tied to the loading dialog: the dialog opens when a page starts and
 * closes when it finishes. getInstance puts both values into the arguments.
 */
package com.pribenor.weshoplib.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshoplib.R

/**
 * A contract or agreement page: the web page at the argument "url" under the title "title".
 */
class ContractDetailFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.fragment_contract_detail

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText(arguments?.getString("title").orEmpty())
        // pop() takes this fragment off the Fragmentation stack, back to the page that opened it.
        toolbar.setBackListener { pop() }
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Runs for every page the WebView starts, links and redirects included;
                // showLoading checks isShowing, so repeated starts reuse one dialog.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        // Loaded only after the client is set, so the first page also shows the dialog.
        webView.loadUrl(arguments?.getString("url").orEmpty())
    }

    companion object {
        fun getInstance(url: String, title: String): ContractDetailFragment {
            val fragment = ContractDetailFragment()
            // Kept in the arguments Bundle so that the page and title survive the fragment being
            // recreated.
            fragment.arguments = Bundle().apply {
                putString("url", url)
                putString("title", title)
            }
            return fragment
        }
    }
}
