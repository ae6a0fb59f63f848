/*
 * Shows the account balance and the income breakdown for one chosen month, and links to the income
 * detail and withdrawal screens. curYear and curMonth hold the chosen month, and strDate holds the
 * same month as a year-plus-two-digit-month key. All three start at the current month and change
 * when the month picker is used, and each change calls getMyPropertyInfo. That call fetches the
 * data on a background thread, then reads the response on the UI thread in two Gson passes: first
 * for the status code, then for the full bean. A 200 code goes to showPropertyInfo, and a
 * successful withdrawal reloads the same month.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.dialog.YearMonthDatePickerDialog
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyAssetDetailBean
import com.pribenor.weshoplib.model.MyAssetDetailData
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_mine_property.*
import org.jetbrains.anko.doAsync
import java.text.DecimalFormat
import java.util.Calendar

class MyPropertyFragment : BaseSupportFragment() {


    /**
     * Holds a 1-based month from 1 to 12, one more than the 0-based months used by Calendar and
     * DatePicker.
     */
    private var curYear = 0
    private var curMonth = 0
    private val REQUEST_CODE_WITHDRAW = 100
    /**
     * Keeps the last requested month key so that onFragmentResult reloads that month rather than
     * the current one.
     */
    private var strDate = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine_property
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener { activity!!.onBackPressed() }
        SysStatusBarUtil.setDarkBar(activity)
        val calendar = Calendar.getInstance()
        curYear = calendar.get(Calendar.YEAR)
        curMonth = calendar.get(Calendar.MONTH) + 1
        // "%02d" zero-pads the month, so month 3 becomes "03" and the key is always the year
        // followed by exactly two digits.
        strDate = "%d%02d".format(curYear, curMonth)
        tv_select_month.text = "$curYear" + "年" + curMonth + "月"
        getMyPropertyInfo(strDate)
        tv_select_month.setOnClickListener {
            showDatePickerDialog()
        }

        ll_shop_income_detail.setOnClickListener {
            // The shop and service rows open the same detail screen and differ only in the
            // argument, 0 or 1.
            start(IncomeDetailFragment.getInstance(0))
        }

        ll_service_income_detail.setOnClickListener {
            start(IncomeDetailFragment.getInstance(1))
        }
        ll_super_code_income_detail.setOnClickListener {
            start(SuperCodeIncomeDetailFragment())
        }
    }

    private fun showDatePickerDialog() {
        // The dialog expects a 0-based month, hence curMonth - 1; the day is fixed at 1 because
        // only the year and month are used.
        YearMonthDatePickerDialog.getInstance(curYear, curMonth - 1, 1,
            object : YearMonthDatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    startDatePicker: DatePicker,
                    startYear: Int,
                    startMonthOfYear: Int,
                    startDayOfMonth: Int
                ) {
                    LogUtil.e("date", startYear.toString() + "" + startMonthOfYear)
                    curYear = startYear
                    curMonth = startMonthOfYear + 1//月份从0开始
                    tv_select_month.text = "$curYear" + "年" + curMonth + "月"
                    strDate = "%d%02d".format(curYear, curMonth)
                    getMyPropertyInfo(strDate)
                }
            }).show(
            childFragmentManager,
            YearMonthDatePickerDialog::class.java.name
        )
    }

    @SuppressLint("SetTextI18n")
    private fun getMyPropertyInfo(strDate: String) {
        // The loading indicator is dismissed on the UI thread before either the success or the
        // error branch runs.
        showLoading()
        doAsync {
            val response = PropertyRepo.getMyPropertyDetail(strDate)
            uiThreadExt {
                dismissLoading()
                response.success {
                    // NullStringToEmptyAdapterFactory is registered here; the body is parsed once
                    // as BaseVo only to inspect the code before parsing it as the full bean.
                    val builder = GsonBuilder()
                    builder.registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                    val gson = builder.create()
                    val temp: BaseVo = gson.fromJson(it.data, BaseVo::class.java)
                    // A 200 code shows the data, a 4000 code asks the IM module and then the login
                    // module to log out, and any other code shows the mapped error message.
                    if (temp.code == 200) {
                        val myAssets: MyAssetDetailBean =
                            gson.fromJson(it.data, MyAssetDetailBean::class.java)
                        showPropertyInfo(myAssets.data)
                    } else if (temp.code == 4000) {
                        //退出登录
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(temp))
                    }
                }
                response.err {
                    // This branch handles transport-level failures; a null body is replaced with
                    // an empty string before ErrorVo is built.
                    val errorObj = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorObj))
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun showPropertyInfo(data: MyAssetDetailData) {
        tv_total_property.text = DecimalFormat("0.00").format(data.balance).toString()
        // The month's income gets an explicit "+" in front; all values use two decimals.
        tv_month_income.text = "+" + DecimalFormat("0.00").format(data.income).toString()
        tv_sale_income.text = DecimalFormat("0.00").format(data.salesIncome).toString()
        tv_serve_income.text = DecimalFormat("0.00").format(data.serveIncome).toString()
        tv_super_code_income.text = DecimalFormat("0.00").format(data.posRecash).toString()
        tv_goods_income.text = DecimalFormat("0.00").format(data.goodsRecash).toString()
        // The super-code income row is shown only when signSuperCode is true, and it is removed
        // from the layout otherwise.
        if (data.signSuperCode) {
            ll_super_code_income_detail.visibility = View.VISIBLE
        } else {
            ll_super_code_income_detail.visibility = View.GONE
        }
        // The listener is set again after each successful load, so the withdrawal screen receives
        // the balance and monthWithdrawAmount from the latest response.
        tv_withdraw.setOnClickListener {
            startForResult(
                WithdrawCashFragment.newInstance(data.balance, data.monthWithdrawAmount),
                REQUEST_CODE_WITHDRAW
            )
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Starts the analytics page timer when the fragment becomes visible; it is paired with
        // onPageEnd under the same page name.
        TCAgent.onPageStart(activity!!, "我的账户")
    }

    override fun onSupportInvisible() {
        TCAgent.onPageEnd(activity!!, "我的账户")
        super.onSupportInvisible()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Only a RESULT_OK returned from the withdrawal screen triggers a reload, so a cancelled
        // withdrawal leaves the figures as they are.
        if (requestCode == REQUEST_CODE_WITHDRAW && resultCode == Activity.RESULT_OK) {
            getMyPropertyInfo(strDate)
        }
    }

}
