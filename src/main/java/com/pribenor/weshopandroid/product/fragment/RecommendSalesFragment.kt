/*
 * Displays a fixed web page inside a fragment, with a toolbar back button and one acknowledge
 * button. getInstance packs an optional product and an isProductRecommend flag into the arguments.
 * The flag decides whether the button simply goes back or moves on to ProductRecommendFragment
 * with that product. JavaScript is enabled, and a loading indicator follows each page load.
 */
package com.pribenor.weshopandroid.product.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.repository.Url
import kotlinx.android.synthetic.main.product_f_recommend_sales.*

class RecommendSalesFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int {
        return R.layout.product_f_recommend_sales
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // toolbar
        toolbar.setBackListener(View.OnClickListener {
            activity?.onBackPressed()
        })

        // Read once here; the click handler below captures this value.
        val isProductRecommend = arguments!!.getBoolean("isProductRecommend")

        tv_i_known.setOnClickListener {
            if (isProductRecommend) {
                activity?.onBackPressed()
            } else {
                // Only reached when the flag is false, and that path needs a non-null productInfo,
                // since this cast throws on the null default.
                val productInfo = arguments!!.getSerializable("productInfo") as ProductDetailInfo
                this@RecommendSalesFragment.startWithPop(ProductRecommendFragment.getInstance(productInfo))
            }
        }

        web_view.settings.javaScriptEnabled = true
        // Every page start shows the loading indicator and every page finish dismisses it,
        // redirects included.
        web_view.webViewClient =  object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        web_view.loadUrl(Url.RECOMMEND_SALE_H5_URL)
    }

    companion object {
        /**
         * The defaults give a plain recommend page, one with no product whose button goes back.
         */
        fun getInstance(productInfo:ProductDetailInfo?=null, isProductRecommend:Boolean=true): RecommendSalesFragment {
            val fragment = RecommendSalesFragment()
            val bundle = Bundle()
            bundle.putSerializable("productInfo", productInfo)
            bundle.putBoolean("isProductRecommend",isProductRecommend)
            fragment.arguments = bundle
            return fragment
        }
    }

}
