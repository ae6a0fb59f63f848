/*
 * Exercises the shop's business screens against the in-process backend: agent products with their
 * agreement and policy links, business progress with filtered apply-card records and super-code
 * registrations, and per-product performance. Each test creates an account with seller(...) and
 * opens a screen. It then waits with until(...) for a list to fill before reading rows, because
 * the lists load after the screen is shown. Row data comes from BaseRvFooterAdapter.dataList and
 * row views from row(...). A link a row opens is checked as the url argument of the dialog,
 * fragment or intent it produces.
 */
package com.pribenor.weshopandroid.shop

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.AgentProductInfoActivity
import com.pribenor.weshopandroid.activity.shop.BusinessInfoActivity
import com.pribenor.weshopandroid.activity.shop.PerformanceActivity
import com.pribenor.weshopandroid.fragment.shop.agentproduct.AgentProductInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.businessinfo.ApplyCardChildFragment
import com.pribenor.weshopandroid.fragment.shop.businessinfo.BusinessInfoListFragment
import com.pribenor.weshopandroid.fragment.shop.businessinfo.SuperCodeProgressFragment
import com.pribenor.weshopandroid.fragment.shop.performance.PerformanceListFragment
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.view.dialog.PolicyDetailDialog
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.fragment.ContractDetailFragment
import com.pribenor.weshoplib.model.ApplyCardRecord
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.SuperCodeCheckStatus
import com.pribenor.weshoplib.model.SuperCodeProgressData
import com.pribenor.weshoplib.util.TimeUtil
import com.prirovia.common.rv.BaseRvFooterAdapter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Agent products with their agreement and policy, business progress (apply cards by status, super-code registrations), performance. */
@RunWith(RobolectricTestRunner::class)
class BusinessTest {
    @get:Rule
    val settled = Settled()

    /**
     * The data behind a list. The cast throws if the list's adapter is not a BaseRvFooterAdapter.
     */
    private fun RecyclerView.rows() = (adapter as BaseRvFooterAdapter).dataList

    @Test
    fun agentProductsShowTheAgreementOfThoseSignedByItAndEachOnesPolicy() {
        seller("代理甲", 2)
        val shop = openMyShop()
        shop.handleEvent("产品代理信息")
        val activity = shop.activity!!.launchStarted(AgentProductInfoActivity::class.java)
        // The tab pages are siblings under one parent fragment; the one whose categoryId is -1 is
        // used as the list of all products.
        val all = activity.shown(AgentProductInfoListFragment::class.java).parentFragment!!.childFragmentManager.fragments
            .filterIsInstance<AgentProductInfoListFragment>().first { it.categoryId == -1 }
        // Waits until all three products have loaded, because the lookups below need both a signed
        // and an unsigned product among them.
        until { all.adapter.dataList.size == 3 }
        val list = all.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        val products = list.rows().map { it as MyAgentDataInfo }
        // indexOfFirst returns -1 when no product has that signType, and row(-1) would then fail,
        // so the data must hold both kinds.
        val signed = products.indexOfFirst { it.signType == "Agreement_sign" }
        val unsigned = products.indexOfFirst { it.signType == "No_sign" }
        // Only a signed product offers its agreement; the unsigned row hides that button.
        assertEquals(View.GONE, list.row(unsigned).findViewById<View>(R.id.stv_show_agreement).visibility)
        // signed today
        assertEquals(TimeUtil.getTimeYearAndMonthDay(System.currentTimeMillis()),
            list.row(signed).findViewById<TextView>(R.id.tv_sign_time).text.toString())

        // each product's own policy page
        for (row in listOf(unsigned, signed)) {
            // Each policy dialog is closed before the next tap, so shown(...) finds the new dialog
            // and not the previous one.
            list.row(row).tap(R.id.stv_show_policy)
            val policy = activity.shown(PolicyDetailDialog::class.java)
            // The policy link carries the row's own proId as its query, so the two rows must give
            // different urls.
            assertEquals("http://www.docs-site.example/product/policy.html?proId=${products[row].proId}", policy.arguments!!.getString("url"))
            policy.view!!.tap(R.id.tv_close)
        }
        list.row(signed).tap(R.id.stv_show_agreement)
        // The agreement opens in a ContractDetailFragment whose url argument is the product's
        // agreementLink, unchanged.
        assertEquals(products[signed].agreementLink, activity.shown(ContractDetailFragment::class.java).arguments!!.getString("url"))
    }

