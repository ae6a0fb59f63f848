/*
 * Shows a signing agreement in a web view and, when the user agrees, sends the sign request and
 * moves on to the success page. The arguments from newInstance carry the agent, product and
 * supplier ids, the agreement URL and the names the success page shows. signAgreement sends the
 * agent and supplier ids off the main thread, then reads the backend's code from the body. Code
 * 200 records an event, sets RESULT_OK and replaces this fragment with SignSuccessFragment; 4000
 * logs out of the im and login modules; any other code, or a failed request, ends in a toast.
 */
package com.pribenor.weshopandroid.product.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import com.tendcloud.tenddata.TCAgent
import org.jetbrains.anko.doAsync

/**
 * Signing a product whose sign type is an agreement: the agreement page ("agreementLink") and
 * "同意协议并签约", which accepts it under the chosen agent. Once signed, the result is RESULT_OK and
 * the sign-success page takes this one's place.
 */
class SignAgreementFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.product_fragment_sign_agreement

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("签约协议")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        val webView = view.findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start raises the loading indicator and the matching finish below
                // clears it, so the overlay covers the agreement while it loads.
                showLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }
        }
        webView.loadUrl(arguments!!.getString(AGREEMENT_LINK))
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener { signAgreement() }
    }

    private fun signAgreement() {
        val args = arguments!!
        // This loading indicator is cleared as the first step of the result block, before either
        // success or failure is handled.
        showLoading()
        doAsync {
            // Both ids are sent as strings, e.g. agent 7 and supplier 3 become "7" and "3".
            val response = CommonRepo.signAgreement(args.getInt(AGENT_ID).toString(), args.getInt(SUPPLIER_ID).toString())
            uiThreadExt {
                dismissLoading()
                // success means the request came back; whether the signing itself worked is
                // decided by the code inside the JSON body.
                response.success {
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                            .fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        TCAgent.onEvent(context, Const.TDEvent.SIGN_SUCCESS)
                        // The result is set before startWithPop, so it is already in place when
                        // this fragment is popped.
                        setFragmentResult(Activity.RESULT_OK, null)
                        // startWithPop puts the success page in place of this one, so Back from
                        // there skips the agreement. The agent nick name becomes the success
                        // page's agentName; both names are read with !!, and newInstance takes
                        // them as non-null strings.
                        startWithPop(SignSuccessFragment.getInstance(args.getString(AGENT_NICK_NAME)!!,
                                args.getString(PRODUCT_NAME)!!, args.getInt(PRODUCT_ID)))
                    } else if (vo.code == 4000) {
                        // Code 4000 signs out of both modules by name through call, and no toast
                        // is shown for it.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    // A null body becomes an empty string, so ErrorVo always gets text.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    companion object {
        private const val AGENT_ID = "agentId"
        private const val PRODUCT_ID = "productId"
        private const val SUPPLIER_ID = "supplierId"
        private const val AGREEMENT_LINK = "agreementLink"
        private const val PRODUCT_NAME = "productName"
        private const val AGENT_NICK_NAME = "agentNickName"

        fun newInstance(agentId: Int, productId: Int, supplierId: Int, agreementLink: String, productName: String,
                        agentNickName: String): SignAgreementFragment {
            return SignAgreementFragment().apply {
                arguments = Bundle().apply {
                    putInt(AGENT_ID, agentId)
                    putInt(PRODUCT_ID, productId)
                    putInt(SUPPLIER_ID, supplierId)
                    putString(AGREEMENT_LINK, agreementLink)
                    putString(PRODUCT_NAME, productName)
                    putString(AGENT_NICK_NAME, agentNickName)
                }
            }
        }
    }
}
