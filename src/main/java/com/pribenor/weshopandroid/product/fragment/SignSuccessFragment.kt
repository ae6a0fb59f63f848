/*
 * Confirms a finished signing, showing the product name and agent from the arguments. Both the
 * toolbar back button and "完成" just call onBackPressed. SignAgreementFragment opens this page with
 * startWithPop, so going back returns to the page below the agreement.
 */
package com.pribenor.weshopandroid.product.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment

/**
 * The page after a product is signed: the product and the agent it was signed under; "完成" goes
 * back. "productId" names the signed product.
 */
class SignSuccessFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.product_fragment_sign_success

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("签约成功")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        // The product name goes inside 「」. The agent line shows agentName, which
        // SignAgreementFragment fills with the agent's nick name.
        view.findViewById<TextView>(R.id.tv_sign_product).text = "恭喜您成功签约「${args.getString(PRODUCT_NAME)}」"
        view.findViewById<TextView>(R.id.tv_sign_agent).text = "您的上级：${args.getString(AGENT_NAME)}"
        view.findViewById<TextView>(R.id.stv_finish).setOnClickListener { _mActivity.onBackPressed() }
    }

    companion object {
        private const val AGENT_NAME = "agentName"
        private const val PRODUCT_NAME = "productName"

        fun getInstance(agentName: String, productName: String, productId: Int): SignSuccessFragment {
            return SignSuccessFragment().apply {
                arguments = Bundle().apply {
                    putString(AGENT_NAME, agentName)
                    putString(PRODUCT_NAME, productName)
                    // productId is kept under a literal key, and this fragment does not read it.
                    putInt("productId", productId)
                }
            }
        }
    }
}
