/*
 * Robolectric tests that drive ProductDetailActivity as a signed seller through three pages: the
 * recommend page, the discount page and the lease page. Each test signs a seller in with seller(),
 * opens the product with openProduct and taps through the page with the tap helpers. Each tap
 * idles the session so that posted work runs before the next assertion. The private shown helper
 * then finds the fragment now on screen. Assertions check web URLs, the decoded QR code, the
 * clipboard, toasts and the share log, and waits use until wherever data arrives asynchronously.
 */
package com.pribenor.weshopandroid.product

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v4.app.Fragment
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.pribenor.weshopandroid.qrText
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.fragment.LeaseH5Fragment
import com.pribenor.weshopandroid.product.fragment.ProductDiscountFragment
import com.pribenor.weshopandroid.product.fragment.ProductRecommendFragment
import com.pribenor.weshopandroid.product.fragment.RecommendSalesFragment
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.PrefUtil
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** A seller's own pages of a product: recommending it, its discount and the lease page. */
@RunWith(RobolectricTestRunner::class)
class AgentPagesTest {
    @get:Rule
    val settled = Settled()


    /**
     * Gives null when there are no fragments of type T, when there are several, or when the one
     * found has no view or is hidden. The null assertions below therefore pass once a page is
     * dismissed or hidden, not only once it is removed.
     */
    private inline fun <reified T : Fragment> ProductDetailActivity.shown(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().singleOrNull()?.takeIf { it.view != null && !it.isHidden }

    /**
     * Reads the last URL handed to loadUrl from Robolectric's shadow, so nothing is actually
     * rendered.
     */
    private fun WebView.url() = shadowOf(this).lastLoadedUrl

    @Test
    fun aSellerRecommendsTheProductByQrCodeLinkAndShares() {
        seller("推荐甲", 1)
        // Fetched from the backend before the page opens; it is the expected content of both the
        // QR code and the copied link.
        val link = detailOf(101).shareUrl
        val activity = openProduct(productIntent(101))
        activity.page().view!!.tap(R.id.iv_share)
        // the first times, the recommending rules come first
        val rules = activity.shown<RecommendSalesFragment>()!!.view!!
        // Checks that the rules fragment loads the recommend-sale H5 address.
        assertEquals(Url.RECOMMEND_SALE_H5_URL, rules.findViewById<WebView>(R.id.web_view).url())
        rules.tap(R.id.tv_i_known)
        // Dismissing the rules must leave the recommend page as the only visible one.
        assertEquals(null, activity.shown<RecommendSalesFragment>())
        val page = activity.shown<ProductRecommendFragment>()!!.view!!
        assertEquals("云帆科技", page.findViewById<TextView>(R.id.tv_brand_name).text.toString())
        val code = page.findViewById<ImageView>(R.id.iv_qr_code)
        // The QR bitmap is set after the page shows, so the test waits for a drawable before
        // decoding it with qrText.
        until { code.drawable != null }
        assertEquals(link, (code.drawable as BitmapDrawable).bitmap.qrText())

        page.tap(R.id.tv_copy_link)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copying puts the share link into the first item of the primary clip.
        assertEquals(link, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        page.tap(R.id.tv_wx_share)
        // No WeChat client is installed in the test environment, so the share ends in this toast;
        // it arrives after the tap, hence until rather than an assertion.
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
        page.tap(R.id.tv_qq_share)
        until { ShadowToast.getTextOfLatestToast() == "未安装QQ客户端" }
        page.tap(R.id.tv_sina_share)
        // The Weibo share is checked through the last log entry under the WbShareHandler tag,
        // which quotes the shared text with the link appended.
        assertEquals("Weibo is not installed: share of \"云帆科技，智能硬件与生活电器:$link\" dropped",
            ShadowLog.getLogsForTag("WbShareHandler").last().msg)

        page.tap(R.id.tv_show_recommend_rule_h5)
        activity.shown<RecommendSalesFragment>()!!.view!!.tap(R.id.tv_i_known)
        // Reopening and dismissing the rules from the page returns to the same view instance, so
        // the recommend fragment was kept rather than rebuilt.
        assertEquals(page, activity.shown<ProductRecommendFragment>()!!.view)
    }

    @Test
    fun afterThreeTimesTheRecommendPageOpensWithoutTheRules() {
        // a big boss, who signs nothing, recommends its own product with the page's button
        val boss = seller("推荐乙", 1)
        // Marks the account as a FACTORY agent; GlobalState is then updated because the app reads
        // the user from there, not from the backend account.
        boss.info = boss.info.copy(agentType = "FACTORY")
        GlobalState.userInfo = boss.info
        // Stores the count of rule showings as three, which is what makes the page skip the rules
        // in this test.
        PrefUtil.saveSaleH5Count(RuntimeEnvironment.getApplication(), "3")
        val activity = openProduct(productIntent(104))
        val button = activity.page().view!!.findViewById<TextView>(R.id.tv_right_btn)
        assertEquals("立即推荐", button.text.toString())
        button.performClick()
        // Neither a rules page nor a tap on the share icon is involved here; the right button
        // alone opens the recommend page.
        assertEquals(null, activity.shown<RecommendSalesFragment>())
        activity.shown<ProductRecommendFragment>()!!
    }

    @Test
    fun aSellerSetsADiscountAndALeaseIsSharedFromItsPage() {
        seller("销售丙", 1)
        // The seller also signs supplier 2 under no one, on top of supplier 1 signed by seller().
        CommonRepo.signAgreement("0", "2")
        val goods = openProduct(productIntent(101))
        goods.page().view!!.tap(R.id.tv_sale)
        val discount = goods.shown<ProductDiscountFragment>()!!.view!!
        // The policy text is filled in once the discount data loads, so the test waits for it.
        until { discount.findViewById<TextView>(R.id.tv_policy).text == "每台奖励40元" }

        // Product 107 opens in a second activity, whose right button offers selling instead of
        // signing.
        val lease = openProduct(productIntent(107))
        assertEquals("立即销售", lease.page().view!!.findViewById<TextView>(R.id.tv_right_btn).text.toString())
        lease.page().view!!.tap(R.id.tv_right_btn)
        val web = lease.shown<LeaseH5Fragment>()!!.view!!.findViewById<WebView>(R.id.web_view)
        // The lease fragment loads the lease page with the product id as its query.
        assertEquals("http://www.docs-site.example/product/lease.html?id=107", web.url())
        // a link in the page offers to share it
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://www.docs-site.example/product/lease.html?id=107&plan=12")
        // The link triggers a share dialog; tapping its moments option leads to the missing-WeChat
        // toast.
        shownDialog().tap("朋友圈")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
    }
}
