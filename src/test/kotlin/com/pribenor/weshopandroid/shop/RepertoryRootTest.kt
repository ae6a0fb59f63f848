/*
 * Tests the stock screen. RepertoryInfoActivity holds one RepertoryRootFragment whose ViewPager
 * has an all tab plus a RepertoryInfoListFragment per category, all filled from a single stock
 * answer. pages() waits for those pages to be resumed and non-empty, then lays the activity out.
 * top() idles and returns the view of the last fragment, child fragments included; each pushed
 * page or dialog is reached that way. Purchases go through OrderRepo and the AlipayUtil singleton
 * against the accounts' stock maps. Save and share paths end in toasts and in changes to that
 * stock.
 */
package com.pribenor.weshopandroid.shop

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.DialogFragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.os.Environment
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.answeredRequests
import com.pribenor.weshopandroid.awaitAnswers
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.RepertoryInfoActivity
import com.pribenor.weshopandroid.fragment.shop.repertory.RepertoryInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.repertory.RepertoryRootFragment
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.views
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.prirovia.common.rv.BaseRvFooterAdapter
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.pribenor.weshopandroid.pay.AlipayUtil
import android.os.Handler
import android.os.Message
import java.io.File
import java.util.Collections

/** The stock: one load gives a tab per category, a page that returns OK reloads every tab; buying and sending super codes. */
@RunWith(RobolectricTestRunner::class)
class RepertoryRootTest {
    @get:Rule
    val settled = Settled()

