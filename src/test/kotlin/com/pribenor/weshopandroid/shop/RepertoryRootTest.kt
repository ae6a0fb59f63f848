package com.pribenor.weshopandroid.shop

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.RepertoryInfoActivity
import com.pribenor.weshopandroid.fragment.shop.repertory.RepertoryInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.repertory.RepertoryRootFragment
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.repository.LoopbackServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Collections
import java.util.concurrent.CountDownLatch

/** The stock: one load gives a tab per category, and a page that returns OK reloads every tab. */
@RunWith(RobolectricTestRunner::class)
class RepertoryRootTest {
    @get:Rule
    val settled = Settled()


    @Test
    fun oneLoadGivesATabPerCategoryAndAnOkResultReloadsEveryTab() {
        ShopSession.signIn()
        val asked = Collections.synchronizedList(ArrayList<String>())
        // answers only once the screen is up (an answer to a screen not yet resumed is dropped, see ShopSession.open)
        val shown = CountDownLatch(1)
        LoopbackServer.handler = { exchange ->
            shown.await()
            asked.add(exchange.requestURI.rawQuery.orEmpty())
            LoopbackServer.reply(exchange, 200, STOCK.toByteArray())
        }
        try {
            val activity = Robolectric.buildActivity(RepertoryInfoActivity::class.java).setup().get()
            shown.countDown()
            val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
            until { tabs.tabCount == 3 }
            assertEquals(listOf("全部", "数码", "家居"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
            // the whole stock, asked once
            assertEquals(listOf(""), asked)
            @Suppress("UNCHECKED_CAST")
            val pages = (activity.findViewById<ViewPager>(R.id.view_pager).adapter as MyPagerAdapter)
                .fragmentList as List<RepertoryInfoListFragment>
            until { pages.all { it.isResumed } }
            assertEquals(listOf(2, 1, 1), pages.map { it.adapter.itemCount })

            activity.supportFragmentManager.fragments.filterIsInstance<RepertoryRootFragment>().single()
                .onFragmentResult(1, Activity.RESULT_OK, Bundle())
            until { asked.size == 4 }
            assertEquals(setOf("", "categoryId=1", "categoryId=2"), asked.drop(1).toSet())
        } finally {
            shown.countDown()
            LoopbackServer.handler = null
        }
    }

    private companion object {
        const val STOCK = """{"code":200,"message":"成功","data":{
            "categorys":[{"categoryId":1,"categoryName":"数码"},{"categoryId":2,"categoryName":"家居"}],
            "products":[{"categoryId":1,"proId":101,"proName":"音箱","storeNum":3},
                        {"categoryId":2,"proId":102,"proName":"台灯","storeNum":5}]}}"""
    }
}
