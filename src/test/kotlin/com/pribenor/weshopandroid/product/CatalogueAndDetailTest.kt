/*
 * Robolectric tests covering the business-opportunity catalogue and the product detail page. The
 * catalogue tests start from the home screen and wait for category tabs from the loopback backend.
 * One of them swaps the server handler to force a failed load and then a retry. The detail tests
 * open a product as a seller or plain user and use the specification sheet, the cart and the buy
 * flow. They also call the page's JavaScript bridge directly, checking each result through toasts
 * and the intents the activity started.
 */
package com.pribenor.weshopandroid.product

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.moduleshoppingcart.ShoppingCartActivity
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.fragment.BrandDetailFragment
import com.pribenor.weshopandroid.product.fragment.BusinessOpportunityFragment
import com.pribenor.weshopandroid.product.fragment.ProductListNewFragment
import com.pribenor.weshopandroid.product.fragment.product_detail.ProductDetailFragment
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.view.ProductSpecificationBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The business-opportunity catalogue, and a product's page: its introduction, cart, buying and sharing. */
@RunWith(RobolectricTestRunner::class)
class CatalogueAndDetailTest {
    /**
     * Public getter so that JUnit can find the rule.
     */
    @get:Rule
    val settled = Settled()


    /**
     * The tab labels in display order, read through getTabAt for each index below tabCount.
     */
    private fun TabLayout.texts() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    @Test
    fun theCatalogueShowsEachCategorysProductsAndOpensOne() {
        GlobalState.authToken = ""
        // openHome grants the location permissions first, so the home screen opens without a
        // permission prompt.
        val (main, home) = openHome()
        home.view!!.tap(R.id.ll_business_opportunity)
        // Robolectric does not launch the intent the home tab started, so the test builds
        // BusinessOpportunityActivity from that intent itself.
        val activity = Robolectric.buildActivity(BusinessOpportunityActivity::class.java, main.started()).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // The categories come from the backend, so the test waits until all five tabs exist.
        until { tabs.tabCount == 5 }
        assertEquals(listOf("推荐", "智能设备", "金融服务", "日用百货", "美妆个护"), tabs.texts())

        tabs.getTabAt(2)!!.select()
        // Lays the window out so that the pager creates the page for the selected tab.
        activity.layOut()
        // Several list fragments can live in the pager's child manager at once, so the page is
        // picked by its categoryId argument; single fails if none or several match.
        val page = activity.supportFragmentManager.fragments.filterIsInstance<BusinessOpportunityFragment>().single().childFragmentManager.fragments
            .filterIsInstance<ProductListNewFragment>().single { it.arguments!!.getInt("categoryId") == 2 }
        // The adapter fills after the product request returns, so the test waits for four rows
        // before checking their ids.
        until { page.adapter.dataList.size == 4 }
        assertEquals(listOf(102, 103, 106, 107), page.adapter.dataList.map { (it as ProductInfo).id })
        // A second layout binds the RecyclerView rows, so getChildAt(0) is the first product row.
        activity.layOut()
        page.view!!.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        // Clicking the first row starts ProductDetailActivity with that row's productId, 102.
        assertEquals(102, activity.started().apply { opens(ProductDetailActivity::class.java) }.getIntExtra("productId", 0))
    }

    @Test
    fun aFailedLoadOfTheCategoriesOffersARetry() {
        // The address is read and discarded before the handler is replaced, the same access
        // openHome and openProduct make.
        LoopbackServer.address
        // Only the category list request is answered with a 502 and an empty body; every other
        // path still goes to the backend.
        LoopbackServer.handler = {
            if (it.requestURI.path.endsWith("/product/category/list")) LoopbackServer.reply(it, 502, ByteArray(0))
            else LoopbackServer.backend.handle(it)
        }
        // The finally block clears the handler even if an assertion fails, so later tests see the
        // normal backend.
        try {
            val activity = Robolectric.buildActivity(BusinessOpportunityActivity::class.java).setup().get()
            // Safe-call because the error view may not be in the hierarchy until the failure is
            // shown.
            until { activity.findViewById<View>(R.id.ll_error)?.isShown == true }
            // The handler is cleared before the retry, so the refresh's request reaches the
            // backend and succeeds.
            LoopbackServer.handler = null
            activity.findViewById<View>(R.id.tv_refresh).performClick()
            until { activity.findViewById<TabLayout>(R.id.tab_layout).tabCount == 5 }
            assertEquals(false, activity.findViewById<View>(R.id.ll_error).isShown)
        } finally {
            LoopbackServer.handler = null
        }
    }

    /**
     * Null until the bottom sheet has been added and inflated its view.
     */
    private fun ProductDetailFragment.sheet() =
        childFragmentManager.fragments.filterIsInstance<ProductSpecificationBottomSheet>().singleOrNull()?.view

