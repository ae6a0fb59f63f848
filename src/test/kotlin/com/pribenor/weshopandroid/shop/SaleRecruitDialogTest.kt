/*
 * Drives the sale and recruit dialogs of my shop under Robolectric against the loopback backend.
 * Each test seeds a seller, opens my shop and taps a button. It then waits through openDialog
 * until the dialog's first tab holds the expected number of products. The returned dialog and
 * recycler let the test read the tabs and tap a row. Success is read from the started intent, or
 * from the toast that follows a share target tapped in the newest ShareBottomSheet.
 */
package com.pribenor.weshopandroid.shop

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.fragment.AgentProductListFragment
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshopandroid.view.dialog.AgentProductListDialog
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.view.ShareBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The sale and the recruit dialogs of my shop: the product tabs, the first-use guide, a product opened or shared. */
@RunWith(RobolectricTestRunner::class)
class SaleRecruitDialogTest {
    /**
     * The getter target puts the annotation on the property's getter, which JUnit needs in order
     * to find a rule on a Kotlin property.
     */
    @get:Rule
    val settled = Settled()

    /** Taps [button] of my shop and waits for the dialog's first tab (推荐) to list [count] products. */
    private fun openDialog(button: Int, count: Int): Pair<AgentProductListDialog, RecyclerView> {
        val shop = openMyShop()
        shop.view!!.tap(button)
        // The dialog is looked up by its class name as the fragment tag, so the cast throws if the
        // tap did not add it under that tag.
        val dialog = shop.childFragmentManager.findFragmentByTag(AgentProductListDialog::class.java.name) as AgentProductListDialog
        // This is a function rather than a value because the tab fragments load asynchronously, so
        // the tab with categoryId -1 is searched again on every poll.
        fun first() = dialog.childFragmentManager.fragments.filterIsInstance<AgentProductListFragment>().firstOrNull { it.categoryId == -1 }
        // The count must match exactly: a tab that loads more or fewer products keeps the wait
        // going.
        until { first()?.adapter?.itemCount == count }
        return dialog to first()!!.view!!.findViewById(R.id.recycler_view)
    }

    @Test
    fun theSaleDialogGuidesOnceAndOpensASignedGoodWithItsDiscount() {
        seller("店主己", 1)
        val (dialog, rows) = openDialog(R.id.ll_sale, 2)
        val tabs = dialog.view!!.findViewById<TabLayout>(R.id.tab_layout)
        // the recommended tab, then the categories of my products
        assertEquals(listOf("推荐", "智能设备", "日用百货"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // row() measures and lays the list out at 480 by 4000, so the view holder for position 0
        // exists before anything is clicked.
        val row = rows.row(0)
        val guide = dialog.view!!.findViewById<View>(R.id.iv_guide_1)
        guide.performClick()
        // After one click the guide is removed from the hierarchy rather than hidden, so the
        // lookup returns null.
        assertNull(dialog.view!!.findViewById<View>(R.id.iv_guide_1))

        row.findViewById<View>(R.id.ll_parent).performClick()
        val detail = dialog.activity!!.started()
        detail.opens(ProductDetailActivity::class.java)
        // The detail is opened with this call type and the whole product as a serialized
        // MyAgentDataInfo.
        assertEquals("open_product_discount", detail.getStringExtra("callType"))
        assertEquals(101, (detail.getSerializableExtra("productDiscount") as MyAgentDataInfo).proId)
    }

    @Test
    fun theSaleDialogSharesAPosProductAndSendsAShopWithoutProductsToSign() {
        seller("店主辛", 2)
        val (dialog, rows) = openDialog(R.id.ll_sale, 3)
        // The POS row's position comes from the loaded list rather than a fixed index;
        // indexOfFirst gives -1 if no such product exists, and row() would then fail.
        val pos = dialog.childFragmentManager.fragments.filterIsInstance<AgentProductListFragment>().first { it.categoryId == -1 }
            .productList.indexOfFirst { it.productType == "POS" }
        rows.row(pos).findViewById<View>(R.id.ll_parent).performClick()
        // The last shown sheet is taken because earlier sheets stay in Robolectric's list of shown
        // dialogs.
        ShadowDialog.getShownDialogs().filterIsInstance<ShareBottomSheet>().last().window!!.decorView.tap("微信")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }

        // This user has signed no products, so the same button shows the empty state instead of
        // product rows.
        user("店主壬")
        val shop = openMyShop()
        shop.view!!.tap(R.id.ll_sale)
        val empty = shop.childFragmentManager.findFragmentByTag(AgentProductListDialog::class.java.name)!!.view!!
        until { empty.findViewById<View>(R.id.empty_ui).visibility == View.VISIBLE }
        // The sign button of the empty state starts BusinessOpportunityActivity from the shop's
        // activity.
        empty.tap(R.id.stv_sign)
        shop.activity!!.started().opens(BusinessOpportunityActivity::class.java)
    }

    @Test
    fun theRecruitDialogSharesAProductThroughWechatAndQq() {
        seller("店主庚", 2)
        val (_, rows) = openDialog(R.id.ll_recruit, 3)
        // Each share clicks the row again and takes the last shown sheet, so a sheet from the
        // previous share is never reused.
        fun share(target: String) {
            rows.row(0).findViewById<View>(R.id.ll_parent).performClick()
            val sheet = ShadowDialog.getShownDialogs().filterIsInstance<ShareBottomSheet>().last()
            sheet.window!!.decorView.tap(target)
        }
        share("微信")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
        share("QQ好友")
        until { ShadowToast.getTextOfLatestToast() == "未安装QQ客户端" }
    }
}