    @Test
    fun applyCardsAreFilteredByStatusAndARejectedRegistrationOpensItsPage() {
        val me = seller("代理乙", 2)
        // twenty-four: a second page
        for ((state, name) in listOf(1 to "审核中", 3 to "驳回") + List(22) { 2 to "成功" }) {
            // One record in state 1, one in state 3 and twenty-two in state 2 make 24 in all. That
            // is more than a first page of 20, and the filter for state 2 later leaves 22.
            me.applyCards += ApplyCardRecord("", "申请人$state", name, state, "", "银行", 1_700_000_000_000L, "")
        }
        // The first registration is rejected and carries a fix link; the second has passed. Only
        // the rejected one should offer its modify button.
        me.registrations += SuperCodeProgressData("商户甲", "甲", "13900000000", "2024-01-02", SuperCodeCheckStatus("2", "驳回"), "照片不清", "http://www.storefront.example/fix")
        me.registrations += SuperCodeProgressData("商户乙", "乙", "13900000001", "2024-01-03", SuperCodeCheckStatus("3", "通过"), "")
        val activity = launch(BusinessInfoActivity::class.java)
        val page = activity.shown(BusinessInfoListFragment::class.java)
        // Two summary rows: one for the apply cards (productType SHENKAR) and one for the
        // registrations. 1 - cards below picks the other row, e.g. cards = 0 gives row 1.
        until { page.dataList.size == 2 }
        val list = page.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        val cards = page.dataList.indexOfFirst { it.productType == "SHENKAR" }
        // The count shows all 24 records, not just the first page.
        assertEquals("24", list.row(cards).findViewById<TextView>(R.id.tv_record_num).text.toString())

        list.row(cards).tap(R.id.stv_show_progress)
        val records = activity.shown(ApplyCardChildFragment::class.java)
        val recordList = records.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // pages waits for a 20-row first page, fetches row 0 through row(...), and then waits for
        // the full size: 24 records give 20 + 4, and 22 give 20 + 2.
        fun pages(size: Int) {
            until { recordList.rows().size == 20 }
            recordList.row(0)
            until { recordList.rows().size == size }
        }
        pages(24)
        // tv_filter opens a popup window. The chosen option's text includes the count, 22, which
        // matches the successful records set up above.
        records.view!!.tap(R.id.tv_filter)
        until { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!.contentView.tap("成功(22)")
        pages(22)
        // After filtering, every loaded record must be in state 2.
        assertEquals(setOf(2), recordList.rows().map { (it as ApplyCardRecord).state }.toSet())

        // Back leaves the records page and returns to the summary list.
        activity.onBackPressed()
        list.row(1 - cards).tap(R.id.stv_show_progress)
        val progress = activity.shown(SuperCodeProgressFragment::class.java).view!!.findViewById<RecyclerView>(R.id.recycler_view)
        until { progress.rows().size == 2 }
        // Row 1 is the registration that passed, so it shows no modify button.
        assertEquals(View.GONE, progress.row(1).findViewById<View>(R.id.stv_modify).visibility)
        progress.row(0).tap(R.id.stv_modify)
        // Modify on the rejected registration starts an ACTION_VIEW intent on its fix link.
        val fix = activity.started()
        assertEquals(listOf(Intent.ACTION_VIEW, "http://www.storefront.example/fix"), listOf(fix.action, fix.dataString))
    }

    @Test
    fun performanceListsEachProductsSalesAndOpensItsChart() {
        val me = seller("代理丙", 1)
        val activity = launch(PerformanceActivity::class.java)
        // As in the products test, the all-products page is the sibling whose categoryId argument
        // is -1.
        val all = activity.shown(PerformanceListFragment::class.java).parentFragment!!.childFragmentManager.fragments
            .filterIsInstance<PerformanceListFragment>().first { it.arguments!!.getInt("categoryId") == -1 }
        val list = all.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Waits for two items in the adapter before the first row is read.
        until { list.adapter!!.itemCount == 2 }
        val product = list.rows()[0] as MyAgentDataInfo
        assertEquals(product.proName, list.row(0).findViewById<TextView>(R.id.tv_product_name).text.toString())
        // stv opens that product's chart in WebViewActivity. The url combines the seller's uuid
        // with the row's proId.
        list.row(0).tap(R.id.stv)
        val chart = activity.started()
        chart.opens(WebViewActivity::class.java)
        // the agent's sales chart of that product
        assertEquals("http://www.docs-site.example/product/chart.html?uuid=${me.uuid}&proId=${product.proId}",
            chart.getStringExtra("url"))
    }
}
