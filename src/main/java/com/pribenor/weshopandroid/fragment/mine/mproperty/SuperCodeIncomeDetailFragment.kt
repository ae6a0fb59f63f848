/*
 * Shows the user's super code income records a page at a time, with each month's total on its
 * header. reqIncomeList loads page curPage on a background thread. On page 1 it fetches the month
 * sums first, so showMonths fills monthIncome before updateView reads it. updateView stamps each
 * loaded record with its month, its year, the current month and that month's income, then hands
 * the whole accumulated list to the adapter. Loading more raises curPage; pull to refresh resets
 * to page 1 and clears the list.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.Response
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.IncomeDetailAdapter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.SuperCodeIncomeBean
import com.pribenor.weshoplib.model.SuperCodeIncomeRecords
import com.pribenor.weshoplib.model.SuperCodeMonthIncomeBean
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_super_code_income_detail.*
import org.jetbrains.anko.doAsync
import java.util.Calendar

/**
 * 超级码收益明细: the super code income records, 20 a page, grouped by month; each month's header
 * shows that month's income (yearMonth "yyyyMM" of getSumByYearMonth).
 */
class SuperCodeIncomeDetailFragment : BaseSupportFragment() {
    /**
     * Page numbers start at 1; maxPage is recomputed from the total of each successful response.
     */
    private var curPage = 1
    private var maxPage = 1
    /**
     * Holds all records loaded so far across pages. Each page is appended, and only refresh clears
     * it.
     */
    private val dataList = ArrayList<SuperCodeIncomeRecords>()
    /** Each month's income by "yyyyMM", loaded with the first page. */
    private val monthIncome = HashMap<String, Float>()

    private val adapter by lazy {
        IncomeDetailAdapter(UIEventInterface { _, _ -> }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // The page is raised before the request, which reads curPage when it starts.
                curPage++
                reqIncomeList()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_super_code_income_detail

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener { activity!!.onBackPressed() }
        toolbar.setTitleText("超级码收益明细")
        recycler_view.layoutManager = LinearLayoutManager(context)
        adapter.autoLoadMore(true)
        recycler_view.adapter = adapter
        layout_swipe_refresh.setOnRefreshListener {
            curPage = 1
            dataList.clear()
            reqIncomeList()
        }
        showLoading()
        reqIncomeList()
    }

    private fun reqIncomeList() {
        // Captured before going async, so the background work uses the page that was asked for
        // even if curPage changes in the meantime.
        val page = curPage
        doAsync {
            // the months' sums come with the first page
            val months = if (page == 1) PropertyRepo.getSuperCodeEveryMonthIncome() else null
            val records = PropertyRepo.getSuperCodeIncomeDetailList(page, 20)
            uiThreadExt {
                dismissLoading()
                // Uses ?. because the view may already be destroyed when the response arrives.
                layout_swipe_refresh?.isRefreshing = false
                months?.let { showMonths(it) }
                records.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    when (vo.code) {
                        200 -> {
                            val data = gson.fromJson(it.data, SuperCodeIncomeBean::class.java).data
                            // Rounds the page count up: a total of 41 gives 40 / 20 + 1 = 3 pages,
                            // and a total of 0 gives 1, because -1 / 20 is 0 in integer division.
                            maxPage = (data.total - 1) / 20 + 1
                            dataList.addAll(data.records)
                            updateView()
                        }
                        4000 -> {
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        }
                        else -> toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                records.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    private fun showMonths(response: Response) {
        response.success {
            val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                .fromJson(it.data, SuperCodeMonthIncomeBean::class.java)
            if (bean.code == 200) {
                monthIncome.clear()
                // A later first page replaces the whole map; a month missing from the response
                // gets 0 in updateView.
                bean.data?.forEach { month -> monthIncome[month.yearMonth] = month.profit }
            }
        }
    }

    private fun updateView() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0, hence the + 1 here and for each record.
        val curMonth = calendar.get(Calendar.MONTH) + 1
        val curYear = calendar.get(Calendar.YEAR)
        dataList.forEach {
            calendar.timeInMillis = it.createDate
            it.month = calendar.get(Calendar.MONTH) + 1
            it.year = calendar.get(Calendar.YEAR)
            it.curMonth = curMonth
            it.curYear = curYear
            // The key is the year followed by the month padded to two digits, so month 3 ends in
            // "03". This matches the yearMonth keys stored by showMonths.
            it.monthIncome = monthIncome["%d%02d".format(it.year, it.month)] ?: 0f
        }
        // More pages remain while curPage is below maxPage; with 3 pages, the footer stops loading
        // after page 3.
        adapter.update(dataList, curPage < maxPage)
    }
}
