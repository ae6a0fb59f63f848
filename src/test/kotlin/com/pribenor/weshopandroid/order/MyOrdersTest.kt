/*
 * Checks MyOrderActivity's order list, paging and detail against orders placed directly through
 * OrderRepo for a signed-in account. setUp signs in and saves a default address, then reads back
 * its id so order can name it as receiveId. order places a white-speaker order, optionally paid
 * partly with points. tab finds a status tab's OrderListFragment by its orderStatus argument
 * inside MyOrderFragment, detail finds the newest detail fragment's view, and openDetail opens the
 * detail of account.orders[0] by its number. Tests also edit account fields directly, such as
 * points or an order's status, to set up states the screens then read.
 */
package com.pribenor.weshopandroid.order

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.order.fragment.MyOrderDetailFragment
import com.pribenor.weshopandroid.order.fragment.MyOrderFragment
import com.pribenor.weshopandroid.order.fragment.OrderListFragment
import com.pribenor.weshopandroid.order.fragment.PayResultFragment
import com.pribenor.weshoplib.model.DefaultAddressInfo
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.repository.OrderRepo
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopbackend.Account
import java.time.Duration

/** My orders: the status tabs page by page, an order's detail, and paying an unpaid order again. */
@RunWith(RobolectricTestRunner::class)
class MyOrdersTest {
    @get:Rule
    val settled = Settled()

    /**
     * Set in setUp; tests read its orders and change its points through it.
     */
    private lateinit var account: Account
    /**
     * The id of the address saved in setUp, 0 until then, sent as receiveId by order.
     */
    private var addressId = 0

    @Before
    fun setUp() {
        account = ShopSession.signIn()
        // The trailing 1 saves it as the default, so getDefaultAddress below returns this address.
        AddressRepo.getInstance().saveAddress("幸福路1号", "小明", "13700001111", "北京市", "110000", "北京市", "110100",
            "东城区", "110101", 1)
        addressId = Gson().fromJson(AddressRepo.getInstance().getDefaultAddress().data, DefaultAddressInfo::class.java).data.addressId
    }

    /** Orders [quantity] white speakers (209.00 each), as the confirm page orders them. */
    private fun order(quantity: Int = 2, points: Int = 0) {
        // The total is quantity × 209.0 less the points, at 100 points a yuan: quantity 2 with no
        // points gives 418.00, quantity 1 with 150 points gives 207.50.
        OrderRepo.getInstance().reqOrderPay("{\"paymentMethod\":\"alipay\",\"receiveId\":$addressId,\"integral\":$points," +
            "\"products\":[{\"productId\":101,\"supplierId\":1,\"quantity\":$quantity,\"salePrice\":209.0," +
            "\"attrId\":\"2\",\"npId\":\"1012\"}]}")
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Without this 480×2000 measure and layout no RecyclerView rows attach, so list childCounts
     * and footer-triggered paging would not advance.
     */
    private fun Activity.layOut() = window.decorView.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
    }

    /**
     * single fails unless exactly one MyOrderFragment and exactly one list with the given status
     * exist; arguments!! assumes each list fragment has them. Status -1 is the all-orders tab.
     */
    private fun MyOrderActivity.tab(status: Int) = supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().single()
        .childFragmentManager.fragments.filterIsInstance<OrderListFragment>().single { it.arguments!!.getInt("orderStatus") == status }

    /**
     * Null until a detail fragment exists and has created its view.
     */
    private fun MyOrderActivity.detail() = supportFragmentManager.fragments.filterIsInstance<MyOrderDetailFragment>().lastOrNull()?.view

