/*
 * Drives the shopping cart screen under Robolectric for a signed-in session and checks both what
 * its rows show and what the backend holds afterwards. openCart seeds two entries through
 * ShoppingCartRepo, opens the cart through the module call and builds the activity that call
 * started. The first test instead reaches the cart through MainActivity's mine tab. layOut
 * measures and lays out the decor view so the RecyclerView attaches its rows; row, shownFragment
 * and click read the screen through it or through the fragment managers. serverNumbers re-reads
 * the cart from the repository, so quantity taps can be checked against stored data and not only
 * the screen.
 */
package com.pribenor.weshopandroid.moduleshoppingcart

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.moduleshoppingcart.fragment.ShoppingCartFragment
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.view.ProductSpecificationBottomSheet
import com.quarafen.android.modularization.ModuleManager
import com.quarafen.android.modularization.call
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The cart from the mine tab or its module: specifications, quantities, the checked items' total, settling, deleting. */
@RunWith(RobolectricTestRunner::class)
class ShoppingCartTest {
    @get:Rule
    val settled = Settled()

    /**
     * Set by openCart or by the first test before any helper reads it; every helper below goes
     * through it.
     */
    private lateinit var activity: Activity

    /** A cart of one cream (98.00) and 99 white speakers (209.00 each), opened as the app opens it. */
    private fun openCart() {
        val account = ShopSession.signIn()
        // Row 0 on screen is this cream entry and row 1 the speakers below; the tests index rows
        // in that order.
        ShoppingCartRepo.addShoppingCart("105", "3", 1, account.info.id)
        // 99 is the top of the allowed quantity, so tv_plus on this row must leave it unchanged.
        ShoppingCartRepo.addShoppingCart("101", "1", 99, account.info.id, "2", "1012")
        // The module has to be registered before the call below names it.
        ModuleManager.registerModule(ModuleShoppingCart())
        val app = RuntimeEnvironment.getApplication()
        call(app, "module_shopping_cart", "open_shopping_cart")
        // Robolectric records started activities without launching them, so the intent is taken
        // here and replayed into a built ShoppingCartActivity.
        val intent = shadowOf(app).nextStartedActivity
        activity = Robolectric.buildActivity(ShoppingCartActivity::class.java, intent).setup().get()
        // Two attached rows means both entries have loaded from the backend.
        until { layOut().childCount == 2 }
    }

