/*
 * Shows the integral balance passed in through the arguments and hosts three IntegralListFragment
 * pages in a ViewPager linked to a TabLayout. It also keeps a selected year and month, starting at
 * the current month and shown as a year-month string. Picking a month in the dialog updates that
 * state and asks every page to refresh. Create it through getInstance so the arguments exist,
 * since onActivityCreated reads them and fills the page list before attaching the adapter.
 */
package com.pribenor.weshopandroid.fragment.mine.mScore

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.DatePicker

import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.prirovia.common.widget.dialog.YearMonthDatePickerDialog
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.NoCachePagerAdapter
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import kotlinx.android.synthetic.main.fragment_my_scroe_constraint.*

import java.util.Calendar

class MyIntegralFragment : BaseSupportFragment() {
    /**
     * Holds a 1-based month (1–12), unlike Calendar.MONTH.
     */
    var curMonth = 0
    var curYear = 0
    /**
     * The year followed by a two-digit month, so month 3 is written as "03".
     */
    var curDate = ""
    val fragments = ArrayList<Fragment>()
    /**
     * Lazy, so the adapter is built on first use in onActivityCreated. It shares the fragments
     * list, so pages must be added before the adapter is assigned.
     */
    val viewPagerAdapter: NoCachePagerAdapter by lazy { NoCachePagerAdapter(childFragmentManager, fragments) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_scroe_constraint
    }

    companion object {
        /**
         * onActivityCreated reads "integral" with !!, so a fragment made without this factory
         * crashes there.
         */
        fun getInstance(integral: Int): MyIntegralFragment {
            val myCardRecordFragment = MyIntegralFragment()
            val bundle = Bundle()
            bundle.putInt("integral", integral)
            myCardRecordFragment.arguments = bundle
            return myCardRecordFragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener(View.OnClickListener {
            activity!!.onBackPressed()
        })
        val integral = arguments!!.getInt("integral")
        tv_integral.text = integral.toString()

        initYearAndMonth()
        // Page order must match the tab titles set below; the type is the records' integral_type
        // (1 earned, 2 spent), 0 for all.
        fragments.add(IntegralListFragment.getInstance(0))
        fragments.add(IntegralListFragment.getInstance(1))
        fragments.add(IntegralListFragment.getInstance(2))

        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())
        tab_layout.addTab(tab_layout.newTab())


        view_pager.adapter = viewPagerAdapter
        // A limit of 2 with three pages keeps every page alive, so the month-change loop reaches
        // all of them.
        view_pager.offscreenPageLimit = 2
        tab_layout.setupWithViewPager(view_pager)
        // Titles are set after setupWithViewPager because that call rebuilds the tabs from the
        // adapter.
        tab_layout.getTabAt(0)!!.setText("全部")
        tab_layout.getTabAt(1)!!.setText("收入")
        tab_layout.getTabAt(2)!!.setText("支出")

        TabLayoutHelper.Builder(tab_layout)
            .setIndicatorDrawable(R.drawable.bg_tab_theme)
            .setNormalTextColor(R.color.color_gray_666666)
            .setSelectedTextColor(R.color.color_gray_333333)
            .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
            .setTabItemWith(SizeUtil.dip2px(context!!,96f))
            .setTextSize(17f)
            .build()
    }

    /**
     * 初始化月份和年份
     */
    private fun initYearAndMonth() {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is 0-based, so +1 gives 1–12.
        curMonth = calendar.get(Calendar.MONTH) + 1
        curYear = calendar.get(Calendar.YEAR)
        // Pads single-digit months: month 7 gives the year plus "07", month 11 gives the year plus
        // "11", always six characters.
        if (curMonth < 10) {
            curDate = "$curYear" + "0" + curMonth
        } else {
            curDate = "$curYear" + curMonth
        }
        tv_month_select.text = curDate

        tv_month_select.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                YearMonthDatePickerDialog.getInstance(curYear, curMonth, 0, object : YearMonthDatePickerDialog.OnDateSetListener {
                    override fun onDateSet(startDatePicker: DatePicker, startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int) {
                        curYear = startYear
                        // The picker reports a 0-based month, like DatePicker, so +1 restores the
                        // 1-based convention.
                        curMonth = startMonthOfYear + 1
                        if (curMonth < 10) {
                            curDate = "$curYear" + "0" + curMonth
                        } else {
                            curDate = "$curYear" + curMonth
                        }
                        tv_month_select.text = curDate

                        // The cast holds because only IntegralListFragment instances are added to
                        // the fragments list.
                        fragments.forEach { fragment ->
                            run {
                                (fragment as IntegralListFragment).updateList()
                            }
                        }
                    }
                }).show(childFragmentManager, YearMonthDatePickerDialog::class.java.name)
            }
        })
    }
}