    @Test
    fun oneLoadGivesATabPerCategoryAndAnOkResultReloadsEveryTab() {
        ShopSession.signIn()
        // Synchronised, since the handler adds to it on the server side while the test reads it.
        val asked = Collections.synchronizedList(ArrayList<String>())
        // Every request, whatever its path, gets the same STOCK body; only its query is recorded.
        LoopbackServer.handler = { exchange ->
            asked.add(exchange.requestURI.rawQuery.orEmpty())
            LoopbackServer.reply(exchange, 200, STOCK.toByteArray())
        }
        try {
            val activity = Robolectric.buildActivity(RepertoryInfoActivity::class.java).setup().get()
            val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
            // Two categories in STOCK plus the all tab make three tabs.
            until { tabs.tabCount == 3 }
            assertEquals(listOf("全部", "数码", "家居"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
            // the whole stock, asked once
            assertEquals(listOf(""), asked)
            @Suppress("UNCHECKED_CAST")
            val pages = (activity.findViewById<ViewPager>(R.id.view_pager).adapter as MyPagerAdapter)
                .fragmentList as List<RepertoryInfoListFragment>
            until { pages.all { it.isResumed } }
            // 2, 1, 1: the all tab holds both products, and each category tab holds its one
            // product.
            assertEquals(listOf(2, 1, 1), pages.map { it.adapter.itemCount })

            // onFragmentResult is called directly to stand for a pushed page returning RESULT_OK
            // with request code 1.
            activity.supportFragmentManager.fragments.filterIsInstance<RepertoryRootFragment>().single()
                .onFragmentResult(1, Activity.RESULT_OK, Bundle())
            // Four requests: the first load plus one per tab, the all tab with an empty query and
            // each category with its categoryId. drop(1) removes the first load, and the set
            // comparison ignores order.
            until { asked.size == 4 }
            assertEquals(setOf("", "categoryId=1", "categoryId=2"), asked.drop(1).toSet())
        } finally {
            LoopbackServer.handler = null
        }
    }

    /**
     * Waits for the adapter, then for every page to be resumed and non-empty, then lays out the
     * activity so the rows have view holders to read.
     */
    private fun pages(activity: RepertoryInfoActivity): List<RepertoryInfoListFragment> {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        until { pager.adapter != null }
        @Suppress("UNCHECKED_CAST")
        val pages = (pager.adapter as MyPagerAdapter).fragmentList as List<RepertoryInfoListFragment>
        until { pages.all { it.isResumed && it.adapter.itemCount > 0 } }
        activity.layOut()
        return pages
    }

    private fun RepertoryInfoActivity.top(): View {
        ShopSession.idle()
        // Flattens each top-level fragment followed by its children and takes the last one as the
        // screen on top; the idle first attaches anything a click just added.
        return supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }.last().view!!
    }

    @Test
    fun superCodesAreBoughtFromTheSuperiorWhoHoldsEnoughAndSavedFromTheStockWhichTheyLeave() {
        // The superior holds 2 of product 102. The buyer below signs in straight through the
        // store, under its monitor, and becomes the current user with 3 of its own.
        val boss = seller("上级甲", 2)
        boss.stock[102] = 2
        val me = salesman(boss, 2, "进货甲")
        GlobalState.authToken = synchronized(LoopbackServer.backend.store) { LoopbackServer.backend.store.signIn(me) }
        GlobalState.userInfo = me.info
        me.stock[102] = 3
        // Two one-code purchases placed before the screen opens. With the two orders made below,
        // they make the four records checked later.
        repeat(2) { OrderRepo.instance.purchaseSuperCode(102, boss.info.id, 1, 1.5f, "alipay") }
        val activity = launch(RepertoryInfoActivity::class.java)
        val row = pages(activity).first().view!!.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        // 3 is the buyer's own stock, not the superior's.
        assertEquals("3", row.findViewById<TextView>(R.id.tv_store_num).text.toString())

        // five codes, more than the superior holds: refused
        row.tap(R.id.stv_stock_purchase)
        val purchase = activity.top()
        // a finger on a payment's box: its row takes the tap, and only that payment is ticked
        fun touch(box: Int) {
            // Laid out first so the box has a size and a position.
            activity.layOut()
            val view = purchase.findViewById<View>(box)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                purchase.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
            }
            ShopSession.idle()
            assertEquals(listOf(box), listOf(R.id.checkbox_ali_pay, R.id.checkbox_wx_pay).filter { purchase.findViewById<CheckBox>(it).isChecked })
        }
        touch(R.id.checkbox_ali_pay)
        purchase.findViewById<EditText>(R.id.edit_num_of_purchase).setText("5")
        // 5 codes at 1.50 each give ¥7.50.
        assertEquals("¥7.50", purchase.findViewById<TextView>(R.id.tv_pay_price).text.toString())
        purchase.tap(R.id.stv_pay)
        // Finds a dialog still showing whose text starts with the shortage message. 5 exceeds the
        // 2 the superior holds.
        fun shortage() = ShadowDialog.getShownDialogs().firstOrNull { dialog ->
            dialog.isShowing && dialog.window!!.decorView.views().any { it is TextView && it.text.startsWith("供货商当前库存不足") }
        }
        until { shortage() != null }
        shortage()!!.dismiss()
        // two: ordered (Alipay answers unpaid here), and the order is in the records
        purchase.findViewById<EditText>(R.id.edit_num_of_purchase).setText("2")
        val toasts = ShadowToast.shownToastCount()
        purchase.tap(R.id.stv_pay)
        // Any new toast is taken as the sign that this order round has finished.
        until { ShadowToast.shownToastCount() > toasts }
        // The records must include an order of quantity 2 even though the payment does not
        // complete.
        assertTrue(OrderRepo.instance.superCodePurchaseRecord(1, 10, 102).data!!.contains("\"quantity\":2"))
        // one by WeChat: the order is made and handed to WeChat, missing here
        touch(R.id.checkbox_wx_pay)
        purchase.findViewById<EditText>(R.id.edit_num_of_purchase).setText("1")
        purchase.tap(R.id.stv_pay)
        // The WeChat order gets as far as the not-installed toast.
        until { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }
        activity.onBackPressed()
        // with the two orders placed before, four: the page shows the last three, and all of them one tap further
        row.tap(R.id.stv_stock_purchase)
        val records = activity.top().findViewById<LinearLayout>(R.id.ll_record_container)
        until { records.childCount == 4 }
        // Newest first: the WeChat order of 1, the Alipay order of 2, then one of the two orders
        // placed before the screen opened.
        assertEquals(listOf("1", "2", "1"), (0..2).map { records.getChildAt(it).findViewById<TextView>(R.id.tv_num).text.toString() })
        records.getChildAt(3).performClick()
        val all = activity.top().findViewById<RecyclerView>(R.id.recycler_view).adapter as BaseRvFooterAdapter
        // The full list has all four orders.
        until { all.dataList.size == 4 }
        activity.onBackPressed()
        // Two backs: off the full record list, then off the purchase page, back to the stock list.
        activity.onBackPressed()

        // two codes saved to the device's pictures leave the stock
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs()
        row.tap(R.id.stv_send_super_code)
        activity.top().tap(R.id.tv_share)
        shownDialog().tap("保存本地")
        // The code-generating dialog is taken as the last DialogFragment among all fragments,
        // including child fragments.
        val generate = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<DialogFragment>().last().view!!
        // more than ten, pasted: capped at ten
        generate.findViewById<EditText>(R.id.edit_num).setText("1234")
        assertEquals("10", generate.findViewById<EditText>(R.id.edit_num).text.toString())
        generate.findViewById<EditText>(R.id.edit_num).setText("2")
        generate.tap(R.id.tv_confirm)
        until { ShadowToast.getTextOfLatestToast() == "二维码下载成功" }
        // 3 in stock minus 2 saved leaves 1.
        assertEquals(1, me.stock[102])
        // the last one sent through WeChat (missing here) leaves it too
        activity.top().tap(R.id.tv_share)
        shownDialog().tap("微信")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
        // The last code, shared, leaves 0.
        assertEquals(0, me.stock[102])
    }

