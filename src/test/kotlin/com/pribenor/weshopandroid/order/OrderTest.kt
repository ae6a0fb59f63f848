/*
 * Walks the order confirmation page from buying now on the product page, from settling the cart
 * and from the module call, through address choice, point deduction and paying, against a
 * signed-in account. setUp signs in; address saves addresses through AddressRepo, and
 * defaultAddress reads the default back. confirmVacuumCleaner fetches product 104's detail and
 * opens the confirm page through the module_order call with a fixed specification. shown searches
 * each screen fragment and its child fragments for a shown fragment of a type, which is how the
 * result page and the points dialog are found. Assertions read both the page and the account's
 * orders and points; one test swaps LoopbackServer's handler and restores it in finally.
 */
package com.pribenor.weshopandroid.order

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.moduleshoppingcart.ShoppingCartActivity
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.order.dialog.ConfirmIntegralPayDialog
import com.pribenor.weshopandroid.order.fragment.MyOrderDetailFragment
import com.pribenor.weshopandroid.order.fragment.PayResultFragment
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshoplib.model.DefaultAddressInfo
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.view.ProductSpecificationBottomSheet
import com.quarafen.android.modularization.call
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

/** Confirming an order bought now or from the cart: its address and region, points, and paying. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @get:Rule
    val settled = Settled()

    /**
     * Set in setUp; tests set its points and read its orders through it.
     */
    private lateinit var account: Account
    /**
     * Used as the context for the module call and for the intents built here.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        account = ShopSession.signIn()
    }

    /** Saves an address as the confirm page and the address pages save it. */
    private fun address(name: String, province: String, provinceCode: String, isDefault: Int = 1) {
        // Only the province fields are filled, city and area are left empty; isDefault 1 makes
        // each call without it the new default.
        AddressRepo.getInstance().saveAddress("幸福路1号", name, "13700001111", province, provinceCode, "", "", "", "", isDefault)
    }

    private fun defaultAddress() =
        Gson().fromJson(AddressRepo.getInstance().getDefaultAddress().data, DefaultAddressInfo::class.java).data

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Idles after the click so the next assertion sees its outcome.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        ShopSession.idle()
    }

    /** The fragment of that type on screen, or in a screen's dialogs. */
    private inline fun <reified T : Fragment> AppCompatActivity.shown(): T? =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null }

    /** The confirm page of 1 vacuum cleaner (699.00, sold in Beijing and Shanghai only), opened as buying it now opens it. */
    private fun confirmVacuumCleaner(): MyOrderActivity {
        // The detail goes into the bundle as a serializable object, so it is fetched from the
        // repository first.
        val vacuum = Gson().fromJson(ProductRepo.getProductDetail("104").data, ProductDetailBean::class.java).data
        call(app, "module_order", "open_confirm_order_fragment") {
            bundle.putSerializable("productDetail", vacuum)
            // The specification is passed as four strings alongside the detail.
            listOf("attrName" to "标准版", "npName" to "标准版", "attrId" to "3", "npId" to "1041")
                .forEach { bundle.putString(it.first, it.second) }
        }
        // The module call started MyOrderActivity without launching it; its intent is replayed
        // here.
        return Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun buyingNowFromTheProductPageTakesPointsUpTo100AYuanAndPointsAlonePayTheOrder() {
        address("小明", "北京市", "110000")
        account.integral = 25000
        account.products += 105
        GlobalState.userInfo = account.info
        val intent = Intent(app, ProductDetailActivity::class.java).putExtra("productId", 105).putExtra("isWithAgentId", false)
        val detail = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
        // The bottom buy buttons show once the product has loaded.
        until { detail.findViewById<View>(R.id.ll_sale_bottom_btn).visibility == View.VISIBLE }
        detail.click(R.id.tv_shopping_cart)
        // The product page's cart button opens ShoppingCartActivity.
        assertEquals(ShoppingCartActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        detail.click(R.id.tv_bug_myself)
        until { detail.shown<ProductSpecificationBottomSheet>() != null }
        val sheet = detail.shown<ProductSpecificationBottomSheet>()!!.view!!
        listOf(R.id.fbl_container_specification, R.id.fbl_container_color).forEach { id ->
            sheet.findViewById<ViewGroup>(id).getChildAt(0).performClick()
        }
        // One option from each container, then plus takes the quantity to 2: 2 × 98.00 = 196.00.
        sheet.findViewById<View>(R.id.tv_plus).performClick()
        sheet.findViewById<View>(R.id.tv_bug_now).performClick()
        ShopSession.idle()
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // The page is ready once pay is enabled and the default address's addressee shows.
        until { activity.findViewById<View>(R.id.ll_pay).isEnabled && activity.text(R.id.tv_name) == "小明" }
        assertEquals("50ml，50ml", activity.text(R.id.tv_specification))
        // 25000 points at 100 a yuan would deduct 250.00, but with the switch off the price stays
        // 196.00.
        assertEquals("250.00", activity.text(R.id.tv_money_of_score_deduction))
        assertEquals("196.00", activity.text(R.id.tv_actual_price))

        // all the points offered are capped at the order's 196.00
        activity.click(R.id.switch_score)
        // 196.00 × 100 = 19600 points, below the 25000 balance, so nothing is left to pay and the
        // pay-way row hides.
        assertEquals("19600", activity.text(R.id.edit_score))
        assertEquals("0.00", activity.text(R.id.tv_actual_price))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_pay_way).visibility)
        activity.findViewById<EditText>(R.id.edit_score).setText("150")
        assertEquals("1.50", activity.text(R.id.tv_money_of_cur_score_deduction))
        // 150 points deduct 1.50: 196.00 − 1.50 = 194.50, and with money left to pay the pay-way
        // row shows again.
        assertEquals("194.50", activity.text(R.id.tv_actual_price))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_pay_way).visibility)
        // a number too long for an int is capped too, to the balance and then the order's total
        activity.findViewById<EditText>(R.id.edit_score).setText("123456789012")
        // 123456789012 is more than Int.MAX_VALUE (2147483647); capped to 25000 and then 19600.
        assertEquals("19600", activity.text(R.id.edit_score))

        activity.findViewById<EditText>(R.id.edit_score).setText("19600")
        activity.click(R.id.ll_pay)
        // With points covering everything, pay opens this confirmation dialog and not a payment
        // channel.
        val dialog = activity.shown<ConfirmIntegralPayDialog>()!!
        assertEquals("将使用19600积分购买该产品", dialog.view!!.findViewById<TextView>(R.id.tv_use_integral).text.toString())
        dialog.view!!.findViewById<View>(R.id.tv_confirm_pay).performClick()
        until { activity.shown<PayResultFragment>() != null }
        assertEquals("支付成功", activity.text(R.id.tv_pay_status))
        assertEquals("¥0.00", activity.text(R.id.tv_pay_amount))
        // 25000 − 19600 = 5400 points left, and the order is stored as paid with status 1.
        assertEquals(5400, account.integral)
        assertEquals(1, account.orders.single().orderStatus)
    }

    @Test
    fun aCartOfSeveralProductsTakesNoPointsAndAnUnpaidAlipayOrderAwaitsPayment() {
        address("小明", "北京市", "110000")
        account.integral = 25000
        ShoppingCartRepo.addShoppingCart("105", "3", 1, account.info.id)
        // Cream 98.00 + vacuum cleaner 699.00 = 797.00; with two products the points row is
        // hidden.
        ShoppingCartRepo.addShoppingCart("104", "1", 1, account.info.id, "3", "1041")
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java).setup().get()
        until { cart.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 2 }
        cart.click(R.id.checkbox_all)
        cart.click(R.id.tv_settle)
        // Settling starts MyOrderActivity with the checked entries; its intent is replayed here.
        val activity = Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(cart).nextStartedActivity).setup().get()
        until { activity.findViewById<View>(R.id.ll_pay).isEnabled && activity.text(R.id.tv_name) == "小明" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_score_deduction).visibility)
        assertEquals("共2件商品", activity.text(R.id.tv_goods_num))
        assertEquals("797.00", activity.text(R.id.tv_actual_price))

        activity.click(R.id.ll_alipay)
        activity.click(R.id.ll_pay)
        until { activity.shown<PayResultFragment>() != null }
        assertEquals("支付失败", activity.text(R.id.tv_pay_status))
        assertEquals("¥797.00", activity.text(R.id.tv_pay_amount))
        val cartLeft = Gson().fromJson(ShoppingCartRepo.reqMyShoppingCart().data, MyShoppingCartBean::class.java).data
        // Placing the order emptied the cart although the payment failed.
        assertEquals(0, cartLeft.size)

        // onward to the order, which waits for its payment
        activity.click(R.id.tv_to_order)
        // tv_to_order on the result page leads to the order's detail, which shows it unpaid.
        until { activity.shown<MyOrderDetailFragment>()?.view?.findViewById<TextView>(R.id.tv_order_status)?.text == "待付款" }
        assertEquals("需付款：¥797.00", activity.text(R.id.tv_status_time))
    }

    @Test
    fun withoutAnAddressTheFormIsFilledAndANewAddressOutsideTheProductsRegionIsRefused() {
        // No address was saved, so the page has no default to show.
        val activity = confirmVacuumCleaner()
        // the form shows once the default address is asked for and none comes back (both rows show until then)
        until { activity.findViewById<View>(R.id.ll_default_address).visibility == View.GONE }
        // An empty form is refused before any order; the name is checked first.
        activity.click(R.id.ll_pay)
        assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.edit_name).setText("小红")
        activity.findViewById<EditText>(R.id.edit_phone).setText("13700002222")
        activity.findViewById<EditText>(R.id.edit_detail_address).setText("中山路2号")
        // Picks a province by its exact text (single fails if absent or repeated) and confirms;
        // the city and area shown come from the picker.
        fun pickRegion(province: String) {
            activity.click(R.id.ll_address_select)
            // the page's loading dialog may come and go after it: the picker is the sheet with the provinces
            val picker = ShadowDialog.getShownDialogs().last { it.findViewById<View>(com.pribenor.weshoplib.R.id.lv_province) != null }
            val provinces = picker.findViewById<ListView>(com.pribenor.weshoplib.R.id.lv_province)
            val position = (0 until provinces.adapter.count).single { provinces.adapter.getItem(it) == province }
            provinces.performItemClick(null, position, position.toLong())
            picker.findViewById<View>(com.pribenor.weshoplib.R.id.tv_confirm).performClick()
        }
        fun pay() {
            Thread.sleep(1000) // a second tap on pay within a second is taken for the same tap
            activity.click(R.id.ll_pay)
        }
        pickRegion("江苏省")
        assertEquals("江苏省 南京市 玄武区", activity.text(R.id.tv_address))
        pay()
        until { ShadowToast.getTextOfLatestToast() == "该商品在收货地址内不可售，请重选收货地址" }
        // The refusal comes before any order is stored.
        assertEquals(0, account.orders.size)

        // in Beijing it is sold: the address is kept as the default and the order placed (WeChat, not installed here)
        pickRegion("北京市")
        pay()
        until { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }
        val order = account.orders.single()
        assertEquals(0, order.orderStatus)
        // The stored order address joins province, city, area and street with commas.
        assertEquals("北京市，北京市，东城区，中山路2号", order.adress)
        // The form's address was saved as the default with the chosen province's id.
        assertEquals("北京市" to 110000, defaultAddress().let { it.provName to it.provId })
    }

    @Test
    fun anotherAddressIsPickedThroughTheUserProfileWhenTheDefaultOneIsOutsideTheProductsRegion() {
        // The default address is in Jiangsu, where the vacuum cleaner is not sold; the Beijing one
        // is saved as non-default.
        address("小红", "江苏省", "320000")
        address("小明", "北京市", "110000", isDefault = 0)
        val activity = confirmVacuumCleaner()
        until { activity.findViewById<View>(R.id.tv_address_warn).visibility == View.VISIBLE }
        assertEquals("小红", activity.text(R.id.tv_name))
        // With the default outside the product's region, the warning shows and pay stays disabled.
        assertEquals(false, activity.findViewById<View>(R.id.ll_pay).isEnabled)

        activity.click(R.id.ll_default_address)
        // The address row starts MyInfoActivity for a result; its intent is replayed below.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MyInfoActivity::class.java.name, pick.intent.component!!.className)
        val addresses = Robolectric.buildActivity(MyInfoActivity::class.java, pick.intent).setup().get()
        val list = addresses.findViewById<RecyclerView>(R.id.recycler_view)
        until {
            addresses.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 2000)
            }
            // The list counts as loaded once three rows are attached.
            list.childCount == 3
        }
        list.getChildAt(1).findViewById<View>(R.id.iv_check).performClick()
        val result = shadowOf(addresses)
        // Robolectric does not return results between activities, so the picker's result is handed
        // back to the confirm page by hand.
        shadowOf(activity).receiveResult(pick.intent, result.resultCode, result.resultIntent)
        until { activity.findViewById<View>(R.id.ll_pay).isEnabled }
        assertEquals("小明", activity.text(R.id.tv_name))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_address_warn).visibility)
        // Picking the Beijing address makes it the backend's default too, checked once that
        // request completes.
        until { defaultAddress().addressee == "小明" }
    }

    @Test
    fun backLeavesTheAddressPickerWhenItsAddressesFailToLoad() {
        address("小明", "北京市", "110000")
        val activity = confirmVacuumCleaner()
        until { activity.text(R.id.tv_name) == "小明" }
        activity.click(R.id.ll_default_address)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Only the address list request gets a 500 reply with an empty body; every other request
        // still reaches the backend.
        LoopbackServer.handler = { exchange ->
            if (exchange.requestURI.path.endsWith("/address/list")) LoopbackServer.reply(exchange, 500, ByteArray(0))
            else LoopbackServer.backend.handle(exchange)
        }
        try {
            val addresses = Robolectric.buildActivity(MyInfoActivity::class.java, pick.intent).setup().get()
            // The failed list load shows this toast.
            until { ShadowToast.getTextOfLatestToast() == "服务器开小差了" }
            addresses.onBackPressed()
            ShopSession.idle()
            // Back still finishes the picker after the load failure.
            assertEquals(true, addresses.isFinishing)
        } finally {
            // Runs even when an assertion fails, so later tests see the normal handler again.
            LoopbackServer.handler = null
        }
    }
}