    /** Chooses the white speaker in the specification sheet the page opened, then taps [button]. */
    private fun ProductDetailFragment.chooseWhite(button: Int) {
        // The sheet is added after the button's tap, so the test waits for its view first.
        until { sheet() != null }
        // The text is looked up inside each group separately: tap(String) needs exactly one shown
        // TextView with that text, and the text appears in both groups.
        for (group in listOf(R.id.fbl_container_specification, R.id.fbl_container_color)) {
            sheet()!!.findViewById<ViewGroup>(group).tap("白色")
        }
        sheet()!!.tap(button)
    }

    @Test
    fun aSellerAddsToTheCartAndBuysFromTheProductPage() {
        seller("卖家丙", 1)
        val activity = openProduct(productIntent(101))
        val page = activity.page()
        val view = page.view!!
        // The page's web view loads the product's introduction page for id 101.
        assertEquals("http://www.docs-site.example/product/101.html", shadowOf(view.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.ll_sale_bottom_btn).visibility)
        // The cart count badge stays hidden while the cart is empty.
        assertEquals(View.GONE, view.findViewById<View>(R.id.tv_shopping_cart_num).visibility)

        view.tap(R.id.tv_add_shopping_cart)
        page.chooseWhite(R.id.tv_confirm)
        // The badge text changes once the add-to-cart request returns.
        until { view.findViewById<TextView>(R.id.tv_shopping_cart_num).text == "1" }
        assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast())
        // Reads the cart straight from the repository to check that one line was stored, with
        // attribute 2 at 209.
        val cart = Gson().fromJson(ShoppingCartRepo.reqMyShoppingCart().data, MyShoppingCartBean::class.java).data
        assertEquals(listOf("2" to 209f), cart.map { it.attrId to it.salePrice })
        view.tap(R.id.tv_shopping_cart)
        // The cart icon opens ShoppingCartActivity.
        activity.started().opens(ShoppingCartActivity::class.java)

        view.tap(R.id.tv_bug_myself)
        // Choosing the same white variant with the buy-now button starts the order screen instead
        // of adding to the cart.
        page.chooseWhite(R.id.tv_bug_now)
        val order = activity.started()
        order.opens(MyOrderActivity::class.java)
        assertEquals(101, (order.getSerializableExtra("productDetail") as ProductDetailInfo).id)
        // The order intent carries the chosen attribute id and the npId of that variant.
        assertEquals(listOf("2", "1012"), listOf(order.getStringExtra("attrId"), order.getStringExtra("npId")))
        assertEquals(209f, order.getFloatExtra("salePrice", 0f))
    }

    @Test
    fun theIntroductionPageCallsTheAppThroughItsBridge() {
        // A verified user who has signed nothing, so choosing a variant from the page is refused.
        user("访客丁")
        val activity = openProduct(productIntent(101))
        // The bridge the page registered under the name android is fetched from the web view
        // shadow and called as JavaScript would call it.
        val bridge = shadowOf(activity.page().view!!.findViewById<WebView>(R.id.web_view))
            .getJavascriptInterface("android") as ProductDetailFragment.JsInteration
        bridge.chooseProductSubTypeFromJs(null)
        // Runs what the bridge call posted before the toast is read.
        ShopSession.idle()
        assertEquals("请先签约该产品", ShadowToast.getTextOfLatestToast())
        bridge.toskPolicy("http://www.docs-site.example/product/policy.html")
        // The policy link opens WebViewActivity titled as the commission policy.
        assertEquals("佣金政策", activity.started().apply { opens(WebViewActivity::class.java) }.getStringExtra("title"))
        bridge.partnerUrlFromJs("http://www.docs-site.example/brand/1.html")
        val brand = activity.started().getBundleExtra("bundle")!!
        // The brand link starts a SingleFragmentActivity whose bundle names BrandDetailFragment.
        assertEquals(BrandDetailFragment::class.java.name, brand.getString(SingleFragmentActivity.FRAGMENT_NAME))
        bridge.proIdFromJs("104")
        assertEquals(104, activity.started().apply { opens(ProductDetailActivity::class.java) }.getIntExtra("productId", 0))
        // Opening another product from the bridge starts a new detail page for 104 and finishes
        // this one.
        assertEquals(true, activity.isFinishing)
    }

    @Test
    fun aSignedPosIsSharedToWeChatOrBoughtOnItsPage() {
        // The seller signs supplier 2, whose product 102 shows the two entry buttons checked
        // below.
        seller("卖家戊", 2)
        val activity = openProduct(productIntent(102))
        val view = activity.page().view!!
        assertEquals(listOf("进件", "分享进件"), listOf(R.id.tv_left_btn, R.id.tv_right_btn).map { view.findViewById<TextView>(it).text.toString() })
        view.tap(R.id.tv_left_btn)
        val buy = activity.started()
        // The left button hands the buy page for 102 to an ACTION_VIEW intent rather than to an
        // in-app screen.
        assertEquals(Intent.ACTION_VIEW to "http://www.docs-site.example/product/buy.html?id=102", buy.action to buy.dataString)

        view.tap(R.id.tv_right_btn)
        // The right button opens a share dialog; with WeChat absent, its WeChat option ends in the
        // toast awaited below.
        shownDialog().tap("微信")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
    }
}
