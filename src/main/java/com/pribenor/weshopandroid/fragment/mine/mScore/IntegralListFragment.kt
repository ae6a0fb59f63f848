/*
 * Shows one type of integral records as a list loaded 20 rows per page, with pull-to-refresh,
 * footer load-more and an empty view. Shared state is curPage plus dataList: the refresh paths
 * reset both and request page 1, while load-more raises curPage and appends. Each request runs off
 * the main thread with the parent's curDate, then parses and updates views on the UI thread,
 * handing the whole accumulated list to the adapter. The parent must be a MyIntegralFragment, and
 * arguments must hold "type", as getInstance sets.
 */
package com.pribenor.weshopandroid.fragment.mine.mScore

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.IntegralDetailHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.IntegralBean
import com.pribenor.weshoplib.model.IntegralInfo
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class IntegralListFragment : BaseSupportFragment() {

    /**
     * One-based page index sent with each request and multiplied by 20 to count rows fetched so
     * far.
     */
    internal var curPage = 1
    /**
     * Read lazily from arguments; this throws if the fragment was built without getInstance's
     * bundle.
     */
    internal val type: Int by lazy {
        arguments!!.getInt("type")
    }
    /**
     * Holds every row loaded since the last reset; every success passes all of it to the adapter.
     */
    internal val dataList = ArrayList<IntegralInfo>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_score_list

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        LogUtil.e("fragmentName","${this.toString()}")

        val manager = LinearLayoutManager(context!!)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        adapter.autoLoadMore(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Resetting here keeps a second call of onActivityCreated from appending duplicates to
        // rows already held.
        dataList.clear()
        curPage = 1
        reqMyIntegralList()
        view!!.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)
                .setOnRefreshListener {
                    dataList.clear()
                    curPage = 1
                    reqMyIntegralList()
                }


    }

    internal fun reqMyIntegralList() {

        doAsync {
            // The cast throws if the parent is not a MyIntegralFragment; the page size 20 must
            // match the 20 in the more-pages check below.
            val myIntegralList = PropertyRepo.getMyIntegralList(type, curPage, 20,
                    ((parentFragment as MyIntegralFragment).curDate))
            uiThreadExt {
                // The spinner is stopped before either outcome is handled, so it ends on success
                // and on error alike.
                view!!.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing = false
                myIntegralList.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    // The body is parsed twice: first as BaseVo to read code, then as IntegralBean
                    // only when code is 200.
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val bean = gson.fromJson(data, IntegralBean::class.java)
                        // Rows append, e.g. curPage 2 with total 45 gives 40 < 45, so load-more
                        // stays on; page 3 gives 60 ≥ 45 and turns it off.
                        dataList.addAll(bean.data.list)
                        // Emptiness is judged on the accumulated list, so an empty later page
                        // keeps earlier rows visible.
                        when (dataList.isEmpty()) {
                            true -> view!!.findViewById<LinearLayout>(R.id.empty_ui).visibility = View.VISIBLE
                            else -> {
                                view!!.findViewById<RecyclerView>(R.id.recycler_view).visibility = View.VISIBLE
                                view!!.findViewById<LinearLayout>(R.id.empty_ui).visibility = View.GONE
                            }

                        }
                        // second argument: whether more pages remain to be loaded
                        (view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseRvFooterAdapter).update(dataList, curPage * 20 < bean.data.total)
                    } else if(vo.code == 4000 ){
                        // On code 4000 the IM and login modules are told to log out, and no toast
                        // is shown.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    }else {

                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                myIntegralList.err {
                    // A null body becomes "" before the response code and body are turned into a
                    // message.
                    val vo = ErrorVo(responseCode, data.orEmpty())
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }

    }

    val adapter: BaseRvFooterAdapter by lazy {
        object : BaseRvFooterAdapter(null, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // The page is advanced before the request, so its rows append after those already
                // loaded.
                curPage++
                reqMyIntegralList()
            }

        }) {
            override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return IntegralDetailHolder.create(parent!!, this)
            }
        }
    }


    /**
     * Same reset as pull-to-refresh; the cleared list reaches the adapter only when page 1
     * arrives.
     */
    fun updateList() {
        curPage = 1
        dataList.clear()
        reqMyIntegralList()
    }

    companion object {
        fun getInstance(type: Int): IntegralListFragment {
            val fragment = IntegralListFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
