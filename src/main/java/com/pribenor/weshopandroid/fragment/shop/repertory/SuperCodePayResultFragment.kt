/*
 * Shows the stock count passed to getInstance in the super-code section of the shared pay_result
 * layout. The toolbar arrow, the back key and the finish button all go through backToStock, which
 * closes this page and then the visible page below it.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.prirovia.common.widget.toolbar.CustomToolBar
import me.yokeyword.fragmentation.SupportFragment

/**
 * 进货成功 after an Alipay stock purchase: shows the stock after it. Done (or back) leaves this
 * page and the purchase page under it, handing the purchase's result (OK) to the stock list, which
 * reloads.
 */
class SuperCodePayResultFragment : BaseSupportFragment() {
    companion object {
        /**
         * The count is kept under "stockNum" and read back with arguments!!, so the fragment has
         * to be made here.
         */
        fun getInstance(stockNum: Int): SuperCodePayResultFragment {
            val fragment = SuperCodePayResultFragment()
            val bundle = Bundle()
            bundle.putInt("stockNum", stockNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.pay_result

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val root = view!!
        val toolbar = root.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("进货")
        toolbar.setBackListener { backToStock() }
        // pay_result also holds the goods payment section, so that section is hidden and the
        // super-code one is shown.
        root.findViewById<View>(R.id.ll_goods_pay_result).visibility = View.GONE
        root.findViewById<LinearLayout>(R.id.ll_super_code_pay_result).visibility = View.VISIBLE
        root.findViewById<TextView>(R.id.tv_super_code_status).text = "进货成功"
        root.findViewById<TextView>(R.id.tv_cur_stock_num).text = "当前库存数：${arguments!!.getInt("stockNum")}"
        root.findViewById<View>(R.id.stv_finished).setOnClickListener { backToStock() }
    }

    override fun onBackPressedSupport(): Boolean {
        backToStock()
        // Returning true consumes the key, so the default back handling does not pop a second
        // time.
        return true
    }

    private fun backToStock() {
        // The manager is taken before pop(), while this fragment is still attached. The last
        // visible SupportFragment found in it gets RESULT_OK with an empty bundle and is popped
        // too. If none is found, only this page closes.
        val fragmentManager = requireFragmentManager()
        pop()
        val purchase = fragmentManager.fragments.lastOrNull { it is SupportFragment && !it.isHidden } as SupportFragment?
        purchase?.setFragmentResult(Activity.RESULT_OK, Bundle())
        purchase?.pop()
    }
}
