/*
 * Shows a product's web page in a fragment, with a toolbar titled by the product name and a
 * loading indicator that follows page loads. newInstance puts the URL and product into the
 * arguments, and onActivityCreated and productDetail read them back from there. Any link the page
 * tries to open is stopped and offered in a two-option share sheet instead. Picking an option
 * fetches share copy in the background, then on the UI thread either shares the link through
 * ShareUtil, logs out on code 4000, or shows a toast.
 */
package com.pribenor.weshopandroid.product.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class LeaseH5Fragment : BaseSupportFragment() {

    /**
     * Read from the arguments on first access, so the fragment must be created through newInstance
     * with the same "productDetail" key.
     */
    val productDetail: ProductDetailInfo by lazy {
        arguments!!.getSerializable("productDetail") as ProductDetailInfo
    }

    companion object {
        /**
         * The "url" and "productDetail" keys written here must match the keys read in
         * onActivityCreated and productDetail.
         */
        fun newInstance(url: String, info: ProductDetailInfo): LeaseH5Fragment {
            val fragment = LeaseH5Fragment()
            val bundle = Bundle()
            bundle.putString("url", url)
            bundle.putSerializable("productDetail", info)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.product_fragment_lease_h5
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            activity!!.onBackPressed()
        }
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText(productDetail.name)
        val settings = view!!.findViewById<WebView>(R.id.web_view).settings
        settings.javaScriptEnabled = true
        view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
            // Every link navigation inside the page opens the share sheet for that URL
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                shareProduct(url!!)
                // Returning true keeps the WebView on the current page, so a tapped link opens the
                // share sheet and is not loaded.
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start shows the loading indicator, and the matching onPageFinished
                // hides it.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        view!!.findViewById<WebView>(R.id.web_view).loadUrl(arguments!!.getString("url"))
    }

    private fun shareProduct(shareUrl: String) {
        // The two share items are passed in this order, and the chosen one comes back as a type in
        // the callback below.
        val dialog = ShareBottomSheet(context!!, arrayListOf(ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share),
                ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share)), false)
        dialog.setCallBack(object : ShareBottomSheet.ShareCallBack {
            override fun callback(type: Int) {
                // WX_SESSION_TYPE maps to 0 and any other type maps to 1, and this value is passed
                // on as the share type.
                if (type == ShareBottomSheet.WX_SESSION_TYPE) {
                    shareWx(0,shareUrl)
                } else {
                    shareWx(1,shareUrl)

                }
            }
        })
        dialog.show()
    }

    private fun shareWx(type: Int, shareUrl:String) {
        doAsync {
            // Runs off the main thread inside doAsync, and the product's type chooses which copy
            // is returned.
            val result = CommonRepo.getShareCopywriting(1, productDetail.productType)
            // Switches back to the UI thread before reading context or showing toasts.
            uiThreadExt {
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The same response is parsed twice: first as BaseVo to check the code, then
                    // as ShareBean to get the share fields.
                    val result = gson.fromJson(it.data, BaseVo::class.java)
                    if (result.code == 200) {
                        val shareResult = gson.fromJson(it.data, ShareBean::class.java)
                        // Uses the product's small image unless bsImage is non-empty; for example,
                        // an empty bsImage shares smallImgUrl.
                        var shareImage = productDetail.smallImgUrl
                        if (shareResult.data.bsImage.isNotEmpty()) {
                            shareImage = shareResult.data.bsImage
                        }
                        ShareUtil.getInstance().shareWxWebPage(context!!, type, shareUrl,
                                shareResult.data.bsTitle, shareResult.data.bsContent, shareImage, ShareUtil.getInstance().SHARE_PRODUCT)
                    } else if (result.code == 4000) {
                        // Code 4000 calls "logout" on module_im first, then on module_login.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(result))
                    }
                }
                result.err {
                    // A null error body is replaced with an empty string before ErrorVo is built.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))

                }
            }
        }
    }
}
