/*
 * Lets the user pick products for a counter. It seeds a shared SelectProductsState from the "list"
 * argument, then loads product categories in the background. It builds one SelectListFragment page
 * per category, plus a leading recommended page, and shows them in a TabLayout and ViewPager.
 * Every page gets the same state object, so picks made on any tab add up in state.selectedList,
 * and each page's callback refreshes the "n/4" counter. Confirming returns that state as the
 * fragment result.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.selectProducts

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.state.SelectProductsState
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.SelectProductTypeInfo
import com.pribenor.weshoplib.model.SlectProductTypeListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import org.jetbrains.anko.doAsync

class SelectProductsFragment : BaseSupportFragment() {
    /**
     * One instance is handed to every page and sent back on confirm, so pages change it in place.
     */
    val state: SelectProductsState = SelectProductsState()
    /**
     * Works only when arguments were set by newInstance; a missing bundle or key makes this throw
     * on first access.
     */
    val preList by lazy {
        arguments!!.getSerializable("list") as ArrayList<SelectProductsState.MySelectedCounterInfo>
    }
    internal val categoryList: ArrayList<SelectProductTypeInfo> = ArrayList()
    internal val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_products
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            activity!!.onBackPressed()
        })
        // With an empty preselection the counter keeps whatever text the layout gives it.
        if (!preList.isEmpty()) {
            state.selectedList.addAll(preList)
            view!!.findViewById<TextView>(R.id.tv_selected_num).text = "${state.selectedList.size}/4"
        }
        reqProductCategories()

        view!!.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // Two or more picks are needed; for example, with 1 picked only the toast appears.
            if (state.selectedList.isNotEmpty() && state.selectedList.size >= 2) {
                val bundle = Bundle()
                bundle.putSerializable("selectProducts", state)
                setFragmentResult(Activity.RESULT_OK, bundle)
                activity!!.onBackPressed()
            } else {
                toast("请选择2~4个产品作为专柜")
            }
        }

    }

    private fun reqProductCategories() {
        // The repository call runs off the main thread, and uiThreadExt moves the view updates
        // back onto it.
        doAsync {
            val response = ProductRepo.getProductCategories(true)
            uiThreadExt {
                response.success {
                    // The body is parsed again with Gson into SlectProductTypeListBean; this local
                    // response shadows the outer one.
                    val response = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(this.data, SlectProductTypeListBean::class.java)
                    // This is the status inside the parsed body, checked after the transport call
                    // has already succeeded.
                    if (response.code == 200) {
                        if (response.data.isNotEmpty()) {
                            view!!.findViewById<TabLayout>(R.id.tab_layout).visibility = View.VISIBLE
                            view!!.findViewById<ViewPager>(R.id.view_pager).visibility = View.VISIBLE
                            view!!.findViewById<View>(R.id.empty_ui).visibility = View.GONE
                            // Clearing first keeps repeat loads from appending to the lists.
                            categoryList.clear()
                            fragments.clear()
                            // the "recommended" tab always comes first
                            categoryList.add(SelectProductTypeInfo(-1, "推荐"))
                            categoryList.addAll(response.data)
                            initTabAndViewPager()
                        } else {
                            view!!.findViewById<TabLayout>(R.id.tab_layout).visibility = View.GONE
                            view!!.findViewById<ViewPager>(R.id.view_pager).visibility = View.GONE
                            view!!.findViewById<View>(R.id.empty_ui).visibility = View.VISIBLE
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(response))
                    }
                }
                // Transport failure: a null body becomes "" before the error message is built.
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }

        }

    }

    /**
     * Takes categoryList and fragments as filled in the same order, so page i matches category i.
     */
    internal fun initTabAndViewPager() {
        for (category in categoryList) {
            view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id.tab_layout).newTab())
            // The category id selects what the page lists; the recommended entry uses -1.
            fragments.add(SelectListFragment.getInstance(category.categoryId, state, object : SelectListFragment.SelectProductCallback {
                override fun callback(data: MyAgentDataInfo) {
                    // The counter is read from the shared state rather than from data; for
                    // example, 3 picks show "3/4".
                    view!!.findViewById<TextView>(R.id.tv_selected_num).text = "${state.selectedList.size}/4"
                }
            }))
        }
        view!!.findViewById<ViewPager>(R.id.view_pager).adapter = MyPagerAdapter(childFragmentManager, fragments)
        // setupWithViewPager replaces the tabs with ones built from the adapter, so the titles are
        // set after this call.
        view!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(view!!.findViewById(R.id.view_pager))
        for ((index, category) in categoryList.withIndex()) {
            // Titles are matched by index; 3 server categories give 4 tabs, with tab 0 titled
            // "推荐".
            view!!.findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.text = category.categoryName
        }
        // Styling is applied last, once the final tabs exist.
        TabLayoutHelper.Builder(view!!.findViewById(R.id.tab_layout))
                .setIndicatorDrawable(R.drawable.bg_tab_theme)
                .setNormalTextColor(R.color.color_gray_666666)
                .setSelectedTextColor(R.color.color_gray_333333)
                .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
                .setSelectedBold(true)
                .build()
    }

    companion object {
        /**
         * The list is stored under "list", which is the key preList reads it from.
         */
        fun newInstance(list: ArrayList<SelectProductsState.MySelectedCounterInfo>): SelectProductsFragment {
            val instance = SelectProductsFragment()
            val bundle = Bundle()
            bundle.putSerializable("list", list)
            instance.arguments = bundle
            return instance
        }
    }
}
