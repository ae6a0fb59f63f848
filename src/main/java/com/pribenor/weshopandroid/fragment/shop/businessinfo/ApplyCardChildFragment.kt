/*
 * Shows a paged list of card-application records for one product, loading 20 records per
 * background request and handing the growing list to an adapter whose load-more callback asks for
 * the next page. Pull-to-refresh and a pick in the filter popup both set curPage back to 1 and
 * reload with the current status, where -1 means all. The popup is built only once its data
 * exists: the first tap on the filter label fetches per-status counts, builds four entries and the
 * popup, then shows it, and later taps just toggle it. reqApplyCardRecord reads curPage and
 * dataLists, so callers set those and status before calling it.
 */
package com.pribenor.weshopandroid.fragment.shop.businessinfo

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.ApplyCardRecordAdapter
import com.pribenor.weshopandroid.view.dialog.ApplyCardFilterWindow
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ApplyCardRecord
import com.pribenor.weshoplib.model.ApplyCardRecordBean
import com.pribenor.weshoplib.model.ApplyCardTotalBean
import com.pribenor.weshoplib.repository.ApplyCardRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.TimeUtil
import kotlinx.android.synthetic.main.fragment_apply_card_child.*
import org.jetbrains.anko.doAsync

class ApplyCardChildFragment : BaseSupportFragment() {
    /**
     * 筛选弹窗
     */
    private var filterDialog: ApplyCardFilterWindow? = null
    /**
     * 筛选弹窗是否显示
     */
    private var isShowFilterWindow: Boolean = false

    private var curPage = 1//当前页码
    private var status = -1//申请卡类型  -1:全部
    /**
     * Holds every page loaded so far in order; it is cleared whenever a request starts with
     * curPage at 1.
     */
    private val dataLists = arrayListOf<ApplyCardRecord>()
    /**
     * Stays empty until the count request succeeds, and the filter tap uses that emptiness to
     * choose between fetching counts and showing the popup.
     */
    private val filterTitleList = arrayListOf<ApplyCardFilterData>()

    val adapter by lazy {
        ApplyCardRecordAdapter(UIEventInterface { _, _ ->

        }, BaseRvFooterAdapter.LoadMore {
            // The page number goes up before the request, so reqApplyCardRecord asks for the next
            // page and appends its records.
            curPage++
            this@ApplyCardChildFragment.reqApplyCardRecord(this@ApplyCardChildFragment.status)
        })
    }


