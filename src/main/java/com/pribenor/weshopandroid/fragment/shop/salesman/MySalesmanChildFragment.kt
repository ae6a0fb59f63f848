/*
 * Shows one supplier's salesmen as a paged list that grows as the user scrolls. The supplier id
 * comes from the fragment arguments set by getInstance. Each page is fetched on a background
 * thread, then parsed and shown on the UI thread. Rows are added to dataList and passed to the
 * adapter together with a flag saying whether more pages remain. The adapter's row events either
 * open a chat screen or push a detail fragment onto the parent root fragment.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.salesman.MySaleMansAdapter
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MySaleManBean
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.fragment_my_salemans.*
import me.yokeyword.fragmentation.ISupportFragment
import org.jetbrains.anko.doAsync

class MySalesmanChildFragment : BaseSupportFragment() {
    /**
     * Read lazily from the arguments, so the fragment must be built through getInstance; without
     * arguments the !! throws on first use.
     */
    private val supplierId by lazy {
        arguments!!.getInt("supplierId")
    }

    var curPage = 1
    /**
     * The first successful page response sets this before it is read, so the starting value is
     * never used to decide paging.
     */
    var maxPage = 2
    /**
     * Kept as a field so the rows survive view recreation and can be shown again without a new
     * request.
     */
    private val dataList = arrayListOf<MySaleManInfo>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        val dataAdapter = MySaleMansAdapter(object : UIEventInterface {
            override fun event(o: Any?, position: Int) {
                // The adapter sends a Msg whose what value selects the action: 1 opens a chat with
                // the salesman and 2 opens the salesman's details.
                val msg = o as Msg
                when (msg.what) {
                //私信
                    1 -> {
                        val info = msg.obj1 as MySaleManInfo
                        val intent = Intent(activity, ChatActivity::class.java)
                        val bundle = Bundle()
                        // The chat screen receives the agent id as a string, not an int.
                        bundle.putString("agentId", info.agentId.toString())
                        bundle.putString("memberName", info.agentNickname)
                        bundle.putString("avatar", info.agentAvatar)
                        bundle.putString("uuid", info.uuid)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                //详情
                    2 -> {
                        val info = msg.obj1 as MySaleManInfo
                        // The cast assumes this fragment sits inside MySalesmanRootFragment, which
                        // owns the navigation stack; any other parent throws a ClassCastException.
                        val fragment: ISupportFragment = SalesmanDetailFragment.getInstance(info)
                        (parentFragment as MySalesmanRootFragment).start(fragment)
                    }
                }
            }

        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // The page number is increased before the request, so the response handler sees
                // the page it asked for.
                ++curPage
                reqMySaleman()
            }
        })
        dataAdapter.autoLoadMore(true)
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = dataAdapter

        // On first creation the list is empty and page 1 is requested; otherwise the rows already
        // held are shown again.
        if (dataList.isEmpty()) {
            reqMySaleman()
        } else {
            dataAdapter.update(dataList)
        }
    }

    private fun reqMySaleman() {

        doAsync {
            // Page size is 10, which matches the divisor used to compute maxPage.
            val response = CommonRepo.getMySalemans(curPage, 10, supplierId, "sales")
            // Views may only be touched on the main thread, so all handling happens inside this
            // block.
            uiThreadExt {
                response.success {
                    val bean: MySaleManBean = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                            .fromJson(it.data, MySaleManBean::class.java)
                    if (bean.code == 200) {
                        response.success {
                            val bean: MySaleManBean = GsonBuilder()
                                    .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                                    .create()
                                    .fromJson(it.data, MySaleManBean::class.java)
                            if (bean.code == 200) {
                                // New rows are appended, so dataList holds every page loaded so
                                // far, in order.
                                dataList.addAll(bean.data.list)
                                if (curPage == 1) {
                                    // Only the first page sets maxPage; for example, a total of 25
                                    // gives (25 + 9) / 10 = 3.
                                    maxPage = (bean.data.total + 9) / 10
                                }
                                // The empty layout appears only when no rows exist across all
                                // loaded pages.
                                if (dataList.isEmpty()) {
                                    ll_my_salesman_is_empty.visibility = View.VISIBLE
                                } else {
                                    // The second argument tells the adapter whether more pages
                                    // remain; with maxPage 3, pages 1 and 2 pass true and page 3
                                    // passes false.
                                    ll_my_salesman_is_empty.visibility = View.GONE
                                    (recycler_view.adapter as MySaleMansAdapter).update(dataList, curPage < maxPage)
                                }
                            } else {
                                toast(ErrorCodeUtil.getErrorMessage(bean))
                            }

                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    // A null error body is replaced with an empty string before the message is
                    // built.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_my_salemans

    companion object {
        /**
         * Stores the supplier id in the arguments bundle, which is where the lazy supplierId reads
         * it from.
         */
        fun getInstance(supplierId: Int): MySalesmanChildFragment {
            val fragment = MySalesmanChildFragment()
            val bundle = Bundle()
            bundle.putInt("supplierId", supplierId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