    @Test
    fun theStockThatComesBackBeforeTheScreenIsResumedIsShown() {
        val me = seller("库存丙", 2)
        me.stock[102] = 3
        val answered = answeredRequests()
        // Only create() and start() run before awaitAnswers, so the stock answer arrives while the
        // screen is started but not yet resumed. The rest of the lifecycle runs after it.
        val screen = Robolectric.buildActivity(RepertoryInfoActivity::class.java).create().start()
        awaitAnswers(answered)
        val activity = screen.postCreate(null).resume().visible().get()
        val row = pages(activity).first().view!!.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        // The row must still show 3 even though the answer came early.
        assertEquals("3", row.findViewById<TextView>(R.id.tv_store_num).text.toString())
    }

    @Test
    fun aRecreatedStockScreenKeepsItsOneRootPage() {
        val me = seller("库存丁", 2)
        me.stock[102] = 3
        val screen = Robolectric.buildActivity(RepertoryInfoActivity::class.java).setup()
        pages(screen.get())
        // recreate() rebuilds the activity from its saved state. The fragment manager must then
        // hold one root fragment, not a restored one plus a new one.
        val activity = screen.recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<RepertoryRootFragment>().size)
    }

    @Test
    fun aPaidPurchaseShowsTheStockAfterItAndDoneReloadsTheStock() {
        val me = seller("进货乙", 2)
        me.stock[102] = 3
        val activity = launch(RepertoryInfoActivity::class.java)
        val row = pages(activity).first().view!!.findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView
        row.tap(R.id.stv_stock_purchase)
        val purchase = activity.top()
        purchase.findViewById<EditText>(R.id.edit_num_of_purchase).setText("2")
        // Alipay (which answers unpaid here) answers paid first, once the order is handed to it
        fun alipay(field: String) = AlipayUtil::class.java.getDeclaredField(field).apply { isAccessible = true }
        // Cleared so the wait below sees the listener the pay tap registers, not one left over
        // from an earlier test.
        alipay("mPayResultListener").set(AlipayUtil.instance, null)
        val toasts = ShadowToast.shownToastCount()
        purchase.tap(R.id.stv_pay)
        until { alipay("mPayResultListener").get(AlipayUtil.instance) != null }
        val answer = alipay("mHandler").get(AlipayUtil.instance) as Handler
        // A message with what = 1 and this result map goes straight to Alipay's handler; this is
        // how the test answers "paid".
        answer.sendMessage(Message.obtain(answer, 1, mapOf("resultStatus" to "9000", "result" to "")))
        // then its own answer comes too
        until { ShadowToast.shownToastCount() == toasts + 2 }
        assertTrue(ShadowToast.showedToast("进货成功"))
        val result = activity.top()
        // 3 in stock plus 2 bought gives 5 on the result page.
        assertEquals("当前库存数：5", result.findViewById<TextView>(R.id.tv_cur_stock_num).text.toString())
        // as the backend would once the payment is through
        me.stock[102] = 5
        result.tap(R.id.stv_finished)
        // Finishing reloads the list, so the row already on screen picks up the 5 now set on the
        // account.
        until { row.findViewById<TextView>(R.id.tv_store_num).text == "5" }
    }

    private companion object {
        /**
         * Two categories with one product each. This is the shape the first test counts: 3 tabs,
         * 2/1/1 rows, and queries for categoryId 1 and 2 on reload.
         */
        const val STOCK = """{"code":200,"message":"成功","data":{
            "categorys":[{"categoryId":1,"categoryName":"数码"},{"categoryId":2,"categoryName":"家居"}],
            "products":[{"categoryId":1,"proId":101,"proName":"音箱","storeNum":3},
                        {"categoryId":2,"proId":102,"proName":"台灯","storeNum":5}]}}"""
    }
}
