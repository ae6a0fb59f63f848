/*
 * Shows one brand's header (image, name and signed salesman count) above two pages: a salesman
 * contact list and a performance ranking. The brand arrives only through the arguments that
 * getInstance sets, and brandInfo reads it lazily on first use. onActivityCreated then passes
 * brandInfo.supplierId to both pages and to the search screen opened from the toolbar.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.os.Bundle
import android.support.v4.app.Fragment

import com.prirovia.common.utils.TabLayoutUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentBrandInfo
import com.pribenor.weshoplib.util.GlideUtil

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_my_salesman.*

/**
 * @Description:品牌
 */
class MySalesmanRootFragment : BaseSupportFragment() {
    // Resolved on first access, so the fragment must be built through getInstance; without a
    // "brandInfo" argument the !! or the cast throws at that point.
    private val brandInfo: MyAgentBrandInfo by lazy {
        arguments!!.getSerializable("brandInfo") as MyAgentBrandInfo
    }

    companion object {
        fun getInstance(brandInfo: MyAgentBrandInfo): MySalesmanRootFragment {
            val fragment = MySalesmanRootFragment()
            val bundle = Bundle()
            bundle.putSerializable("brandInfo", brandInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_salesman
    }

    // The synthetic view references are used here, once the layout from getLayoutId has been
    // inflated.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener {
            activity!!.onBackPressed()
        }
        toolbar.setRightText("搜索")
        toolbar.setRightOptionListener {
            start(SearchSalesmanFragment.getInstance(brandInfo.supplierId))
        }
        val icon = brandInfo.icon
        GlideUtil.loadImage(context!!, icon, iv_brand_img)
        tv_brand_name.text = brandInfo.name
        tv_salesman_num.text = brandInfo.signNum.toString()
        // The order of this list decides the page index, and the titles set on tabs 0 and 1 below
        // rely on it: contact page first, ranking second.
        val listFragment: ArrayList<Fragment> = arrayListOf()
        listFragment.add(MySalesmanChildFragment.getInstance(brandInfo.supplierId))//联系销售员
        listFragment.add(MySalesmanRankingListFragment.getInstance(brandInfo.supplierId))//业绩排行
        val pagerAdapter = MyPagerAdapter(childFragmentManager, listFragment)
        view_pager.adapter = pagerAdapter
        //将TabLayout和Viewpager关联起来。
        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())
        // setupWithViewPager builds the tabs from the pager adapter, so the tab titles are
        // assigned after this call.
        tab_layout.setupWithViewPager(view_pager)
        //设置TabLayout标签的显示方式
        tab_layout.getTabAt(0)!!.text = "联系销售员"
        tab_layout.getTabAt(1)!!.text = "业绩排行"
        TabLayoutUtil.setIndicator(tab_layout,30,20)
    }
}
