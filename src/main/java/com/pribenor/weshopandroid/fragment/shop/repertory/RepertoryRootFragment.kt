/*
 * Builds the stock screen's tabs from one stock request. reqRepertory fetches the stock on a
 * background thread. On code 200, initTabs makes one page for all stock and one page per category,
 * all sharing the same loaded data, and binds them to the pager and tab layout. The pages are kept
 * in the pages list so that a RESULT_OK fragment result can be passed to each of them.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyRepertoryBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_business_info.*
import org.jetbrains.anko.doAsync

/**
 * 库存: loads the stock once, then shows a tab "全部" and one tab per category, each a
 * RepertoryInfoListFragment over that stock. The pages start the purchase and super code pages
 * through this fragment; when one of them returns OK every page reloads its list.
 */
class RepertoryRootFragment : BaseSupportFragment() {
    /**
     * Holds the pages in tab order, with the all-stock page at index 0. It stays empty until the
     * stock loads, so a result that comes earlier reaches no page.
     */
    private val pages = ArrayList<Fragment>()

    override fun getLayoutId() = R.layout.fragment_business_info

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setTitleText("库存")
        toolbar.setBackListener { activity!!.onBackPressed() }
        reqRepertory()
    }

    private fun reqRepertory() {
        showLoading()
        doAsync {
            val response = ProductRepo.getMyRepertoryInfo()
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    when (vo.code) {
                        // The response is parsed twice: as BaseVo for the code, and as
                        // MyRepertoryBean only when the code is 200.
                        200 -> initTabs(gson.fromJson(it.data, MyRepertoryBean::class.java))
                        4000 -> {
                            call(Tool.getContext(), "module_im", "logout")
                            call(Tool.getContext(), "module_login", "logout")
                        }
                        else -> toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    private fun initTabs(bean: MyRepertoryBean) {
        val titles = arrayListOf("全部")
        // Cleared so that a second call does not add new pages beside the old ones.
        pages.clear()
        // -1 stands for no category filter; each category page gets its own id and the same data.
        pages.add(RepertoryInfoListFragment.getInstance(-1, bean.data))
        bean.data.categorys.forEach {
            titles.add(it.categoryName)
            pages.add(RepertoryInfoListFragment.getInstance(it.categoryId, bean.data))
        }
        // every page is made at once, so that each one reloads on a result
        view_pager.offscreenPageLimit = pages.size
        view_pager.adapter = MyPagerAdapter(childFragmentManager, pages)
        tab_layout.setupWithViewPager(view_pager)
        // setupWithViewPager creates the tabs from the adapter's page count, and they are named
        // here. Titles and pages are built in the same order, so index i names page i.
        titles.forEachIndexed { i, title -> tab_layout.getTabAt(i)!!.text = title }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Each page is cast to RepertoryInfoListFragment, which holds because initTabs adds
            // only those.
            pages.forEach { (it as RepertoryInfoListFragment).refreshRecyclerView() }
        }
    }
}
