// Not compiled yet: it moves to src/test/kotlin (same path) once wxapi (WxPayUtil, WXEntryActivity) is in the
// build and the order lines of excluded-sources.txt are removed.
package com.pribenor.weshopandroid.order

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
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
import com.pribenor.weshopandroid.order.fragment.MyOrderFragment
import com.pribenor.weshopandroid.order.fragment.OrderListFragment
import com.pribenor.weshopandroid.order.fragment.PayResultFragment
import com.pribenor.weshoplib.model.DefaultAddressInfo
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.quarafen.android.modularization.ModuleManager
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
import shopbackend.Account

/** Confirming and paying an order (points, Alipay), its result, and the list of orders. */
@RunWith(RobolectricTestRunner::class)
class OrderTest {
    @get:Rule
    val settled = Settled()

    private lateinit var account: Account

    @Before
    fun setUp() {
        account = ShopSession.signIn()
        AddressRepo.getInstance().saveAddress("幸福路1号", "小明", "13700001111", "北京市", "110000", "北京市", "110100",
            "东城区", "110101", 1)
        ModuleManager.registerModule(ModuleOrder())
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        ShopSession.idle()
    }

    private inline fun <reified T : Fragment> AppCompatActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null }

    @Test
    fun pointsPayUpTo100AYuanOfASingleProduct() {
        account.integral = 25000
        val cream = Gson().fromJson(ProductRepo.getProductDetail("105").data, ProductDetailBean::class.java).data
        val app = RuntimeEnvironment.getApplication()
        // as the product page buys two of a product without specifications
        call(app, "module_order", "open_confirm_order_fragment") {
            bundle.putSerializable("productDetail", cream)
            bundle.putString("attrName", "")
            bundle.putString("npName", "")
            bundle.putString("attrId", "")
            bundle.putString("npId", "")
            bundle.putInt("buyNum", 2)
            bundle.putFloat("salePrice", cream.salePrice)
        }
        val activity = ShopSession.open {
            Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        }
        until { activity.findViewById<View>(R.id.ll_pay).isEnabled && activity.text(R.id.tv_name) == "小明" }
        assertEquals("250.00", activity.text(R.id.tv_money_of_score_deduction))
        assertEquals("196.00", activity.text(R.id.tv_actual_price))

        // all the points offered are capped at the order's 196.00
        activity.click(R.id.switch_score)
        assertEquals("19600", activity.text(R.id.edit_score))
        assertEquals("0.00", activity.text(R.id.tv_actual_price))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_pay_way).visibility)
        activity.findViewById<EditText>(R.id.edit_score).setText("150")
        assertEquals("1.50", activity.text(R.id.tv_money_of_cur_score_deduction))
        assertEquals("194.50", activity.text(R.id.tv_actual_price))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_pay_way).visibility)

        activity.findViewById<EditText>(R.id.edit_score).setText("19600")
        activity.click(R.id.ll_pay)
        val dialog = activity.supportFragmentManager.fragments.single { it.childFragmentManager.fragments.isNotEmpty() }
            .childFragmentManager.fragments.filterIsInstance<ConfirmIntegralPayDialog>().single()
        assertEquals("将使用19600积分购买该产品", dialog.view!!.findViewById<TextView>(R.id.tv_use_integral).text.toString())
        dialog.view!!.findViewById<View>(R.id.tv_confirm_pay).performClick()
        until { activity.shown<PayResultFragment>() != null }
        assertEquals("支付成功", activity.text(R.id.tv_pay_status))
        assertEquals("¥0.00", activity.text(R.id.tv_pay_amount))
        assertEquals(5400, account.integral)
    }

    @Test
    fun aCartOfSeveralProductsTakesNoPointsAndAnUnpaidAlipayOrderAwaitsPayment() {
        account.integral = 25000
        ShoppingCartRepo.addShoppingCart("105", "3", 1, account.info.id)
        ShoppingCartRepo.addShoppingCart("104", "1", 1, account.info.id, "3", "1041")
        val cart = Robolectric.buildActivity(ShoppingCartActivity::class.java).setup().get()
        until { cart.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount == 2 }
        cart.click(R.id.checkbox_all)
        cart.click(R.id.tv_settle)
        val activity = ShopSession.open {
            Robolectric.buildActivity(MyOrderActivity::class.java, shadowOf(cart).nextStartedActivity).setup().get()
        }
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
        assertEquals(0, cartLeft.size)

        // onward to the order, which waits for its payment
        ShopSession.open { activity.click(R.id.tv_to_order) }
        until { activity.shown<MyOrderDetailFragment>()?.view?.findViewById<TextView>(R.id.tv_order_status)?.text == "待付款" }
        assertEquals("需付款：¥797.00", activity.text(R.id.tv_status_time))
    }

    @Test
    fun theOrderListShowsEachOrderAndATapOpensIt() {
        // two white speakers, ordered as the confirm page orders them
        val address = Gson().fromJson(AddressRepo.getInstance().getDefaultAddress().data, DefaultAddressInfo::class.java).data
        OrderRepo.getInstance().reqOrderPay("{\"paymentMethod\":\"wechatpay\",\"receiveId\":${address.addressId},\"integral\":0," +
            "\"products\":[{\"productId\":101,\"supplierId\":1,\"quantity\":2,\"salePrice\":209.0,\"attrId\":\"2\",\"npId\":\"1012\"}]}")
        val activity = ShopSession.open { Robolectric.buildActivity(MyOrderActivity::class.java).setup().get() }
        val all = activity.supportFragmentManager.fragments.filterIsInstance<MyOrderFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<OrderListFragment>().single { it.arguments!!.getInt("orderStatus") == -1 }
        val list = all.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        until {
            activity.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
                layout(0, 0, 480, 2000)
            }
            list.childCount > 0
        }
        val row = list.getChildAt(0)
        assertEquals("待付款", row.findViewById<TextView>(R.id.tv_order_status).text.toString())
        assertEquals("颜色:白色,出货价:白色", row.findViewById<TextView>(R.id.tv_color_type).text.toString())
        assertEquals("共2件商品  合计：¥418.00", row.findViewById<TextView>(R.id.tv_total_price).text.toString())

        ShopSession.open { row.performClick() }
        until { activity.shown<MyOrderDetailFragment>()?.view?.findViewById<TextView>(R.id.tv_status_time)?.text == "需付款：¥418.00" }
    }
}
