/*
 * Shows a paged list of income records for the income type passed in, with a filter panel for
 * sub-type, year-month and keyword; for type 0, tapping a record loads its order detail and opens
 * a detail screen. Setup reads the argument, sets the current year-month, wires the list and click
 * handlers, then makes the first request. reqIncomeList calls PropertyRepo on a background thread,
 * then on the UI thread parses the JSON, appends to dataList and hands it to updateView. curPage,
 * type, curDate and the keyword are shared state read by every request; refresh and confirm reset
 * the page to 1 and clear the list first, while load-more only advances the page.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.DatePicker
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.dialog.YearMonthDatePickerDialog
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.IncomeDetailAdapter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.IncomeDetailInfo
import com.pribenor.weshoplib.model.IncomeListBean
import com.pribenor.weshoplib.model.OrderDetailBean
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_income_detail.*
import org.jetbrains.anko.doAsync
import java.util.Calendar

class IncomeDetailFragment : BaseSupportFragment() {




    companion object {
        /**
         * Stores incomeType in the arguments under "incomeType", defaulting to -1;
         * onActivityCreated reads it back with arguments!!, so the fragment must be built here or
         * given arguments some other way.
         */
        fun getInstance(incomeType: Int = -1): IncomeDetailFragment {
            val fragmnet = IncomeDetailFragment()
            val bundle = Bundle()
            bundle.putInt("incomeType", incomeType)
            fragmnet.arguments = bundle
            return fragmnet
        }
    }

    /**
     * One-based month (1 to 12), set from the calendar or the date picker.
     */
    var curMonth = 0
    var curYear = 0
    private var isShowFilter = false
    /**
     * Accumulates every loaded page; only refresh and confirm clear it.
     */
    val dataList = ArrayList<IncomeDetailInfo>()
    private var curPage = 1
    /**
     * Last page number, derived from the server total at 20 items per page.
     */
    private var maxPage = 1
    /**
     * Year followed by a two-digit month, sent as the date filter and shown in tv_date.
     */
    private var curDate = ""
    /**
     * 0 enables opening order details on tap; 1 hides the filter button.
     */
    private var incomeType = -1

    /**
     * Sub-type chosen in the filter panel; -1 means none selected and is sent unchanged.
     */
    private var type = -1


    override fun getLayoutId(): Int {
        return R.layout.fragment_income_detail
    }

    /**
     * Item taps act only when incomeType is 0. Load-more increments curPage before requesting, so
     * results are appended to dataList rather than replacing it.
     */
    val adapter: IncomeDetailAdapter by lazy {
        IncomeDetailAdapter(object : UIEventInterface {
            override fun event(item: Any?, position: Int) {
                if (incomeType == 0) {
                    val item = item as IncomeDetailInfo
                    reqOrderDetail(item.transactionId)
                }
            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                curPage++
                reqIncomeList()
            }
        })
    }

    /**
     * Code 200 opens IncomeOrderDetailFragment with the parsed data; code 500037 shows a message
     * that this order's details cannot be viewed; other codes show the mapped error. Transport
     * failures build an ErrorVo, using an empty string when the body is null.
     */
    private fun reqOrderDetail(id: String) {
        doAsync {
            val result = PropertyRepo.getOrderDetail(id)
            uiThreadExt {
                result.success {
                    val response = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                        .fromJson(it.data, OrderDetailBean::class.java)
                    if (response.code == 200) {
                        start(IncomeOrderDetailFragment.getInstance(response.data))
                    } else if (response.code == 500037) {
                        toast("该订单不能查看详情")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(response))
                    }
                }
                result.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the fragment was created without arguments.
        incomeType = arguments!!.getInt("incomeType")

        SysStatusBarUtil.setDarkBar(activity)
        toolbar.setBackListener { activity!!.onBackPressed() }
        if (incomeType == 1) {
            tv_filter.visibility = View.GONE
        }

        // Must run before initRecyclerView, because its first request reads curDate.
        initCurYearAndCurMonth()
        initRecyclerView()
        initOnclick()
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter.autoLoadMore(true)
        recycler_view.adapter = adapter
        // Pull-to-refresh restarts from page 1 with an empty list, keeping the current filters.
        layout_swipe_refresh.setOnRefreshListener {
            curPage = 1
            dataList.clear()
            reqIncomeList()
        }
        reqIncomeList()
    }

    private fun initOnclick() {
        tv_filter.setOnClickListener {
            // dismissFilterUI also clears this flag, so closing the panel from view_bottom or
            // confirm keeps the next toggle in step.
            isShowFilter = !isShowFilter
            if (isShowFilter) {
                showFilterUI()
            } else {
                dismissFilterUI()
            }
        }
        view_bottom.setOnClickListener {
            dismissFilterUI()
        }
        tv_goods_income.setOnClickListener {
            showIncomeTypeSelectStatus(0)
        }
        tv_shen_ka_income.setOnClickListener {
            showIncomeTypeSelectStatus(1)
        }
        ll_filter_container.setOnClickListener {
            // consumes clicks on the filter panel
        }

        tv_date.setOnClickListener {
            YearMonthDatePickerDialog
                .getInstance(curYear, curMonth, 0, object : YearMonthDatePickerDialog.OnDateSetListener {
                    // The picker's month is zero-based, hence the +1. Picking a date only updates
                    // curDate and the label; the list reloads only on confirm.
                    override fun onDateSet(startDatePicker: DatePicker, startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int) {
                        curYear = startYear
                        curMonth = startMonthOfYear + 1
                        if (curMonth < 10) {
                            curDate = curYear.toString() + "0" + (curMonth)
                        } else {
                            curDate = curYear.toString() + (curMonth)
                        }
                        tv_date.text = curDate
                    }
                })
                .show(childFragmentManager, YearMonthDatePickerDialog::class.java.name)
        }
        tv_reset.setOnClickListener {
            // Clears the sub-type, the date and the keyword without reloading; confirm applies
            // them.
            showIncomeTypeSelectStatus(-1)
            initCurYearAndCurMonth()
            edit_keyword.setText("")
        }
        tv_confirm.setOnClickListener {
            curPage = 1
            dataList.clear()
            reqIncomeList()
            dismissFilterUI()
        }
    }

    /**
     * Resets both chips to gray, then highlights the chosen one; -1 or any other value leaves both
     * gray.
     */
    private fun showIncomeTypeSelectStatus(type: Int) {
        this.type = type
        tv_goods_income.setBackgroundResource(R.drawable.bg_gray_radius_15)
        tv_shen_ka_income.setBackgroundResource(R.drawable.bg_gray_radius_15)
        when (type) {
            0 -> {
                tv_goods_income.setBackgroundResource(R.drawable.bg_theme_radius_15)
            }
            1 -> {
                tv_shen_ka_income.setBackgroundResource(R.drawable.bg_theme_radius_15)
            }
        }
    }

    private fun initCurYearAndCurMonth() {
        val calendar = Calendar.getInstance()
        curMonth = calendar.get(Calendar.MONTH) + 1
        curYear = calendar.get(Calendar.YEAR)
        // Zero-pads the month: 3 becomes "03", while 11 stays "11".
        if (curMonth < 10) {
            curDate = curYear.toString() + "0" + (curMonth)
        } else {
            curDate = curYear.toString() + (curMonth)
        }
        tv_date.text = curDate
    }

    private fun reqIncomeList() {
        showLoading()
        // Read on the UI thread before the background block, since views must not be touched from
        // the worker thread.
        val keyword = edit_keyword.text.toString()
        doAsync {
            val result = PropertyRepo.getIncomeList(curPage, type, incomeType, curDate, keyword)
            uiThreadExt {
                dismissLoading()
                dismissNetworkStateUI()
                // Guards against the view being gone when the response arrives.
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                }
                result.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                    // Parsed first as BaseVo just to check the code; the full IncomeListBean is
                    // parsed only on 200.
                    val baseResult = gson.fromJson(it.data, BaseVo::class.java)
                    if (baseResult.code == 200) {
                        val response = gson.fromJson(it.data, IncomeListBean::class.java)
                        // Integer division: total 41 gives 40/20+1 = 3, total 40 gives 2, and
                        // total 0 gives -1/20+1 = 1 because division truncates toward zero.
                        maxPage = (response.data.total - 1) / 20 + 1
                        dataList.addAll(response.data.list)
                        updateView(dataList)
                    } else if (baseResult.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseResult))
                    }
                }
                result.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    private fun updateView(list: List<IncomeDetailInfo>) {
        val calendar = Calendar.getInstance()
        list.forEach {
            // createDate is in milliseconds; each item gets its own year and month plus the
            // current filter year and month. This loop covers all of dataList, so earlier pages
            // are restamped on every load.
            calendar.timeInMillis = it.createDate
            it.month = calendar.get(Calendar.MONTH) + 1
            it.year = calendar.get(Calendar.YEAR)
            it.curMonth = curMonth
            it.curYear = curYear
        }
        // The flag enables loading more, e.g. page 2 of 3 gives true and page 3 of 3 gives false.
        adapter.update(dataList, curPage < maxPage)
    }

    private fun showFilterUI() {
        ll_filter_container.visibility = View.VISIBLE
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
        // its intrinsic minimum size.
        val drawable = resources.getDrawable(R.mipmap.ic_triangle_top_theme)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv_filter.setCompoundDrawables(null, null, drawable, null)
    }

    private fun dismissFilterUI() {
        // Reset here so the next tap on tv_filter opens the panel again.
        isShowFilter = false
        ll_filter_container.visibility = View.GONE
        val drawable = resources.getDrawable(R.mipmap.ic_triangle_bottom_theme)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tv_filter.setCompoundDrawables(null, null, drawable, null)
    }
}
