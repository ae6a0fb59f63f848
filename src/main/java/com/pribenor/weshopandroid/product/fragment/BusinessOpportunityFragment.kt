/*
 * Shows a screen with a back-enabled toolbar and a tab strip linked to a ViewPager, with one list
 * page per product type. On first lazy init it fetches the type list off the main thread, parses
 * it with null strings turned into empty ones, and builds the tabs on the UI thread. productList
 * outlives the view, so a re-created view rebuilds its tabs from the stored list without a new
 * request. A 4000 code sends "logout" to the im and login modules and builds no tabs, and a failed
 * request shows a retry view.
 */
package com.pribenor.weshopandroid.product.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ProductTypeInfo
import com.pribenor.weshoplib.model.ProductTypeListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.view.NetworkStateView
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

// 商机页面
class BusinessOpportunityFragment : BaseSupportFragment() {
    /**
     * Filled only by reqProductTypeList and read by showTabLayoutAndViewPage, so its order sets
     * both tab order and page order.
     */
    private val productList = arrayListOf<ProductTypeInfo>()
    override fun getLayoutId() = R.layout.product_f_business_opportunity
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            activity!!.onBackPressed()
        })

        // reqProductTypeList only appends, so requesting again with items present would duplicate
        // every tab.
        if (productList.isEmpty()) {
            reqProductTypeList()
        } else {
            showTabLayoutAndViewPage()
        }
    }

    private fun reqProductTypeList() {
        doAsync {
            val response = ProductRepo.getProductTypeList()
            uiThreadExt {
                dismissNetworkStateUI()
                response.success {
                    val dataListBean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, ProductTypeListBean::class.java)
                    // Any code other than 200 or 4000 still builds the screen, but with only the
                    // fixed first tab.
                    if (dataListBean.code == 200) {
                        // A fixed entry with id 0 goes first, so with three types from the server
                        // there are four tabs and tab 0 is "推荐".
                        productList.add(ProductTypeInfo(0, "推荐", "", 0, 0, ""))
                        productList.addAll(dataListBean.data)
                        showTabLayoutAndViewPage()
                    } else if (dataListBean.code == 4000) {
                        call(this@BusinessOpportunityFragment, "module_im", "logout")
                        call(this@BusinessOpportunityFragment, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(dataListBean))
                        productList.add(ProductTypeInfo(0, "推荐", "", 0, 0, ""))
                        showTabLayoutAndViewPage()
                    }
                }
                response.err {
                    val errorVo = ErrorVo(code = it.responseCode, msg = it.data ?: "")
                    // The retry callback repeats the whole request.
                    showNetworkError(NetworkStateView.Callback { reqProductTypeList() })
                }
            }
        }

    }

    private fun showTabLayoutAndViewPage() {
        val fragmentList = arrayListOf<Fragment>()
        for (productTypeInfo in productList) {
            // Pages and blank tabs are added in the same loop, so index i of each matches
            // productList[i].
            fragmentList.add(ProductListNewFragment.getInstance(productTypeInfo.id))
            view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab())
        }
        view!!.findViewById<ViewPager>(R.id.view_pager).adapter = (MyPagerAdapter(childFragmentManager, fragmentList))

        view!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(view!!.findViewById(R.id.view_pager))
        // Names are set after setupWithViewPager, which rebuilds the tabs from the adapter, so
        // they are not lost.
        for ((index, x) in productList.withIndex()) {
            view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.text = x.name
        }
        // Styling runs last, once every tab exists.
        TabLayoutHelper.Builder(view!!.findViewById<TabLayout>(R.id.tab_layout))
                .setIndicatorDrawable(R.drawable.bg_tab_theme)
                .setNormalTextColor(R.color.color_gray_666666)
                .setSelectedTextColor(R.color.color_gray_333333)
                .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
                .setSelectedBold(true)
                .build()
    }
}
