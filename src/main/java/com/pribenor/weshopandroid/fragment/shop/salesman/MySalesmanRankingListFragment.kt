/*
 * Shows a paged ranking of salesmen for one chosen month and opens a salesman's detail when a row
 * is tapped. onActivityCreated sets up the list and the month header, then makes the first
 * request. Picking a month resets curPage to 1 before reloading, and load-more raises curPage
 * first. Either way reqRankingList reads trueYear, trueMonth and curPage, and it clears or extends
 * rankList. The fragment expects getInstance to have supplied supplierId and
 * MySalesmanRootFragment to be its parent.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.dialog.PriroviaListPopWindow
import com.prirovia.common.widget.dialog.YearMonthDatePickerDialog
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.chatroom.RankingListAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MySaleManBean
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import java.util.Calendar
import org.jetbrains.anko.doAsync

/**
 *排行榜列表
 */

class MySalesmanRankingListFragment : BaseSupportFragment(){
    override fun getLayoutId(): Int = R.layout.fragment_ranking_list
    /**
     * Month of the requested ranking, 1-based (1 to 12), kept alongside trueYear.
     */
    var trueMonth = 0
    var trueYear = 0
    val monthList = ArrayList<PriroviaListPopWindow.ItemInfo>()
    /**
     * 1-based page number; reqRankingList clears rankList only when this is 1.
     */
    var curPage = 1
    // the rows of the pages loaded so far for the chosen month
    private val rankList = arrayListOf<MySaleManInfo>()
    /**
     * Row taps expect a Msg whose obj1 is a MySaleManInfo, and the detail screen is started
     * through the parent fragment. Load-more advances curPage before requesting, so the response
     * is appended after the rows already shown.
     */
    val adapter: RankingListAdapter by lazy {
        RankingListAdapter(object : UIEventInterface {
            override fun event(data: Any?, what: Int) {
                val msg = data as Msg
                val info = msg.obj1 as MySaleManInfo
                val frg = SalesmanDetailFragment.getInstance(info)
                (parentFragment as  MySalesmanRootFragment).start(frg)

            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                //加载更多
                curPage++
                reqRankingList()
            }
        })
    }
    /**
     * Read lazily from the arguments that getInstance sets; a fragment built any other way throws
     * here on first use.
     */
    private val supplierId: Int by lazy {
        arguments!!.getInt("supplierId")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter.autoLoadMore(true)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        initMonthView()
        reqRankingList()
    }

    private fun initMonthView(){
        val cala = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so April reads 3 and becomes trueMonth 4.
        trueMonth = cala.get(Calendar.MONTH) + 1
        trueYear = cala.get(Calendar.YEAR)
        view!!.findViewById<TextView>(R.id.tv_cur_month).text = "$trueYear" + "年" +trueMonth + "月"
        view!!.findViewById<TextView>(R.id.tv_cur_month).setOnClickListener {
            YearMonthDatePickerDialog
                .getInstance(trueYear, trueMonth - 1, cala.get(Calendar.DATE), object : YearMonthDatePickerDialog.OnDateSetListener {
                    override fun onDateSet(startDatePicker: DatePicker, startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int) {
                        LogUtil.e("date",""+startYear + startMonthOfYear)
                        trueYear = startYear
                        trueMonth = startMonthOfYear + 1
                        view!!.findViewById<TextView>(R.id.tv_cur_month).text = "$trueYear" + "年" +trueMonth + "月"
                        // A new month starts over at page 1 so the old month's rows are cleared
                        // when the response arrives.
                        curPage = 1
                        reqRankingList()
                    }
                })
                .show(childFragmentManager, YearMonthDatePickerDialog::class.java.name)
        }
    }

    /**
     * 请求排行榜数据
     */
    fun reqRankingList(){
        // The month as getMySalemans takes it, YYYY-MM: March 2024 is "2024-03".
        val time = "%d-%02d".format(trueYear, trueMonth)
        // The loading indicator is dismissed before the response is checked, so it closes on the
        // success and error branches alike.
        showLoading()
        doAsync {
            // Requests 10 rows per page for supplierId, with the month passed as monthly.
            val response = CommonRepo.getMySalemans(curPage,10,supplierId,"rank",monthly = time)
            uiThreadExt {
                dismissLoading()
                //返回成功
                response.success {
                    val model = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson<MySaleManBean>(it.data, MySaleManBean::class.java)
                    // A response that arrives still carries its own code, and only 200 updates the
                    // list; any other code shows that model's error message.
                    if (model.code == 200){
                        // The "has more" flag assumes the page size of 10 passed above. With total
                        // 25, (total+9)/10 = 3, so pages 1 and 2 report more and page 3 does not.
                        if (curPage == 1) rankList.clear()
                        rankList.addAll(model.data.list)
                        adapter.update(rankList, curPage < (model.data.total + 9)/10)
                    }else{
                        toast(ErrorCodeUtil.getErrorMessage(model))
                    }
                }
                //返回错误
                response.err {
                    // A missing error body becomes an empty string before it is wrapped in
                    // ErrorVo.
                    val model = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(model))
                }
            }
        }
    }


    /**
     * Fills monthList and puts a dropdown on tv_cur_month. Because setOnClickListener replaces any
     * earlier listener, calling this after initMonthView would swap out the date picker.
     */
    private fun initMonth(){

        monthList.addAll(calculateMonthList(trueMonth,trueYear))
        view!!.findViewById<TextView>(R.id.tv_cur_month).setOnClickListener {
            val pop = PriroviaListPopWindow(context!!,view!!.findViewById<LinearLayout>(R.id.ll_cur_month).width,ViewGroup.LayoutParams.WRAP_CONTENT)
            pop.updateList(monthList,object : PriroviaListPopWindow.Callback{
                override fun callback(data: PriroviaListPopWindow.ItemInfo, pos: Int) {
                    // Only the header text changes here; trueYear, trueMonth and curPage are left
                    // as they are and no request is made.
                    toast("${data.id}:${data.content}")
                    //选择了的月份
                    view!!.findViewById<TextView>(R.id.tv_cur_month).text = data.content
                }
            })
            pop.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.ll_cur_month))
        }

    }

    /**
     * Builds month labels counting back from curMonth. An iteration that brings tempM to 0 adds a
     * second item, wraps tempM to 12 and lowers tempY. Starting from March, the labels run 3, 2,
     * 1, 12, 11 and so on.
     */
    private fun calculateMonthList(curMonth : Int,year : Int) : ArrayList<PriroviaListPopWindow.ItemInfo>{
        val list = ArrayList<PriroviaListPopWindow.ItemInfo>()
        var tempM = curMonth
        var tempY = year
        for (i in 1 .. 11){
            if (tempM > 0){
                //说明还是当前年
                val info = PriroviaListPopWindow.ItemInfo("${tempM}月份",tempY)
                list.add(info)
                tempM--
            }
            if (tempM == 0){
                //说明需要换年了
                tempM += 12
                val info = PriroviaListPopWindow.ItemInfo("${tempM}月份",tempY)
                list.add(info)
                tempM--
                tempY--
            }
        }
        return list
    }
    companion object {
        /**
         * Stores supplierId in the arguments bundle, where the lazy supplierId field reads it
         * back.
         */
        fun getInstance(supplierId : Int): MySalesmanRankingListFragment {
            val fragment = MySalesmanRankingListFragment()
            val args = Bundle()
            args.putInt("supplierId",supplierId)
            fragment.arguments = args
            return fragment
        }
    }
}
