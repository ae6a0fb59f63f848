/*
 * Shows a toolbar with a back button and four tabs bound to a view pager, then fetches application
 * counts and appends them to the tab titles. The fetch runs off the main thread and its result is
 * applied on the UI thread. A loading indicator covers the request, and any failure is shown as a
 * toast.
 */
package com.pribenor.weshopandroid.fragment.shop.businessinfo

import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.TabLayoutUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ApplyCardTotalBean
import com.pribenor.weshoplib.repository.ApplyCardRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import kotlinx.android.synthetic.main.fragment_apply_card.*
import org.jetbrains.anko.doAsync

class ApplyCardFragment : BaseSupportFragment(){

    companion object {
        fun newInstance(): ApplyCardFragment = ApplyCardFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_apply_card

    /**
     * All setup happens here, after the views from getLayoutId exist, so the synthetic view
     * references can be used.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (toolbar as CustomToolBar).setBackListener(View.OnClickListener { activity!!.onBackPressed() })

        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())

        tab_layout.setupWithViewPager(view_pager)

        // These titles assume tabs exist at indices 0 to 3 after setupWithViewPager; the !! throws
        // if any of them is missing.
        tab_layout.getTabAt(0)!!.text = "推荐"
        tab_layout.getTabAt(1)!!.text = "审核中"
        tab_layout.getTabAt(2)!!.text = "成功"
        tab_layout.getTabAt(3)!!.text = "驳回"

        TabLayoutUtil.setIndicator(tab_layout, 20, 15)
        showLoading()
        // The repository call runs in the background and all view work is moved back with
        // uiThreadExt, because views may only be touched on the UI thread.
        doAsync {
            val response = ApplyCardRepo.instance.getApplyCardTotal()
            uiThreadExt {
                // Loading is dismissed before either branch runs, so the indicator closes whether
                // the request succeeds or fails.
                dismissLoading()
                response.success {
                    var applyCardTotalBean =
                        GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory()
                        ).create().fromJson(data,ApplyCardTotalBean::class.java)
                    // Counts are shown only for code 200; for example, allCount 12 makes the first
                    // title 推荐(12).
                    if(applyCardTotalBean.code==200){
                        val allCount: Int = applyCardTotalBean.data.allCount
                        val checkingCount: Int = applyCardTotalBean.data.checkingCount
                        val successCount: Int = applyCardTotalBean.data.successCount
                        val failedCount: Int = applyCardTotalBean.data.failedCount
                        tab_layout.getTabAt(0)!!.text = "推荐($allCount)"
                        tab_layout.getTabAt(1)!!.text = "审核中($checkingCount)"
                        tab_layout.getTabAt(2)!!.text = "成功($successCount)"
                        tab_layout.getTabAt(3)!!.text = "驳回($failedCount)"
                    }else{
                        toast(ErrorCodeUtil.getErrorMessage(applyCardTotalBean))
                    }
                }
                response.err {
                    // A null response body becomes an empty string before it goes into ErrorVo for
                    // the error message.
                    var errorVo = ErrorVo(responseCode,data?:"")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }

    }

}