    /**
     * Nothing lays the window out here, so without this explicit 480×2000 pass the RecyclerView
     * would attach no rows and childCount would stay 0.
     */
    private fun layOut(): RecyclerView {
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 2000)
        return activity.findViewById(R.id.recycler_view)
    }

    /**
     * Re-lays out on every call so the row reflects the newest data, indexed among the attached
     * children.
     */
    private fun row(i: Int) = layOut().getChildAt(i)

    /**
     * Bottom sheets such as the specification picker and the delete confirmation sit in the cart
     * fragment's child manager; the newest is taken, null when none. single fails unless exactly
     * one cart fragment exists.
     */
    private fun shownFragment() = (activity as ShoppingCartActivity).supportFragmentManager.fragments
        .filterIsInstance<ShoppingCartFragment>().single().childFragmentManager.fragments.lastOrNull()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun click(view: View, id: Int) {
        view.findViewById<View>(id).performClick()
        ShopSession.idle()
    }

    /** The numbers of the cart's entries, as the backend keeps them. */
    private fun serverNumbers() =
        Gson().fromJson(ShoppingCartRepo.reqMyShoppingCart().data, MyShoppingCartBean::class.java).data.map { it.productNum }

    @Test
    fun theMineTabsCartEntryOpensTheCartWhereTheSpecificationChangesAndTheCheckedItemsSettle() {
        val account = ShopSession.signIn()
        // One entry of quantity 2 with specification "1"/"1011", the only row the cart will show.
        ShoppingCartRepo.addShoppingCart("101", "1", 2, account.info.id, "1", "1011")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(main.window.decorView, R.id.ll_mine)
        click(main.window.decorView, R.id.item_my_shopping_cart)
        val intent = shadowOf(main).nextStartedActivity
        activity = Robolectric.buildActivity(ShoppingCartActivity::class.java, intent).setup().get()
        until { layOut().childCount == 1 }
        assertEquals("黑色,黑色", row(0).text(R.id.tv_specification))

        click(row(0), R.id.tv_specification)
        until { shownFragment() is ProductSpecificationBottomSheet }
        val sheet = shownFragment()!!.view!!.findViewById<ViewGroup>(R.id.fbl_container_specification)
        (0 until sheet.childCount).map { sheet.getChildAt(it) as TextView }.single { it.text == "白色" }.performClick()
        click(shownFragment()!!.view!!, R.id.tv_confirm)
        // The row updates only after the confirm round trip, so this waits instead of asserting at
        // once.
        until { row(0).text(R.id.tv_specification) == "白色,黑色" }
        assertEquals("¥209.00", row(0).text(R.id.tv_sale_price))

        click(row(0), R.id.checkbox)
        click(activity.window.decorView, R.id.tv_settle)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MyOrderActivity::class.java.name, next.component!!.className)
        // Checking a row and settling passes the checked entries as the serializable
        // "product_list" extra; here the new attrId "2" with quantity 2 kept.
        val settled = next.getSerializableExtra("product_list") as List<*>
        assertEquals(listOf("2" to 2), settled.map { (it as MyShopingCartData).attrId to it.productNum })
    }

    @Test
    fun quantitiesStayWithin1And99AndTheTotalIsThatOfTheCheckedItems() {
        openCart()
        click(activity.window.decorView, R.id.tv_settle)
        // With nothing checked, settling shows only this toast.
        assertEquals("请选中产品", ShadowToast.getTextOfLatestToast())

        click(row(0), R.id.tv_minus)
        click(row(1), R.id.tv_plus)
        // Both taps were at the bounds: minus at 1 and plus at 99 change nothing, so the backend
        // still holds [1, 99].
        assertEquals(listOf(1, 99), serverNumbers())
        click(row(0), R.id.tv_plus)
        until { row(0).text(R.id.tv_num) == "2" }
        assertEquals(listOf(2, 99), serverNumbers())

        click(row(0), R.id.checkbox)
        // Only row 0 is checked: 2 × 98.00 = 196.00, and the settle label counts 1 item.
        assertEquals("196.00", activity.window.decorView.text(R.id.tv_total_price))
        assertEquals("去结算(1)", activity.window.decorView.text(R.id.tv_settle))
        click(activity.window.decorView, R.id.checkbox_all)
        click(row(1), R.id.tv_minus)
        until { row(1).text(R.id.tv_num) == "98" }
        // With both checked after 99 → 98: 2 × 98.00 + 98 × 209.00 = 196.00 + 20482.00 = 20678.00.
        assertEquals("20678.00", activity.window.decorView.text(R.id.tv_total_price))
        assertEquals("去结算(2)", activity.window.decorView.text(R.id.tv_settle))
    }

    @Test
    fun theCheckedItemsAreDeletedInManageModeOrTheCartCleared() {
        openCart()
        // The toolbar's right button switches on manage mode, which shows the ll_manage bar.
        click(activity.window.decorView, R.id.tv_toolbar_right)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_manage).visibility)
        click(row(1), R.id.checkbox)
        click(activity.window.decorView, R.id.stv_delete_shopping_cart)
        // Deleting goes through a confirmation sheet, whose tv_confirm removes the checked
        // speakers.
        click(shownFragment()!!.view!!, R.id.tv_confirm)
        until { layOut().childCount == 1 }
        assertEquals("保湿面霜", row(0).text(R.id.tv_product_name))
        // Only the cream remains, with its quantity 1 unchanged.
        assertEquals(listOf(1), serverNumbers())

        click(activity.window.decorView, R.id.tv_toolbar_right)
        click(activity.window.decorView, R.id.stv_clear_shopping_cart)
        click(shownFragment()!!.view!!, R.id.tv_confirm)
        // The empty layout shows once the cleared cart reloads; the backend must hold no entries
        // either.
        until { activity.findViewById<View>(R.id.layout_empty_ui).visibility == View.VISIBLE }
        assertEquals(emptyList<Int>(), serverNumbers())
    }
}
