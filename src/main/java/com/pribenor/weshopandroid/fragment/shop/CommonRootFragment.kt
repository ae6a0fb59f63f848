/*
 * Shows a toolbar and a tab-and-pager screen whose mode comes from the typeUI argument. When the
 * activity is created, the fragment sets the back button and title, then fetches product
 * categories on a background thread. It parses the reply on the UI thread into categoryList, with
 * a fixed entry of id -1 placed first. initTabAndViewPager then builds one child list fragment per
 * category, or only the -1 entry in two modes. categoryList and fragments are cleared and refilled
 * only after a successful reply, before the pager is built.
 */
package com.pribenor.weshopandroid.fragment.shop

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.TabLayoutUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.agentproduct.AgentProductInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.businessinfo.BusinessInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.performance.PerformanceListFragment
import com.pribenor.weshopandroid.fragment.shop.salesman.MyAgentBrandListFragment
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.SelectProductTypeInfo
import com.pribenor.weshoplib.model.SlectProductTypeListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import org.jetbrains.anko.doAsync

class CommonRootFragment : BaseSupportFragment() {
    companion object {
        const val TYPE_SALESMAN = 1
        const val TYPE_BUSINESS_INFO = 2
        const val TYPE_AGENT_PRODUCT_INFO = 3
        const val TYPE_PERFORMANCE = 5
        /**
         * Factory that stores the mode under the "typeUI" key. typeUI reads that key, so a
         * fragment created any other way fails there on null arguments.
         */
        fun getInstance(type: Int): CommonRootFragment {
            val commonRootFragment = CommonRootFragment()
            val bundle = Bundle()
            bundle.putInt("typeUI", type)
            commonRootFragment.arguments = bundle
            return commonRootFragment
        }
    }

    /**
     * Read once on first use. A value other than the four constants reads as given, so no title is
     * set and no pages are created.
     */
    val typeUI: Int by lazy { arguments!!.getInt("typeUI") }
    /**
     * Holds the fixed -1 entry followed by the server categories in server order, and is rebuilt
     * on each successful fetch.
     */
    private val categoryList: ArrayList<SelectProductTypeInfo> = ArrayList()
    /**
     * Child fragments handed to the pager adapter, filled in parallel with categoryList by
     * initTabAndViewPager.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_business_info
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener { activity!!.onBackPressed() }
        // The request runs asynchronously, so initTittle below sets the title before any
        // categories arrive.
        reqProductCategories()
        initTittle()

    }

    private fun initTittle() {
        when (typeUI) {
            TYPE_SALESMAN -> {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("销售员")
            }
            TYPE_BUSINESS_INFO -> {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("业务进度信息")
            }
            TYPE_AGENT_PRODUCT_INFO -> {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("代理产品")
            }
            TYPE_PERFORMANCE -> {
                view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("销售业绩")
            }
        }
    }

    private fun reqProductCategories() {
        showLoading()
        doAsync {
            val response = ProductRepo.getProductCategories()
            // Loading is dismissed before either branch runs, so it closes on success, server
            // error and network failure alike.
            uiThreadExt {
                dismissLoading()
                response success {
                    // The adapter factory turns null strings in the JSON into empty strings before
                    // the bean is built.
                    val selectProductTypeListBean =
                        GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(
                                it.data,
                                SlectProductTypeListBean::class.java
                            )
                    // A transport success can still carry a non-200 code in the body, which is
                    // only shown as a toast and leaves the lists unchanged.
                    if (selectProductTypeListBean.code == 200) {
                        categoryList.clear()
                        fragments.clear()
                        // The id -1 entry is the fixed first tab. With 3 server categories, the
                        // list holds 4 entries and the -1 entry sits at index 0.
                        categoryList.add(SelectProductTypeInfo(-1, "推荐"))
                        categoryList.addAll(selectProductTypeListBean.data)
                        initTabAndViewPager()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(selectProductTypeListBean))
                    }
                }
                // A null body becomes an empty message so ErrorVo always gets a string.
                response err {
                    val errorVo = ErrorVo(
                        it.responseCode,
                        if (it.data == null) "" else it.data!!
                    )
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Must run only after categoryList is filled, since every page and tab label is taken from it.
     */
    private fun initTabAndViewPager() {
        for ((i, info) in categoryList.withIndex()) {
            view!!.findViewById<TabLayout>(R.id.tab_layout)
                .addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab())
            when (typeUI) {
                // In this mode and the business-info mode, only the -1 entry gets a fragment and
                // the tab strip is hidden, so the pager has exactly one page whatever the server
                // returns.
                TYPE_SALESMAN -> {
                    if (info.categoryId == -1) {
                        view!!.findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
                        fragments.add(MyAgentBrandListFragment.getInstance(info.categoryId))
                    }
                }
                TYPE_BUSINESS_INFO -> {
                    if (info.categoryId == -1) {
                        view!!.findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
                        fragments.add(BusinessInfoListFragment.getInstance(info.categoryId))
                    }
                }
                // In this mode and the performance mode, each category gets its own page. Three
                // server categories give four pages.
                TYPE_AGENT_PRODUCT_INFO -> {
                    fragments.add(AgentProductInfoListFragment.getInstance(info.categoryId))
                }

                TYPE_PERFORMANCE -> {
                    fragments.add(PerformanceListFragment.getInstance(info.categoryId))
                }
            }


        }
        view!!.findViewById<ViewPager>(R.id.view_pager).adapter =
            MyPagerAdapter(childFragmentManager, fragments)
        // setupWithViewPager rebuilds the tabs from the adapter's pages, so tab labels are set
        // after this call.
        view!!.findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(view!!.findViewById<ViewPager>(R.id.view_pager))
        // Labels every tab by index. This relies on the page count equalling categoryList's size,
        // which holds only in the modes that add one fragment per category.
        if (typeUI != TYPE_BUSINESS_INFO && typeUI != TYPE_SALESMAN) {
            for ((i, info) in categoryList.withIndex()) {
                view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.text =
                    info.categoryName
            }

        } else {
            // The single-page modes have only tab 0, which is given the same fixed label as the -1
            // entry.
            view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.text =
                "推荐"
        }
        TabLayoutUtil.setTabWidth(view!!.findViewById(R.id.tab_layout), 20, 20)
    }
}