    /** The detail of the newest order, opened with its number. */
    private fun openDetail(): MyOrderActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MyOrderActivity::class.java)
            .putExtra("orderNo", account.orders[0].orderNo)
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup().get()
        // The detail is loaded once its order number shows on screen.
        until { activity.detail()?.findViewById<TextView>(R.id.tv_order_no)?.text == account.orders[0].orderNo }
        return activity
    }

    @Test
    fun theMineTabsOrdersAndTheIsMyOrderExtraOpenMyOrdersWhereARowOpensItsDetail() {
        order()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_mine).performClick()
        ShopSession.idle()
        main.findViewById<View>(R.id.item_my_order).performClick()
        val intent = shadowOf(main).nextStartedActivity
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java, intent).setup().get()
        // The list inside the all-orders tab, status -1.
        val list = activity.tab(-1).view!!.findViewById<RecyclerView>(R.id.recycler_view)
        until { activity.layOut(); list.childCount > 0 }
        val row = list.getChildAt(0)
        assertEquals("待付款", row.findViewById<TextView>(R.id.tv_order_status).text.toString())
        assertEquals("颜色:白色,出货价:白色", row.findViewById<TextView>(R.id.tv_color_type).text.toString())
        // 2 items × 209.00 = 418.00.
        assertEquals("共2件商品  合计：¥418.00", row.findViewById<TextView>(R.id.tv_total_price).text.toString())
        row.performClick()
        until { activity.detail()?.findViewById<TextView>(R.id.tv_status_time)?.text == "需付款：¥418.00" }

        // The isMyOrder extra alone makes MainActivity start MyOrderActivity.
        val extra = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("isMyOrder", true)
        val fromExtra = Robolectric.buildActivity(MainActivity::class.java, extra).setup().get()
        assertEquals(MyOrderActivity::class.java.name, shadowOf(fromExtra).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachStatusTabLoadsItsOrdersTenAtATime() {
        // Eleven unpaid orders of one speaker each.
        repeat(11) { order(1) }
        // 20900 points is 209.00 at 100 points a yuan, the whole price, so the account must hold
        // them before the order is placed fully by points.
        account.integral = 20900
        order(1, points = 20900)
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java).setup().get()
        val all = activity.tab(-1).adapter
        // The first page holds ten of the twelve orders.
        until { all.dataList.size == 10 }
        // the footer row loads the next page once it is shown
        until { activity.layOut(); all.dataList.size == 12 }
        // With all twelve loaded, the adapter's item count equals the twelve orders.
        assertEquals(12, all.itemCount)

        // the tab of the orders waiting for delivery holds the one paid by points, that of the unpaid ones the others
        activity.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        // Eleven unpaid orders are in the status 0 tab, the points-paid one in status 1.
        until { activity.layOut(); activity.tab(1).adapter.dataList.size == 1 && activity.tab(0).adapter.dataList.size == 11 }

        // once the scroll there ends (drawing would end it), the first tab's view goes; back on it, all orders show again
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Advances the main looper's clock a second so the pager's scroll has run its course;
        // computeScroll then applies it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        repeat(2) { pager.computeScroll() }
        ShopSession.idle()
        pager.currentItem = 0
        // The first tab reloads from its first page and pages again up to all twelve.
        until { activity.layOut(); all.dataList.size == 12 }
    }

    @Test
    fun theDetailOfAShippedOrderShowsItsAddressAndProductsAndCopiesTheExpressNumber() {
        order()
        // Status 2 with express data is written into the account before openDetail, so the detail
        // loads it as a shipped order.
        account.orders[0] = account.orders[0].copy(orderStatus = 2, expressName = "顺丰速运", expressNo = "SF1234567890",
            deliveryTime = System.currentTimeMillis())
        val activity = openDetail()
        assertEquals("已发货", activity.text(R.id.tv_order_status))
        // The address shows province, city, area and street from the fields saved in setUp, joined
        // by spaces.
        assertEquals("北京市 北京市 东城区 幸福路1号", activity.text(R.id.tv_selected_address))
        val product = activity.detail()!!.findViewById<LinearLayout>(R.id.ll_container_order_info).getChildAt(0)
        assertEquals("颜色:白色,出货价:白色", product.findViewById<TextView>(R.id.tv_color_type).text.toString())
        assertEquals("顺丰速运", activity.text(R.id.tv_logistics_company))

        activity.findViewById<View>(R.id.tv_copy).performClick()
        ShopSession.idle()
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy button puts the express number on the clipboard.
        assertEquals("SF1234567890", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anUnpaidOrderIsPaidAgainForWhatIsLeftAfterItsPointsAndStaysUnpaid() {
        account.integral = 150
        order(1, points = 150)
        val activity = openDetail()
        // 209.00 − 150 points at 100 a yuan (1.50) = 207.50 left to pay.
        assertEquals("需付款：¥207.50", activity.text(R.id.tv_status_time))
        // Opens the pay sheet and taps an option without idling after, so callers wait with until.
        fun payWith(way: Int) {
            activity.findViewById<View>(R.id.ll_to_pay).performClick()
            ShopSession.idle()
            (ShadowDialog.getLatestDialog() as BottomSheetDialog).findViewById<View>(way)!!.performClick()
        }
        payWith(R.id.ll_wechat_pay)
        // WeChat pay only toasts here, as no WeChat client is installed.
        until { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }

        payWith(R.id.ll_alipay)
        until { activity.supportFragmentManager.fragments.any { it is PayResultFragment && it.view != null } }
        assertEquals("支付失败", activity.text(R.id.tv_pay_status))
        assertEquals("¥207.50", activity.text(R.id.tv_pay_amount))
        // The Alipay attempt ends on a failure result for the 207.50 left, and the order keeps
        // status 0.
        assertEquals(0, account.orders[0].orderStatus)
    }
}
