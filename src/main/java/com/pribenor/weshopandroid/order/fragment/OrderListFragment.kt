/*
 * Shows a paged order list for one status, taken from the fragment arguments. Requests run off the
 * main thread through OrderRepo, ten records per page. On the UI thread the results are parsed,
 * appended to dataList, and the whole list is handed to MyOrderAdapter. The first load,
 * pull-to-refresh and load-more all share curPage and dataList: the first two clear the list and
 * reset to page 1, while load-more moves to the next page. Tapping an order opens its detail
 * through the parent MyOrderFragment, so this fragment must be hosted there.
 */
package com.pribenor.weshopandroid.order.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.adapter.MyOrderAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.OrderBean
import com.pribenor.weshoplib.model.OrderInfo
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import org.jetbrains.anko.doAsync

class OrderListFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int = R.layout.order_fragment_all_order

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!
    /**
     * This is null when no arguments were set, and callers use orderStatus!!, so instances should
     * come from getInstance.
     */
    private val orderStatus by lazy {
        arguments?.getInt(ORDER_STATUE)
    }

    var curPage = 1

    val adapter by lazy {
        MyOrderAdapter(
                object : UIEventInterface {
                    override fun event(data: Any?, code: Int) {
                        // The click payload must be a Msg whose obj1 is an OrderInfo; either cast
                        // throws on anything else.
                        data as Msg
                        (parentFragment as MyOrderFragment).start(MyOrderDetailFragment.getInstance(data.obj1 as OrderInfo))
                    }
                },
                object : BaseRvFooterAdapter.LoadMore {
                    override fun loadMoreEvent() {
                        // Moves to the next page before requesting it; those results are added to
                        // dataList rather than replacing it.
                        curPage++
                        reqMyOrder(orderStatus!!)
                    }
                })
    }

    val dataList = ArrayList<Any>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        dataList.clear()
        curPage = 1
        reqMyOrder(orderStatus!!)
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        adapter.autoLoadMore(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).setOnRefreshListener {
            dataList.clear()
            curPage = 1
            reqMyOrder(orderStatus!!)
        }
    }

    /**
     *  0-待支付，1-待发货，2-已发货
     */
    private fun reqMyOrder(orderStatus: Int) {
        doAsync {
            val response = OrderRepo.getInstance().getOrderList( orderStatus, curPage, 10)
            uiThreadExt {
                // Stops the refresh spinner for every outcome, before success or error is handled.
                requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)?.let {
                    it.isRefreshing = false
                }
                response.success {
                    val orderBean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson<OrderBean>(it.data, OrderBean::class.java)
                    // Only code 200 counts as success inside the body; any other code shows the
                    // message from ErrorCodeUtil.
                    if (orderBean.code == 200) {
                        dataList.addAll(orderBean.data.records)
                        if (dataList.isEmpty()) {
                            requireView().findViewById<LinearLayout>(R.id.ll_empty_order_list).visibility = View.VISIBLE
                            adapter.update(dataList, false)
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.ll_empty_order_list).visibility = View.GONE
                            // More pages are assumed while total / 10 >= curPage, using integer
                            // division: with a total of 25, page 1 gives 2 >= 1 and page 2 gives 2
                            // >= 2, but page 3 gives 2 >= 3, so load-more stops.
                            adapter.update(dataList, orderBean.data.total / 10 >= curPage)
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(orderBean))
                    }
                }
                // Transport failures show a network message built from the response code and body,
                // with a null body replaced by an empty string.
                response.err { toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: ""))) }
            }
        }
    }

    companion object {
        const val ORDER_STATUE = "orderStatus"

        /**
         * The default of -1 is the status used for the first tab of MyOrderFragment; it is stored
         * under ORDER_STATUE and read back by orderStatus.
         */
        fun getInstance(orderStatus: Int = -1): OrderListFragment {
            return OrderListFragment().apply {
                val bundle = Bundle()
                bundle.putInt(ORDER_STATUE, orderStatus)
                arguments = bundle
            }
        }

        //待支付
        const val TYPE_WAITING_PAY = 0
        //待发货
        const val TYPE_WAITING_DELIVERY = 1
        //已发货
        const val TYPE_ALREADY_DELIVERY = 2
    }


}
