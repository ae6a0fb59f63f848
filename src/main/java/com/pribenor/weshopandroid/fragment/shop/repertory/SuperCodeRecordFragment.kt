/*
 * Shows a paged list of the records that OrderRepo.superCodePurchaseRecord returns for one
 * product, in a RecyclerView whose footer asks for the next page. getInstance stores the product
 * id in the arguments. Each request fetches 20 records for curPage off the main thread, then
 * parses the JSON on the UI thread, appends to dataList and hands the whole list to the adapter.
 * The footer raises curPage before each further request, so pages load in order.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.SuperCodeRecordHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.SuperCodeRecordBean
import com.pribenor.weshoplib.model.SuperCodeRecordInfo
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call

import org.jetbrains.anko.doAsync

class SuperCodeRecordFragment : BaseSupportFragment() {
    private var curPage = 1
    /**
     * Read once on first use; throws if the fragment was built without arguments, so create it
     * through getInstance.
     */
    private val productId: Int by lazy { arguments!!.getInt("productId") }

    override fun getLayoutId(): Int {
        return R.layout.fragment_super_code_record
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener { activity!!.onBackPressed() })
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context!!)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = object : BaseRvFooterAdapter(null, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                curPage++
                reqSuperCodeRecord()
            }
        }) {
            override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return SuperCodeRecordHolder.create(parent!!, this)
            }
        }
        // Drops records kept from an earlier view so the first response starts the list fresh.
        dataList.clear()
        reqSuperCodeRecord()
    }

    /**
     * Holds every page received so far; the adapter is always given this whole list, not just the
     * new page.
     */
    private val dataList = ArrayList<SuperCodeRecordInfo>()

    private fun reqSuperCodeRecord() {
        showLoading()
        doAsync {
            val response = OrderRepo.getInstance().superCodePurchaseRecord(curPage, 20, productId)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // Parsed first as BaseVo only to read the code; the full bean is parsed only
                    // when the code is 200.
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val bean = gson.fromJson(it.data, SuperCodeRecordBean::class.java)
                        // The more flag is curPage * 20 < total: with total 45, page 2 gives 40 <
                        // 45 (more), page 3 gives 60 < 45 (no more).
                        dataList.addAll(bean.data.records)
                        (view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseRvFooterAdapter).update(dataList, curPage * 20 < bean.data.total)
                    } else if (vo.code == 4000) {
                        // Code 4000 asks both the im and login modules to log out by name, with no
                        // toast.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    // A null body becomes an empty string before building the ErrorVo.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }

        }
    }

    companion object {
        fun getInstance(productId: Int): SuperCodeRecordFragment {
            val fragment = SuperCodeRecordFragment()
            val bundle = Bundle()
            bundle.putInt("productId", productId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
