/*
 * Chooses which fragment becomes the root of fl_container from the launching intent's extras. The
 * confirm-order branch builds ConfirmOrdersFragment either from a cart list or from one product
 * with its chosen options. Any other type shows MyOrderDetailFragment when an order number is
 * given, or MyOrderFragment when it is not. In each branch a fragment is loaded only when
 * findFragment returns null for that class, so one that is already present is not added a second
 * time.
 */
package com.pribenor.weshopandroid.order.activity

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.fragment.MyOrderDetailFragment
import com.pribenor.weshopandroid.order.fragment.MyOrderFragment
import com.pribenor.weshopandroid.order.fragment.confirm_order.ConfirmOrdersFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.ProductDetailInfo

class MyOrderActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.order_activity_my_order)
        SysStatusBarUtil.setDarkBar(this)
        SoftKeyBoardUtil.assistActivity(this)
        // A missing extra falls back to TYPE_LOAD_MY_ORDER_FRAGMENT, so only the value 1 opens the
        // confirm screen and every other value takes the order branch.
        val loadFragmentType = intent.getIntExtra("loadFragmentType", TYPE_LOAD_MY_ORDER_FRAGMENT)
        if (loadFragmentType == TYPE_LOAD_CONFIRM_ORDER_FRAGMENT) {
            val mFragment = findFragment(ConfirmOrdersFragment::class.java)
            if (mFragment == null) {
                // The presence of productDetail decides the case: with it, a single product is
                // bought directly; without it, the items come from the cart.
                val productDetailData = intent.getSerializableExtra("productDetail")
                if (productDetailData == null) {
                    // Confirming several items taken from the shopping cart
                    val orderData = intent.getSerializableExtra("product_list") as ArrayList<MyShopingCartData>
                    loadRootFragment(R.id.fl_container, ConfirmOrdersFragment.getInstance(orderData))
                } else {
                    val attrName = intent.getStringExtra("attrName")
                    val npName = intent.getStringExtra("npName")
                    val attrId = intent.getStringExtra("attrId")
                    val npId = intent.getStringExtra("npId")
                    // Without a buyNum extra the quantity is 1.
                    val buyNum = intent.getIntExtra("buyNum", 1)
                    // Without a salePrice extra, the product's own salePrice is used.
                    val salePrice = intent.getFloatExtra("salePrice", (productDetailData as ProductDetailInfo).salePrice)
                    loadRootFragment(R.id.fl_container, ConfirmOrdersFragment.getInstance(productDetailData, attrId, npId, attrName, npName, buyNum, salePrice))
                }
            }
        } else {
            val orderNo = intent.getStringExtra("orderNo")
            // A null or empty orderNo both lead to the list.
            if (!orderNo.isNullOrEmpty()) {
                val mFragment = findFragment(MyOrderDetailFragment::class.java)
                if (null == mFragment) {
                    loadRootFragment(R.id.fl_container, MyOrderDetailFragment.getInstance(orderNo))
                }
            } else {
                val mFragment = findFragment(MyOrderFragment::class.java)
                if (mFragment == null) {
                    loadRootFragment(R.id.fl_container, MyOrderFragment())
                }
            }
        }

    }

    companion object {
        /**
         * These are the values callers pass as loadFragmentType; the private setter keeps other
         * classes from changing them.
         */
        var TYPE_LOAD_CONFIRM_ORDER_FRAGMENT = 1
            private set
        var TYPE_LOAD_MY_ORDER_FRAGMENT = 2
            private set
    }
}
