/*
 * Exercises the wallet's fragments against a loopback HTTP server whose replies each test sets up.
 * answer installs a handler that logs each request into requests as its path plus the decoded
 * query or form. The handler then replies with the JSON data mapped to that path inside a success
 * envelope. Fragments are hosted alone in SingleFragmentActivity through the fragment overload of
 * open, and tests wait with idleUntil for lists, pages or toasts before comparing what was shown
 * and what was requested. The handler is cleared after each test so that one test's replies never
 * reach another.
 */
package com.pribenor.weshopandroid.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.activity.mine.MyPropertyActivity
import com.pribenor.weshopandroid.fragment.mine.mproperty.IncomeDetailFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.IncomeOrderDetailFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.MyPropertyFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.PayTaxRecordFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.SuperCodeIncomeDetailFragment
import com.pribenor.weshopandroid.fragment.mine.mproperty.WithdrawCashFragment
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.view.SignInSuccessDialog
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The wallet's income grouped by month, a withdrawal, the tax records, and the points a sign-in earns. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    @get:Rule
    val settled = Settled()

    /** The requests the backend got: path, then the query or form. */
    private val requests = ArrayList<String>()

    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
        // The value is discarded, so the property is read only for whatever LoopbackServer does
        // when it is accessed.
        LoopbackServer.address
        GlobalState.authToken = "token-of-9"
    }

    @After
    fun tearDown() {
        LoopbackServer.handler = null
    }

    /** The backend answers each path with its data. */
    private fun answer(vararg data: Pair<String, String>) {
        // A GET carries its fields in the query and a POST in the body, so the body is read only
        // when there is no query. A path with no mapped data gets data null inside the success
        // envelope.
        LoopbackServer.handler = { exchange ->
            val form = exchange.requestURI.rawQuery ?: exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            synchronized(requests) { requests += exchange.requestURI.path.substringAfter("/api/v1/") + "?" + URLDecoder.decode(form, "UTF-8") }
            val body = data.toMap()[exchange.requestURI.path.substringAfter("/api/v1/")]
            LoopbackServer.reply(exchange, 200, """{"code":200,"message":"成功","data":$body}""".toByteArray())
        }
    }

    private fun <T : Activity> open(activity: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(activity, intent).setup().get()

    /**
     * The fragment's class name is added to its own arguments, which travel to
     * SingleFragmentActivity as the bundle extra, so the fragment can be shown without its usual
     * parent screen.
     */
    private fun open(fragment: Class<*>, arguments: Bundle = Bundle()): SingleFragmentActivity {
        arguments.putString(SingleFragmentActivity.FRAGMENT_NAME, fragment.name)
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity::class.java).putExtra("bundle", arguments)
        return open(SingleFragmentActivity::class.java, intent)
    }

    /**
     * A holder exists only once its row is laid out, so callers wait for that position first;
     * otherwise the !! throws.
     */
    private fun RecyclerView.row(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * A row shows its month header only when it starts a new month, and a hidden header reads as
     * null.
     */
    private fun RecyclerView.header(position: Int): String? = row(position).findViewById<View>(R.id.ll_month)
        .takeIf { it.visibility == View.VISIBLE }?.let { row(position).findViewById<TextView>(R.id.tv_month).text.toString() }

    /**
     * Calendar months count from zero, so the tests add 1 when turning one into a month label.
     */
    private fun monthsAgo(months: Int) = Calendar.getInstance().apply { add(Calendar.MONTH, -months) }

    @Test
    fun incomeRowsAreGroupedByMonthAndASaleOpensItsOrder() {
        fun income(id: String, time: Long) = """{"id":1,"productId":2,"transactionId":"$id","agentId":3,"type":"GOODS_RECASH",
            "transactionAmount":"10","balance":0,"productName":"音箱","productImgUrl":"","imgUrlJson":"","income":1.5,
            "incomeType":"","createDate":$time,"smallImgUrl":""}"""
        val now = System.currentTimeMillis()
        val earlier = monthsAgo(2)
        answer(
            "asset/income/list" to """{"total":3,"list":[${income("A1", now)},${income("A2", now - 1000)},${income("B1", earlier.timeInMillis)}]}""",
            "asset/order/detail" to """{"prdtName":"音箱","price":20,"salePrice":10,"smallImgUrl":"","quantity":1,"actualAmount":10,
                "orderNo":"A1","amount":10,"payWay":0,"reveName":"张三","mobile":"13800000001","adress":"北京","policy":1.5,
                "income":1.5,"imgUrlJson":"","payTime":$now}"""
        )
        // getInstance(0) supplies the fragment's own arguments, which are passed on unchanged.
        val activity = open(IncomeDetailFragment::class.java, IncomeDetailFragment.getInstance(0).arguments!!)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        // A1 and A2 both fall in this month, so only the first carries a header; B1 opens its own
        // month, whose label is the zero-based Calendar month plus 1.
        assertEquals(listOf("本月", null, "${earlier.get(Calendar.MONTH) + 1}月"), (0..2).map { list.header(it) })

        list.row(0).performClick()
        idleUntil { activity.supportFragmentManager.fragments.last() is IncomeOrderDetailFragment }
        // Tapping the first row requests the order detail by that row's transaction id, A1.
        assertEquals("asset/order/detail?orderNo=A1", requests.last())
    }

    @Test
    fun superCodeIncomeHeadersShowTheirMonthsSum() {
        val month = monthsAgo(1)
        fun record(time: Long) = """{"trmNo":"T1","createDate":$time,"transactionAmount":100,"profit":0.5}"""
        answer(
            "supercode/getSumByYearMonth" to """[{"yearMonth":"${SimpleDateFormat("yyyyMM").format(month.time)}","profit":12.5}]""",
            "supercode/getIncomeList" to """{"total":2,"records":[${record(month.timeInMillis)},${record(month.timeInMillis - 1000)}]}"""
        )
        val activity = open(SuperCodeIncomeDetailFragment::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("${month.get(Calendar.MONTH) + 1}月", null), (0..1).map { list.header(it) })
        assertEquals("12.50", list.row(0).findViewById<TextView>(R.id.tv_month_income).text.toString())
    }

    @Test
    fun aTaxListTheBackendRefusesShowsWhyInsteadOfClosingTheApp() {
        // the token no longer counts: the backend answers with the code alone, and no data
        LoopbackServer.handler = { LoopbackServer.reply(it, 200, """{"code":4000,"message":"请先登录"}""".toByteArray()) }
        open(PayTaxRecordFragment::class.java)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun aWithdrawalWithinTheBalanceIsPostedAndTheChosenMonthsAccountReloads() {
        // The balance of 100 sets the ceiling for the amounts tried below, and asset/withdraw
        // replies with no data.
        answer("asset/detail" to """{"income":8,"balance":100,"monthWithdrawAmount":20,"signSuperCode":false}""", "asset/withdraw" to "null")
        val activity = open(MyPropertyActivity::class.java)
        idleUntil { activity.findViewById<TextView>(R.id.tv_total_property).text == "100.00" }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        // March of this year: the month goes out as yyyyMM, as on the income list
        activity.findViewById<View>(R.id.tv_select_month).performClick()
        // The month picker is a child fragment of MyPropertyFragment and is used once its view
        // exists.
        idleUntil { activity.findFragment(MyPropertyFragment::class.java).childFragmentManager.fragments.any { it.view != null } }
        val picker = activity.findFragment(MyPropertyFragment::class.java).childFragmentManager.fragments.single().view!!
        // DatePicker months count from zero, so 2 is March.
        picker.findViewById<DatePicker>(R.id.datePickerStart).updateDate(year, 2, 1)
        picker.findViewById<View>(R.id.tv_confirm).performClick()
        // The first request loaded the current month on opening, and the second is the reload for
        // the picked month.
        idleUntil { requests.size == 2 }

        activity.findViewById<View>(R.id.tv_withdraw).performClick()
        idleUntil { activity.supportFragmentManager.fragments.last() is WithdrawCashFragment }
        val page = activity.supportFragmentManager.fragments.last().view!!
        val amount = page.findViewById<EditText>(R.id.edit_amount)
        // An empty amount and an amount 0.01 above the balance are each refused with their own
        // toast, and neither sends a request.
        for ((typed, refused) in listOf("" to "请输入提现金额", "100.01" to "提现金额不能大于可提现余额")) {
            amount.setText(typed)
            page.findViewById<View>(R.id.tv_confirm).performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() == refused }
        }
        // a pasted amount with a second point is refused, as is a third decimal typed after the point
        amount.setText("2.3")
        // Appending 1.5 would give 2.31.5, so the field rejects the edit and keeps 2.3.
        amount.text.append("1.5")
        assertEquals("2.3", amount.text.toString())
        amount.setText("12.34")
        // Inserting 5 after 12. would give 12.534, which has a third decimal, so the text stays
        // 12.34.
        amount.text.insert(3, "5")
        assertEquals("12.34", amount.text.toString())
        // An amount equal to the balance is accepted.
        amount.setText("100")
        page.findViewById<View>(R.id.tv_confirm).performClick()
        idleUntil { activity.supportFragmentManager.fragments.last() is MyPropertyFragment && requests.size == 4 }
        // After the withdrawal, the wallet reloads the month picked earlier rather than the
        // current one.
        assertEquals(
            listOf("asset/detail?strDate=${SimpleDateFormat("yyyyMM").format(Date())}", "asset/detail?strDate=${year}03",
                "asset/withdraw?amount=100", "asset/detail?strDate=${year}03"), requests
        )
    }

    @Test
    fun aSignInEarnsThreePointsMoreThanTheStreaksDayUpToTen() {
        // A plain FragmentActivity hosts the dialog, so only the dialog's own logic is exercised.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Streak day 2 earns 2 + 3 = 5, while day 9 would earn 12 but is capped at 10.
        for ((days, points) in listOf(2 to 5, 9 to 10)) {
            var added = 0
            SignInSuccessDialog.newInstance(days, object : SignInSuccessDialog.Callback {
                override fun callback(addIntegral: Int) {
                    added = addIntegral
                }
            }).show(host.supportFragmentManager, "sign")
            // The dialog's view is created after show returns, so the test polls for it.
            idleUntil { host.supportFragmentManager.findFragmentByTag("sign")?.view != null }
            val dialog = host.supportFragmentManager.findFragmentByTag("sign")!!.view!!
            assertEquals("+${points}积分", dialog.findViewById<TextView>(R.id.tv_integral).text.toString())
            dialog.findViewById<View>(R.id.tv_confirm).performClick()
            assertEquals(points, added)
            // Both rounds use the same tag, so the first dialog must be gone before the next
            // lookup.
            idleUntil { host.supportFragmentManager.findFragmentByTag("sign") == null }
        }
    }
}
