/*
 * Shows ProductSpecificationBottomSheet in a Robolectric activity, built from a bean with two
 * option groups: capacities carrying prices and ids, and colours with zero prices. After each tap
 * the main looper is idled, so click handlers and fragment transactions run before the assertions.
 * The Callback stores its eight arguments as one list per call, so a test can check both whether a
 * choice went out and what it carried. One test buys from a new sheet, one confirms a sheet opened
 * from a cart entry after its state is saved and parcelled, and one checks that recreating the
 * activity leaves no sheet behind.
 */
package com.pribenor.weshoplib.view

import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.OutPrice
import com.pribenor.weshoplib.model.PriceSpecification
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.model.ProductSpecificationData
import com.pribenor.weshoplib.model.WithPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Choosing a product's specification, colour and number before buying it or adding it to the cart. */
@RunWith(RobolectricTestRunner::class)
class ProductSpecificationBottomSheetTest {
    @get:Rule
    val settled = Settled()

    /**
     * In the buy test the fifth value of the chosen capacity, 129 for 128G, becomes the shown and
     * returned sale price, and the product id 602 comes from the chosen colour entry.
     */
    private val bean = ProductSpecificationBean(ProductSpecificationData(
        WithPrice("容量", listOf(
            PriceSpecification(11, 0, "64G", 80f, 99f, 501, 1),
            PriceSpecification(12, 0, "128G", 100f, 129f, 502, 1))),
        OutPrice("颜色", listOf(
            PriceSpecification(0, 21, "黑色", 0f, 0f, 601, 2),
            PriceSpecification(0, 22, "白色", 0f, 0f, 602, 2)))))
    /**
     * One entry per callback, in argument order: attrs, npId, attrName, npName, proId, num,
     * salePrice, eventType.
     */
    private val chosen = ArrayList<List<Any>>()
    private val callback = object : ProductSpecificationBottomSheet.Callback {
        override fun callback(attrs: String, npId: String, attrName: String, npName: String, proId: Long, num: Int,
                              salePrice: Float, eventType: Int) {
            chosen += listOf(attrs, npId, attrName, npName, proId, num, salePrice, eventType)
        }
    }
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()

    @Before
    fun setUp() {
        // Runs before each test, so Tool is set up with the application before any sheet is built.
        Tool.init(RuntimeEnvironment.getApplication())
    }

    private fun show(sheet: ProductSpecificationBottomSheet): View {
        sheet.show(controller.get().supportFragmentManager, "spec")
        shadowOf(Looper.getMainLooper()).idle()
        // The sheet's view exists only after its transaction has run, which the idle above
        // ensures.
        return sheet.view!!
    }

    private fun View.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Finds the one child of a chip container whose text matches; single() fails the test if there
     * is none or more than one.
     */
    private fun View.chip(list: Int, text: String) =
        findViewById<ViewGroup>(list).let { group -> (0 until group.childCount).map { group.getChildAt(it) } }
            .single { (it as TextView).text == text }

    @Test
    fun buyingNeedsBothChoicesAndTakesThePriceOfTheSpecification() {
        // The sheet opens showing the price passed in, 99, formatted with a currency sign and two
        // decimals.
        val view = show(ProductSpecificationBottomSheet.newInstance(bean, "", 99f, 1, callback))
        assertEquals("¥99.00", view.findViewById<TextView>(R.id.tv_sale_price).text.toString())

        view.chip(R.id.fbl_container_specification, "128G").performClick()
        // With only a capacity picked, buying shows a toast and sends nothing to the callback.
        view.click(R.id.tv_bug_now)
        assertEquals("请选择产品规格", ShadowToast.getTextOfLatestToast())
        assertTrue(chosen.isEmpty())

        view.chip(R.id.fbl_container_color, "白色").performClick()
        // Two pluses and one minus take the number from 1 to 2, which is the num the callback
        // receives.
        view.click(R.id.tv_plus)
        view.click(R.id.tv_plus)
        view.click(R.id.tv_minus)
        assertEquals("¥129.00", view.findViewById<TextView>(R.id.tv_sale_price).text.toString())
        assertEquals("已选：\"128G\"、\"白色\"", view.findViewById<TextView>(R.id.tv_selected).text.toString())
        view.click(R.id.tv_bug_now)
        // Buying gives event type 1, while confirming a cart entry in the next test gives 2.
        assertEquals(listOf("12", "22", "128G", "白色", 602L, 2, 129f, 1), chosen.single())
    }

    @Test
    fun aCartEntryOpensWithItsChoiceAndSurvivesTheScreenBeingSaved() {
        // A cart entry that already names 64G and black by their ids, so the sheet opens with both
        // chosen.
        val entry = MyShopingCartData("c1", "手机", 99f, "", 1, "11", "21", 1, "64G", "黑色", 501, 7)
        val view = show(ProductSpecificationBottomSheet.newInstance(bean, entry, callback))
        // For a cart entry the number row is hidden.
        assertEquals(View.GONE, view.findViewById<View>(R.id.ll_num).visibility)
        // as when the app goes to the background: the saved state, with the sheet's arguments, is parcelled
        val saved = Bundle()
        controller.saveInstanceState(saved)
        // Writing the saved bundle into a Parcel throws if the sheet's saved arguments hold
        // anything that cannot be parcelled, which would fail the test.
        Parcel.obtain().apply { writeBundle(saved) }.recycle()
        view.click(R.id.tv_confirm)
        val choice = chosen.single()
        // The preset ids and names come back unchanged after the state was saved.
        assertEquals(listOf("11", "21", "64G", "黑色"), choice.take(4))
        assertEquals(2, choice[7])
    }

    @Test
    fun aSheetTheSystemRecreatesClosesRatherThanTakeAChoiceItCannotHandOn() {
        val entry = MyShopingCartData("c1", "手机", 99f, "", 1, "11", "21", 1, "64G", "黑色", 501, 7)
        show(ProductSpecificationBottomSheet.newInstance(bean, entry, callback))
        // as on a rotation: the activity and its fragments are rebuilt from the saved state
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is ProductSpecificationBottomSheet })
    }
}
