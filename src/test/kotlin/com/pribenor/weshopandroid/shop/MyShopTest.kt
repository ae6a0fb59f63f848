/*
 * Drives the My Shop tab and the screens it leads to: the counts, the entry grid and the promotion
 * page, the share poster with its scannable code, and the shop's own settings. Tests start from
 * seller(...) and openMyShop(), then wait on views or toast text with until(...). Where a failure
 * is needed, LoopbackServer.handler is replaced by a lambda that answers one path with an empty
 * 500 and passes every other path to the backend. The handler is set back to null in finally, so
 * other tests get the normal backend.
 */
package com.pribenor.weshopandroid.shop

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pribenor.weshopandroid.qrText
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.answeredRequests
import com.pribenor.weshopandroid.awaitAnswers
import com.pribenor.weshopandroid.activity.PromotionActivity
import com.pribenor.weshopandroid.activity.shop.ShareShopActivity
import com.pribenor.weshopandroid.activity.shop.ShopSettingActivity
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** My shop tab: its counts and grid, the shop's share poster with its mini-program code, and the shop's settings. */
@RunWith(RobolectricTestRunner::class)
class MyShopTest {
    @get:Rule
    val settled = Settled()

    @Test
    fun myShopShowsItsCountsGridAndBannerAndItsPromotionRowOpensTheDataPageWhichSharesThroughItsBridge() {
        val me = seller("店主甲", 2)
        // With extendType 2 the grid gains the promotion entry as its last, eighth item. The other
        // tests, without it or with the shop answer failing, see seven.
        GlobalState.userInfo = me.info.copy(extendType = 2)
        // One salesman under this seller, so the salesman count must read 1.
        salesman(me, 2, "销售甲")
        val shop = openMyShop()
        val view = shop.view!!
        // The salesman count is the value waited on; the other counts are read once it has
        // appeared.
        until { view.findViewById<TextView>(R.id.tv_salesman_num).text == "1" }
        assertEquals("3", view.findViewById<TextView>(R.id.tv_sign_pro_num).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_promotion_banner).visibility)
        assertEquals("推广数据", shop.itemList.last().title)
        assertEquals(8, shop.adapter.itemCount)

        // handleEvent takes the entry's title, the same text checked as the last item above.
        shop.handleEvent("推广数据")
        val promotion = shop.activity!!.launchStarted(PromotionActivity::class.java)
        val url = "http://www.docs-site.example/product/promotion.html?uuid=${me.uuid}"
        assertEquals(url, promotion.intent.getStringExtra("url"))
        // Read through the web view's shadow: the loaded url must equal the intent extra, and the
        // object registered under the JavaScript name android is the bridge.
        val web = shadowOf(promotion.findViewById<WebView>(R.id.web_view))
        assertEquals(url, web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("android") as PromotionActivity.JsInteration
        // Calls the bridge directly, as the page would. With no WeChat or QQ client present, each
        // share ends in its not-installed toast.
        bridge.shareUrlFromJs(1, "wechat", "http://www.docs-site.example/invite", "招募", "一起卖")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
        bridge.shareUrlFromJs(1, "qq", "http://www.docs-site.example/invite", "招募", "一起卖")
        until { ShadowToast.getTextOfLatestToast() == "未安装QQ客户端" }
        // The toolbar's right button opens the activity notice page, whose url is
        // Url.NOTICE_OF_ACTIVITY.
        promotion.window.decorView.tap(R.id.tv_toolbar_right)
        assertEquals(Url.NOTICE_OF_ACTIVITY, promotion.started().getStringExtra("url"))
    }

