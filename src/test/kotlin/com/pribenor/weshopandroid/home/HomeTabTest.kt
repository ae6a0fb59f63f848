/*
 * Checks the home tab of MainActivity, starting with no one signed in: the rows its adapter holds
 * once the catalogue requests come back, what taps on banners, products and shortcuts open,
 * category filtering with pull-to-refresh, and sharing the video. showHome opens the main screen
 * through the shared openHome helper and waits for product rows; the other helpers read
 * home.adapter.dataList, whose first three rows hold the suppliers, banners and categories, whose
 * products are ProductInfo rows, and whose rows of type 4 pad a short list. The shortcut test
 * changes the account by setting GlobalState.userInfo between taps.
 */
package com.pribenor.weshopandroid.home

import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.VideoViewActivity
import com.pribenor.weshopandroid.activity.mine.MyPropertyActivity
import com.pribenor.weshopandroid.fragment.main.homepage.HomePageItemType
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.fragment.BrandDetailFragment
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.model.BannerData
import com.pribenor.weshoplib.model.ProductCategoryData
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.model.SupplierData
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The home tab: the catalogue's suppliers, banners, categories and products, and its shortcuts. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @get:Rule
    val settled = Settled()

    /**
     * Set by showHome, so every test calls it before touching these.
     */
    private lateinit var main: MainActivity
    private lateinit var home: HomepageFragment

    @Before
    fun signOut() {
        GlobalState.authToken = ""
        GlobalState.userInfo = null
    }

    private fun showHome() {
        val (main, home) = openHome()
        this.main = main
        this.home = home
        // The catalogue answers from background threads, so this waits until at least one product
        // row has arrived.
        until { home.adapter.dataList.any { it is ProductInfo } }
    }

    private fun rows() = home.adapter.dataList

    private fun products() = rows().filterIsInstance<ProductInfo>().map { it.id }

    /**
     * Padding rows have type 4; a category with one product gets four of them, for five rows.
     */
    private fun padding() = rows().count { it is HomePageItemType && it.type == 4 }

    private fun tap(id: Int) = home.view!!.tap(id)

    /** Taps each page of a banner row's pager and gives what each tap started. */
    private fun tapPages(pager: Int): List<Intent> {
        // layOut lays the main screen out first, so the pager's pages exist as children to tap;
        // the result holds one intent per page, in child order.
        val pages = main.layOut().findViewById<ViewGroup>(pager)
        return (0 until pages.childCount).map { pages.getChildAt(it).performClick(); main.started() }
    }

    @Test
    fun theHomeTabShowsTheCatalogueAndOpensWhatIsTapped() {
        showHome()
        // Each of the first three rows wraps a list, and !! fails if one arrived without it.
        val (suppliers, banners, categories) = rows().take(3).map { (it as HomePageItemType).list!! }
        assertEquals(listOf(1, 2, 3), suppliers.map { (it as SupplierData).supplierId })
        assertEquals(listOf("新人指南", "一分钟了解大掌柜"), banners.map { (it as BannerData).title })
        assertEquals(listOf(1, 2, 3, 4), categories.map { (it as ProductCategoryData).categoryId })
        assertEquals((101..108).toList(), products())
        // The full list of eight products needs no padding.
        assertEquals(0, padding())

        // The first brand page opens BrandDetailFragment inside SingleFragmentActivity, with the
        // brand's page address in the bundle.
        val brand = tapPages(R.id.cvp_brand_banner).first()
        brand.opens(SingleFragmentActivity::class.java)
        val args = brand.getBundleExtra("bundle")!!
        assertEquals(BrandDetailFragment::class.java.name, args.getString(SingleFragmentActivity.FRAGMENT_NAME))
        assertEquals("http://www.docs-site.example/brand/1.html", args.getString("url"))

        // two banners go round as four pages: the guide's web page and the video
        val opened = tapPages(R.id.cvp_ad_banner).map { it.component!!.className to it.getStringExtra("title") }.toSet()
        assertEquals(setOf(WebViewActivity::class.java.name to "新人指南", VideoViewActivity::class.java.name to "一分钟了解大掌柜"),
            opened)

        val list = home.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Clicks the view holder of product 104 at its adapter position; !! fails if that row has
        // no laid-out view.
        list.findViewHolderForAdapterPosition(rows().indexOfFirst { it is ProductInfo && it.id == 104 })!!.itemView.performClick()
        val product = main.started()
        product.opens(ProductDetailActivity::class.java)
        assertEquals(104, product.getIntExtra("productId", 0))
        // true is passed as the default, so a missing extra would fail the check.
        assertEquals(false, product.getBooleanExtra("isWithAgentId", true))
    }

    @Test
    fun aCategoryTabShowsItsProductsPaddedToFiveRowsAndAPullShowsAllAgain() {
        showHome()
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tab_layout_top)
        assertEquals(listOf("推荐", "智能设备", "金融服务", "日用百货", "美妆个护"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        (tabs.getChildAt(0) as ViewGroup).getChildAt(4).performClick()
        until { products() == listOf(105) }
        assertEquals(4, padding())
        // the list's own tab row shows the chosen category too
        assertEquals(4, (rows()[2] as HomePageItemType).position)

        // The refresh listener is kept in the private mListener field; calling onRefresh directly
        // does what a pull would.
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(home.view!!.findViewById(R.id.layout_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // A refresh reloads all eight products, selects the first tab again and drops the padding.
        until { products().size == 8 }
        assertEquals(0, tabs.selectedTabPosition)
        assertEquals(0, padding())
    }

    @Test
    fun theShortcutsAskForLoginThenFollowTheAccount() {
        showHome()
        // The business-opportunity shortcut opens without login, while each of the four others
        // goes to the login.
        tap(R.id.ll_business_opportunity)
        main.started().opens(BusinessOpportunityActivity::class.java)
        for (shortcut in listOf(R.id.ll_my_wallet, R.id.ll_recruit, R.id.tv_scan_scan, R.id.tv_write_article)) {
            tap(shortcut)
            main.started().opens(LoginActivity::class.java)
        }

        // user signs in as an unverified account, which may not post.
        val account = user("小周", verified = false)
        tap(R.id.tv_write_article)
        assertEquals("账户信息认证成功后才可以发帖", ShadowToast.getTextOfLatestToast())
        // With authenticationStatus 2 posting is allowed, and the article shortcut opens
        // InformationActivity in edit mode.
        GlobalState.userInfo = account.info.copy(authenticationStatus = 2)
        tap(R.id.tv_write_article)
        assertEquals("edit", main.started().apply { opens(InformationActivity::class.java) }.getStringExtra("fromSource"))

        tap(R.id.ll_my_wallet)
        main.started().opens(MyPropertyActivity::class.java)
        // A FACTORY account with allowLook 0 gets a toast instead of the wallet.
        GlobalState.userInfo = account.info.copy(agentType = "FACTORY", allowLook = 0)
        tap(R.id.ll_my_wallet)
        assertEquals("暂无收入", ShadowToast.getTextOfLatestToast())

        // Recruit switches to the shop tab inside the main screen, hiding home, instead of
        // starting an activity.
        tap(R.id.ll_recruit)
        val shop = main.supportFragmentManager.fragments.filterIsInstance<MyShopFragment>().single()
        assertEquals(listOf(false, true), listOf(shop.isHidden, home.isHidden))
    }

    @Test
    fun theVideoIsSharedToWeChatWithItsShareText() {
        showHome()
        // Picks the page that opens the video, by its title.
        val video = tapPages(R.id.cvp_ad_banner).first { it.getStringExtra("title") == "一分钟了解大掌柜" }
        val player = Robolectric.buildActivity(VideoViewActivity::class.java, video).setup().get()
        player.findViewById<View>(R.id.tv_toolbar_right).performClick()
        shownDialog().tap("微信")
        // Under Robolectric no WeChat client is installed, and the toast comes from a later looper
        // task, so this waits for it.
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
    }
}
