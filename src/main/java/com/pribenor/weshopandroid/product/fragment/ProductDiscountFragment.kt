/*
 * Fills the product header from its arguments, loads the reward policy on lazy init and keeps it
 * in policy. toShare checks the typed offer against that policy. A positive offer is saved through
 * saveDiscount, and SharePosterFragment then opens at the sale price minus the offer; otherwise
 * the poster opens straight away at the full sale price. Both requests parse the reply as BaseVo
 * first and treat code 4000 as a lost login.
 */
package com.pribenor.weshopandroid.product.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductPolicy
import com.pribenor.weshoplib.model.ProductPolicyBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.TimeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync
import java.text.DecimalFormat

/**
 * Selling a product the agent has signed: its reward policy and, while the product's offer
 * activity runs, a discount ("达人优惠") the agent gives buyers out of that reward, at most the
 * reward. "去分享" saves the discount and opens the product's poster at the lowered price.
 */
class ProductDiscountFragment : BaseSupportFragment() {
    /**
     * Null until the policy request succeeds, and toShare does nothing while it is null.
     */
    private var policy: ProductPolicy? = null

    override fun getLayoutId() = R.layout.product_fragment_discount

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("立即销售")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        GlideUtil.loadImage(context!!, args.getString(SMALL_IMG_URL), view.findViewById<ImageView>(R.id.iv_product_img))
        view.findViewById<TextView>(R.id.tv_product_name).text = args.getString(PRO_NAME)
        view.findViewById<TextView>(R.id.tv_sale_price).text = "¥" + DecimalFormat("0.00").format(args.getFloat(SALE_PRICE))
        view.findViewById<TextView>(R.id.tv_to_share).setOnClickListener { toShare() }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The request is made from the lazy-init hook, after onViewCreated has already filled the
        // header.
        reqProductPolicy()
    }

    private fun reqProductPolicy() {
        showLoading()
        doAsync {
            val response = ProductRepo.getProductPolicy(arguments!!.getInt(PRO_ID))
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // Parsed as BaseVo first only to read the code; the full ProductPolicyBean is
                    // parsed from the same text when the code is 200.
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        showPolicy(gson.fromJson(it.data, ProductPolicyBean::class.java).data)
                    } else if (vo.code == 4000) {
                        // Code 4000 logs out of both the im and the login modules through call,
                        // and nothing is shown here.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    private fun showPolicy(data: ProductPolicy) {
        policy = data
        val view = view!!
        view.findViewById<TextView>(R.id.tv_policy).text = data.policyTitle
        // no activity running: the product is shared at its own price
        view.findViewById<View>(R.id.ll_discount).visibility = if (data.activity.isValid) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_activity_time).text = "活动截止：" + TimeUtil.getTimeYearAndMonthDay(data.activity.endTime)
        // The hint shows the reward as the upper limit: a policy of 5 reads 最多可优惠5.00元.
        view.findViewById<EditText>(R.id.edit_sales_offer).hint = "最多可优惠" + DecimalFormat("0.00").format(data.policy) + "元"
    }

    private fun toShare() {
        val data = policy ?: return
        val text = view!!.findViewById<EditText>(R.id.edit_sales_offer).text.toString().trim()
        // Outside an activity, any typed value is ignored. Inside one, empty or non-numeric text
        // counts as 0.
        val offer = if (data.activity.isValid) text.toFloatOrNull() ?: 0f else 0f
        // With a policy of 5, typing 6 is refused here. Typing 3 is saved and then shared at the
        // sale price less 3, and 0 or a negative value is shared at the full price without saving.
        if (offer > data.policy) {
            toast("优惠金额不能超过" + DecimalFormat("0.00").format(data.policy) + "元")
        } else if (offer > 0f) {
            saveDiscount(offer)
        } else {
            toPoster(0f)
        }
    }

    private fun saveDiscount(offer: Float) {
        showLoading()
        doAsync {
            // The offer is sent as text with two decimals, so 3 goes as "3.00".
            val response = ProductRepo.getProductDiscount(arguments!!.getInt(PRO_ID), DecimalFormat("0.00").format(offer))
            uiThreadExt {
                dismissLoading()
                response.success {
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                            .fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        // The poster opens only after the server accepts the discount; any other
                        // code or a failure stays on this page with a toast.
                        toPoster(offer)
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    private fun toPoster(offer: Float) {
        val args = arguments!!
        // The poster gets the lowered sale price and the original price: a sale price of 99 with
        // an offer of 3 becomes 96. The !! on the strings needs arguments made by newInstance.
        start(SharePosterFragment.getInstance(args.getInt(PRO_ID), args.getString(PRO_NAME)!!,
                args.getFloat(SALE_PRICE) - offer, args.getFloat(PRICE), args.getString(SMALL_IMG_URL)!!))
    }

    companion object {
        private const val PRO_ID = "proId"
        private const val PRO_NAME = "proName"
        private const val SALE_PRICE = "salePrice"
        private const val PRICE = "price"
        private const val SMALL_IMG_URL = "smallImgUrl"

        /**
         * Both public overloads go through this one, so every instance carries all five keys that
         * onViewCreated, the requests and toPoster read.
         */
        private fun newInstance(proId: Int, proName: String, salePrice: Float, price: Float, smallImgUrl: String) =
                ProductDiscountFragment().apply {
                    arguments = Bundle().apply {
                        putInt(PRO_ID, proId)
                        putString(PRO_NAME, proName)
                        putFloat(SALE_PRICE, salePrice)
                        putFloat(PRICE, price)
                        putString(SMALL_IMG_URL, smallImgUrl)
                    }
                }

        /** From the product page. */
        fun newInstance(info: ProductDetailInfo) =
                newInstance(info.id, info.name, info.salePrice, info.price, info.smallImgUrl)

        /** From the agent's product list. */
        fun newInstance(info: MyAgentDataInfo) =
                newInstance(info.proId, info.proName, info.salePrice, info.price, info.smallImgUrl)
    }
}