    companion object {
        /**
         * The three argument keys must match the ones initView reads, since initView unwraps
         * arguments with !! and needs them present.
         */
        fun newInstance(productImg: String, productName: String, recordNum: Int): ApplyCardChildFragment {
            val fragment = ApplyCardChildFragment()
            val bundle = Bundle()
            bundle.putString("productImg", productImg)
            bundle.putString("productName", productName)
            bundle.putInt("recordNum", recordNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // activity!! throws if the fragment is no longer attached when back is pressed.
        toolbar.setBackListener { activity!!.onBackPressed() }

        initView()
        initRecyclerView()
        reqApplyCardRecord(status)

        // Toggles the popup on isShowFilterWindow; when it is hidden and no counts are loaded yet,
        // a tap fetches them and reqApplyCardNum shows the popup when they arrive.
        tv_filter.setOnClickListener {
            if (this@ApplyCardChildFragment.isShowFilterWindow) {
                //如果显示 则隐藏
                this@ApplyCardChildFragment.dismissFilterPopWindow()
            } else {
                //如果不显示
                if (this@ApplyCardChildFragment.filterTitleList.isEmpty()) {
                    //为空 则重新获取数据
                    reqApplyCardNum()

                } else {
                    //不为空 直接显示
                    this@ApplyCardChildFragment.showFilterPopWindow()
                }
            }
        }
    }

    /**
     * 隐藏筛选弹窗
     */
    private fun dismissFilterPopWindow() {
        isShowFilterWindow = false
        filterDialog?.dismiss()

        val drawable = resources.getDrawable(R.mipmap.ic_triangle_bottom_theme)
        // setCompoundDrawables draws a drawable at its bounds, so they are set to its intrinsic
        // size first or the arrow would have no size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        this@ApplyCardChildFragment.tv_filter.setCompoundDrawables(null, null, drawable, null)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_apply_card_child
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter.autoLoadMore(true)
        recycler_view.adapter = adapter

        layout_swipe_refresh.setOnRefreshListener {
            // Clears the list and restarts at page 1 with the current status filter;
            // reqApplyCardRecord clears again because curPage is 1.
            dataLists.clear()
            curPage = 1
            reqApplyCardRecord(status)
        }
    }

    private fun initView() {
        GlideUtil.loadImage(context!!, arguments!!.getString("productImg"), iv_brand_img)
        tv_name.text = arguments!!.getString("productName")
        tv_record_num.text = arguments!!.getInt("recordNum").toString()
    }

    /**
     * Example: with curPage 2 the earlier 20 records stay and page 2's records are added after
     * them.
     */
    private fun reqApplyCardRecord(status: Int) {
        // A first page replaces the list; later pages are appended to it.
        if (curPage == 1) dataLists.clear()
        doAsync {
            // The call runs on the doAsync worker thread; the page size of 20 here has to match
            // the 20 in the has-more check below.
            val request = ApplyCardRepo.instance.getApplyCardRecord(status, curPage, 20)

            uiThreadExt {
                // By the time the response comes back the view may be gone, so the synthetic
                // reference is null-checked before the spinner is stopped.
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                }
                request.success { response ->
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    // Parses response.data into ApplyCardRecordBean with a Gson instance that has
                    // NullStringToEmptyAdapterFactory registered.
                    val data = gson.fromJson(response.data, ApplyCardRecordBean::class.java)
                    if (data.code == 200) {
                        dataLists.addAll(data.data.records)

                        // Every record in the list is formatted again, including those from
                        // earlier pages, not only the new ones.
                        for (record in dataLists) {
                            record.timeStr = TimeUtil.getTimeYearAndMonthDay(record.createTime)
                        }
                        // The second argument tells the adapter whether more pages exist, with
                        // total read as a record count and 20 per page. With total 45, pages 1 and
                        // 2 allow load-more (20 and 40 < 45) and page 3 ends it.
                        adapter.update(dataLists, curPage * 20 < data.data.total)
                    } else {
                        // A reply that parses but has a code other than 200 leaves the list
                        // unchanged and shows a toast instead.
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                request.err {
                    // Network failures are wrapped in an ErrorVo with the response code and the
                    // body, or an empty string when the body is null.
                    val error = ErrorVo(it.responseCode, it.data
                            ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(error))
                }
            }
        }
    }

    /**
     * 显示筛选弹窗
     */
    private fun showFilterPopWindow() {
        // The flag is set to true here and set back to false only in dismissFilterPopWindow, which
        // the popup's dismiss listener also calls.
        isShowFilterWindow = true
        // filterDialog is null until the count request succeeds, so before that these calls do
        // nothing.
        filterDialog?.updateView(filterTitleList)
        filterDialog?.showAsDropDown(tv_filter)


        val drawable = resources.getDrawable(R.mipmap.ic_triangle_top_theme)
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        this@ApplyCardChildFragment.tv_filter.setCompoundDrawables(null, null, drawable, null)

    }


    /**
     * One entry in the filter popup; status is the value passed to reqApplyCardRecord when the
     * entry is picked.
     */
    data class ApplyCardFilterData(var title: String,//标题
                                   var status: Int = -1,//标签状态
                                   var isSelected: Boolean//是否被选中
    )

    private fun reqApplyCardNum() {
        doAsync {
            val request = ApplyCardRepo.instance.getApplyCardTotal()
            uiThreadExt {
                this@ApplyCardChildFragment.dismissLoading()

                request.success { response ->
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    val data = gson.fromJson(response.data, ApplyCardTotalBean::class.java)
                    if (data.code == 200) {
                        // The first entry uses status -1 and starts selected, matching the
                        // fragment's default status; the other three use 1, 2 and 3.
                        filterTitleList.add(ApplyCardFilterData("全部(${data.data.allCount})", -1, true))
                        filterTitleList.add(ApplyCardFilterData("审核中(${data.data.checkingCount})", 1, false))
                        filterTitleList.add(ApplyCardFilterData("成功(${data.data.successCount})", 2, false))
                        filterTitleList.add(ApplyCardFilterData("驳回(${data.data.failedCount})", 3, false))

                        // Picking a status selects the entry with that status and clears all
                        // others; the matching entry sets the fragment's status, sets curPage to 1
                        // and reloads, so the old list is replaced. If no entry matches, no reload
                        // happens.
                        filterDialog = ApplyCardFilterWindow(this@ApplyCardChildFragment.context!!, ApplyCardFilterWindow.Callback { status ->
                            for (filterData in this@ApplyCardChildFragment.filterTitleList) {
                                if (filterData.status == status) {
                                    filterData.isSelected = true
                                    this@ApplyCardChildFragment.status = status
                                    this@ApplyCardChildFragment.curPage = 1
                                    reqApplyCardRecord(status)
                                } else {
                                    filterData.isSelected = false
                                }
                            }
                        })

                        // Closing the popup any other way still runs dismissFilterPopWindow, which
                        // resets the flag and the arrow icon.
                        this@ApplyCardChildFragment.filterDialog?.setOnDismissListener {
                            dismissFilterPopWindow()
                        }

                        // After a failed count request the list stays empty, so the next tap tries
                        // the fetch again.
                        this@ApplyCardChildFragment.showFilterPopWindow()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }

                request.err {
                    val error = ErrorVo(it.responseCode, it.data
                            ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(error))
                }
            }
        }
    }
}
