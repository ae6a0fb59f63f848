/*
 * Shows a store's stock list for one category or for all products, with swipe-to-refresh. The
 * first rows come from the MyRepertoryData passed in the arguments: a categoryId of -1 shows every
 * product, and any other value keeps only the products whose categoryId matches. A refresh clears
 * dataList, fetches from ProductRepo on a background thread, and parses the JSON back on the UI
 * thread. Taps on a row reach handleTypeEvent through the adapter's UIEventInterface, and that
 * method opens a child page through the parent RepertoryRootFragment.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.RepertoryInfoHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyRepertoryBean
import com.pribenor.weshoplib.model.MyRepertoryData
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_repertory_info_list.*
import org.jetbrains.anko.doAsync

/**
 * 门店端库存列表
 */
class RepertoryInfoListFragment : BaseSupportFragment() {

    /**
     * Every row event goes to handleTypeEvent, and arg2 is ignored. Each holder is built with this
     * adapter, which is how a row can report a tap back here.
     */
    val adapter = object : BaseRvFooterAdapterImpl(object : UIEventInterface {
        override fun event(`object`: Any?, arg2: Int) {
            handleTypeEvent(`object`)
        }
    }) {
        override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return RepertoryInfoHolder.create(parent!!, this)
        }
    }
    /**
     * Read lazily from the arguments set by getInstance, so the fragment must be built through
     * getInstance or arguments!! throws.
     */
    private val categoryId by lazy {
        arguments!!.getInt("categoryId")
    }
    private val repertoryData by lazy {
        arguments!!.getSerializable("repertoryData") as MyRepertoryData
    }
    /**
     * Holds the filtered or fetched rows and is shared by initRecyclerView and reqList. With
     * categoryId -1, the first rows go to the adapter straight from repertoryData, so this list
     * stays empty until a refresh.
     */
    val dataList: ArrayList<MyAgentDataInfo> = arrayListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_repertory_info_list
    }

    companion object {
        /**
         * The default of -1 selects the show-everything branch in initRecyclerView.
         */
        fun getInstance(categoryId: Int = -1, data: MyRepertoryData): RepertoryInfoListFragment {
            val fragment = RepertoryInfoListFragment()
            val mBundle = Bundle()
            mBundle.putInt("categoryId", categoryId)
            mBundle.putSerializable("repertoryData", data)
            fragment.arguments = mBundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()

    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context!!)
        recycler_view.adapter = adapter
        layout_swipe_refresh.setOnRefreshListener(OnRefreshListener { reqList(categoryId!!) })
        // For example, categoryId 3 with products in categories 3, 3 and 5 leaves two rows in
        // dataList.
        if (-1 == categoryId!!) {
            if (repertoryData.products.isEmpty()) {
                empty_ui.visibility = View.VISIBLE
            } else {
                empty_ui.visibility = View.GONE
                adapter.update(repertoryData.products)
            }
        } else {
            //单独访问全部，或者哪个分类

            for (info in repertoryData.products!!) {
                if (categoryId == info.categoryId) {
                    dataList.add(info)
                }
            }
            adapter.update(dataList)
        }
    }

    fun refreshRecyclerView() {
        reqList(categoryId!!)
    }

    private fun reqList(categoryId: Int) {
        // The list is cleared before the request starts, and rows come back only on a success with
        // code 200.
        dataList.clear()
        doAsync {
            val result = ProductRepo.getMyRepertoryInfo(categoryId!!)
            uiThreadExt {
                // The synthetic view lookup can return null if the view is gone before the request
                // returns.
                if (null != layout_swipe_refresh) {
                    layout_swipe_refresh.isRefreshing = false
                }
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The body is parsed twice: first as BaseVo to read the code, then as
                    // MyRepertoryBean for the rows.
                    val baseVo = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val bean = gson.fromJson<MyRepertoryBean>(it.data, MyRepertoryBean::class.java)
                        // bean.data and its products must be non-null here, or the !! throws on
                        // the UI thread.
                        dataList.addAll(bean.data!!.products!!)
                        // Both branches update the adapter, and only the visibility of the empty
                        // view differs.
                        if (dataList.isEmpty()) {
                            empty_ui.visibility = View.VISIBLE
                            adapter.update(dataList)
                        } else {
                            empty_ui.visibility = View.GONE
                            adapter.update(dataList)
                        }
                    } else if (baseVo.code == 4000) {
                        // Code 4000 logs the user out of the IM module first and then the login
                        // module, through modular calls by name.
                        call(Tool.getContext(), "module_im", "logout")
                        call(Tool.getContext(), "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                result.err {
                    // A null error body is passed to ErrorVo as an empty string.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    private fun handleTypeEvent(`object`: Any?) {
        // The event object must be a Msg whose obj1 is a MyAgentDataInfo, or these casts throw
        // ClassCastException.
        val msg = `object` as Msg
        val info = msg.obj1 as MyAgentDataInfo

        // A stock purchase event opens stock purchase and a super code event the super code page.
        // Both use request code 1 and require the parent to be RepertoryRootFragment.
        when (msg.what) {
        //进货
            RepertoryInfoHolder.TYPE_EVENT_STOCK_PURCHASE -> {
                (parentFragment as RepertoryRootFragment)
                        .startForResult(StockPurchaseFragment.getInstance(info!!.proId, info!!.superiorId, info!!.salePrice, info!!.storeNum), 1)
            }

        //超级码
            RepertoryInfoHolder.TYPE_EVENT_SUPER_CODE -> {
                (parentFragment as RepertoryRootFragment)
                        .startForResult(SuperCodeFragment.getInstance(info!!), 1)
            }
        }
    }
}