    @Test
    fun aFactoryHasThreeEntriesAndNoSaleWhileARefusedShopStillOffersItsEntriesWithoutThePromotion() {
        val factory = seller("厂家甲", 1)
        // agentType FACTORY gives exactly three entries and hides both the sale and the data
        // blocks.
        factory.info = factory.info.copy(agentType = "FACTORY")
        GlobalState.userInfo = factory.info
        val shop = openMyShop()
        assertEquals(listOf("产品代理信息", "销售业绩", "我的销售员"), shop.itemList.map { it.title })
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ll_sale, R.id.ll_data).map { shop.view!!.findViewById<View>(it).visibility })

        // Same account, now an AGENT with extendType 2, but /shop/myshop fails with 500. The grid
        // must still list seven entries, without the promotion one.
        GlobalState.userInfo = factory.info.copy(agentType = "AGENT", extendType = 2)
        LoopbackServer.handler = { exchange ->
            if (exchange.requestURI.path.endsWith("/shop/myshop")) LoopbackServer.reply(exchange, 500, ByteArray(0))
            else LoopbackServer.backend.handle(exchange)
        }
        try {
            assertEquals(7, openMyShop().itemList.size)
        } finally {
            // Resetting in finally restores the normal backend for later tests even when the
            // assertion fails.
            LoopbackServer.handler = null
        }
    }

    @Test
    fun myShopShownTwiceBeforeItsFirstAnswerListsEachEntryOnce() {
        seller("店主戊", 1)
        // The shop fragment is shown from the main activity directly, instead of through
        // openMyShop, so the second visibility call can come before any answer.
        val (main, _) = openHome()
        // A mark taken before the shop is shown; it is handed to awaitAnswers after the second
        // visit.
        val answered = answeredRequests()
        main.showMyShopFragment()
        val shop = main.supportFragmentManager.fragments.filterIsInstance<MyShopFragment>().single()
        // shown again, as by a quick tab switch back, before the first answer has come
        shop.onSupportVisible()
        awaitAnswers(answered)
        // After the answers arrive, idling lets their results be applied before the grid is read.
        ShopSession.idle()
        assertEquals(7, shop.adapter.itemCount)
        // Seven entries and no repeated title: the two visits together must not fill the list
        // twice.
        assertEquals(shop.itemList.map { it.title }.distinct(), shop.itemList.map { it.title })
    }

    @Test
    fun theSharedPosterCarriesTheShopsMiniProgramCodeAndTheChosenCover() {
        val me = seller("店主乙", 1)
        val shop = openMyShop()
        shop.view!!.tap(R.id.tv_toolbar_right)
        val share = shop.activity!!.launchStarted(ShareShopActivity::class.java)
        val code = share.findViewById<ImageView>(R.id.iv_mimi_progress_code)
        // The code picture arrives later; its drawable stays null until then.
        until { code.drawable != null }
        // qrText reads the code back from the bitmap. It must hold the mini-program page path with
        // agentId set to the seller's uuid.
        assertEquals("pages/index/index?agentId=${me.uuid}",
            (code.drawable as BitmapDrawable).bitmap.qrText())
        // Choosing a cover through ll_cover and pickPicture must fill iv_cover and hide the plus
        // hint.
        share.window.decorView.tap(R.id.ll_cover)
        pickPicture(share)
        assertEquals(listOf(true, View.GONE), listOf(share.findViewById<ImageView>(R.id.iv_cover).drawable != null,
            share.findViewById<View>(R.id.tv_plus_desc).visibility))
        share.window.decorView.tap(R.id.iv_wx_share)
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, the empty answer decodes to no picture
    fun sharingWhenTheMiniProgramCodeCouldNotBeFetchedTellsTheUserInsteadOfCrashing() {
        seller("店主己", 1)
        val shop = openMyShop()
        shop.view!!.tap(R.id.tv_toolbar_right)
        // Set once the code has been requested, so the share tap below comes only after the failed
        // fetch.
        var asked = false
        // Only the code request fails; every other path still goes to the backend, so the share
        // screen loads.
        LoopbackServer.handler = { exchange ->
            if (exchange.requestURI.path.endsWith("/product/miniCode")) {
                asked = true
                LoopbackServer.reply(exchange, 500, ByteArray(0))
            } else LoopbackServer.backend.handle(exchange)
        }
        try {
            val share = shop.activity!!.launchStarted(ShareShopActivity::class.java)
            until { asked }
            share.window.decorView.tap(R.id.iv_wx_share)
            // Read straight after the tap with no wait, so the message must already have been
            // shown by the click itself.
            assertEquals("小程序生成失败", ShadowToast.getTextOfLatestToast())
        } finally {
            LoopbackServer.handler = null
        }
    }

    @Test
    fun theShopsAnnouncementIsSavedOnlyWithAnUploadedPictureAndComesBack() {
        seller("店主丙", 1)
        val setting = launch(ShopSettingActivity::class.java)
        val decor = setting.window.decorView
        // Saving before any picture is chosen is refused with a toast asking for a shop picture.
        decor.tap(R.id.tv_save)
        assertEquals("请给店铺选一张图片吧", ShadowToast.getTextOfLatestToast())

        decor.tap(R.id.ll_add_image)
        pickPicture(setting)
        // The picture is uploaded as soon as it is picked, before any save.
        until { ShadowToast.getTextOfLatestToast() == "上传成功" }
        decor.findViewById<EditText>(R.id.edit_shop_announcement).setText("本周上新")
        decor.tap(R.id.tv_save)
        until { ShadowToast.getTextOfLatestToast() == "保存成功" }

        // A fresh screen loads the saved announcement back from the backend.
        val again = launch(ShopSettingActivity::class.java)
        val notice = again.findViewById<EditText>(R.id.edit_shop_announcement)
        until { notice.text.toString() == "本周上新" }
        // saving again keeps the picture it came back with
        again.window.decorView.tap(R.id.tv_save)
        // Four toasts in all: the refusal, the upload, the first save and this second save.
        // Waiting on the count tells this save apart from the first, whose text is the same.
        until { ShadowToast.shownToastCount() == 4 }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }
}
