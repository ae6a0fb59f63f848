/*
 * Follows a seller through the salesman screens, from the brand list to the monthly ranking, the
 * full salesman list, the search and a salesman's detail and chat. Eleven accounts are added under
 * the seller in the loopback store. One of them buys codes while his token is set in GlobalState,
 * and the seller's token is restored afterwards. The ranking fills ten rows, then eleven after the
 * activity is laid out again. The ranked() helper waits on both counts before reading the
 * nicknames.
 */
package com.pribenor.weshopandroid.shop

import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.widget.DatePicker
import android.widget.TextView
import com.prirovia.common.widget.dialog.YearMonthDatePickerDialog
import java.util.Calendar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.SalesmanActivity
import com.pribenor.weshopandroid.fragment.shop.salesman.MyAgentBrandListFragment
import com.pribenor.weshopandroid.fragment.shop.salesman.MySalesmanChildFragment
import com.pribenor.weshopandroid.fragment.shop.salesman.MySalesmanRankingListFragment
import com.pribenor.weshopandroid.fragment.shop.salesman.SalesmanDetailFragment
import com.pribenor.weshopandroid.fragment.shop.salesman.SearchSalesmanFragment
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.seller
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Salesmen: a brand's salesmen, the month's ranking, a salesman's detail and chat, found by the search. */
@RunWith(RobolectricTestRunner::class)
class SalesmanTest {
    @get:Rule
    val settled = Settled()

    @Test
    fun aBrandsSalesmenRankByTheCodesTheyBoughtThisMonthAndOneOpensToItsDetailAndChat() {
        val me = seller("品牌主", 2)
        // Stocks product 102 for the seller before the salesman orders five codes of it.
        me.stock[102] = 20
        // eleven salesmen: a second page of ten
        val names = listOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一").map { "销售$it" }
        // salesman() adds the accounts in list order, so index 1 is the account named with 二.
        val second = names.map { salesman(me, 2, it) }[1]
        // the second salesman orders five codes from me
        val myToken = GlobalState.authToken
        // The store is shared with the loopback server, so the sign-in runs under its lock, as
        // salesman() does.
        GlobalState.authToken = synchronized(LoopbackServer.backend.store) { LoopbackServer.backend.store.signIn(second) }
        // This order is placed under the salesman's token; the next line gives the seller's
        // session back.
        OrderRepo.instance.purchaseSuperCode(102, me.info.id, 5, 1.5f, "alipay")
        GlobalState.authToken = myToken

        val activity = launch(SalesmanActivity::class.java)
        val brands = activity.shown(MyAgentBrandListFragment::class.java)
        until { brands.adapter.itemCount == 1 }
        // The activity is laid out before row() so the brand row can be reached and tapped.
        activity.layOut()
        brands.view!!.findViewById<RecyclerView>(R.id.recycler_view).row(0).tap(R.id.stv_view_detail)

        val ranking = activity.shown(MySalesmanRankingListFragment::class.java)
        fun ranked(): List<String?> {
            // Waits for ten rows, lays out, then waits for all eleven. A row count checked between
            // the two waits would see only ten.
            until { ranking.adapter.dataList.size == 10 }
            activity.layOut()
            until { ranking.adapter.dataList.size == 11 }
            return ranking.adapter.dataList.map { (it as MySaleManInfo).agentNickname }
        }
        assertEquals("销售二", ranked().first())
        // last month nobody bought: the ranking starts again from page one, in the order they signed
        ranking.view!!.tap(R.id.tv_cur_month)
        val picker = ranking.childFragmentManager.fragments.filterIsInstance<YearMonthDatePickerDialog>().single().view!!
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // Calendar and DatePicker both count months from zero, so the fields pass straight
        // through. In January, add(-1) rolls to December of the previous year.
        picker.findViewById<DatePicker>(R.id.datePickerStart).updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 1)
        picker.tap(R.id.tv_confirm)
        // With no purchases in that month, the ranking is the list exactly as built.
        assertEquals(names, ranked())
        activity.layOut()
        val list = activity.shown(MySalesmanChildFragment::class.java).view!!.findViewById<RecyclerView>(R.id.recycler_view)
        until { (list.adapter as BaseRvFooterAdapter).dataList.size == 11 }
        // the second signed in to order: his last sign-in shows
        assertEquals("几分钟前", list.row(1).findViewById<TextView>(R.id.tv_recent_login_time).text.toString())

        // the search, from the brand's page, by nickname; a found salesman opens to his detail and chat
        activity.supportFragmentManager.fragments.last().view!!.tap(R.id.tv_toolbar_right)
        val search = activity.shown(SearchSalesmanFragment::class.java)
        search.editSearch.setText("二")
        search.editSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // Of the eleven nicknames only 销售二 contains 二, so exactly one result is expected in the
        // data list.
        until { search.rv.adapter!!.itemCount >= 1 && (search.rv.adapter as BaseRvFooterAdapter).dataList.size == 1 }
        activity.layOut()
        search.rv.row(0).performClick()
        // Lets the click's fragment change run before the detail page is looked for.
        ShopSession.idle()
        val detail = activity.shown(SalesmanDetailFragment::class.java)
        // the head row and the three products he sells of the brand
        until { detail.dataList.size == 4 }
        detail.view!!.tap(R.id.tv_toolbar_right)
        // The detail's toolbar button starts ChatActivity from the salesman activity.
        activity.started().opens(ChatActivity::class.java)
    }
}
