/*
 * Builds a four-page order screen: a ViewPager holds one OrderListFragment per tab, and the
 * TabLayout is bound to it, titled and styled in onLazyInitView. The toolbar back button is wired
 * earlier, in onActivityCreated, and passes the press to the host activity. Every view lookup goes
 * through requireView(), so both callbacks need the fragment's view to exist.
 */
package com.pribenor.weshopandroid.order.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.fragment.BaseSupportFragment

class MyOrderFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int = R.layout.order_fragment_my_order

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            _mActivity.onBackPressed()
        }
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
        requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())

        // The page order sets the tab order: index 0 uses the default status of -1, and indexes 1
        // to 3 match the three TYPE_ constants, which the titles below follow.
        val list = arrayListOf<Fragment>().apply {
            add(OrderListFragment.getInstance())
            add(OrderListFragment.getInstance(OrderListFragment.TYPE_WAITING_PAY))
            add(OrderListFragment.getInstance(OrderListFragment.TYPE_WAITING_DELIVERY))
            add(OrderListFragment.getInstance(OrderListFragment.TYPE_ALREADY_DELIVERY))
        }

        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = MyPagerAdapter(childFragmentManager, list)
        // setupWithViewPager builds the tabs from the adapter, so the titles are set after it;
        // each getTabAt(n)!! relies on the four pages in list.
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.text = "全部"
        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.text = "待付款"
        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.text = "待发货"
        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(3)!!.text = "已发货"

        TabLayoutHelper.Builder(requireView().findViewById<TabLayout>(R.id.tab_layout))
                .setIndicatorDrawable(R.drawable.bg_tab_theme)
                .setNormalTextColor(R.color.color_gray_666666)
                .setSelectedTextColor(R.color.color_gray_333333)
                .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
                .setSelectedBold(true)
                .build()
    }
}
