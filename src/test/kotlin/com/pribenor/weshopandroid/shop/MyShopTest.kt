package com.pribenor.weshopandroid.shop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.PromotionActivity
import com.pribenor.weshopandroid.activity.shop.ShareShopActivity
import com.pribenor.weshopandroid.activity.shop.ShopSettingActivity
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** My shop tab: its counts and grid, the shop's share poster with its mini-program code, and the shop's settings. */
@RunWith(RobolectricTestRunner::class)
class MyShopTest {
    @get:Rule
    val settled = Settled()

    @Test
    fun myShopShowsItsCountsGridAndBannerAndItsPromotionRowOpensTheDataPageWhichSharesThroughItsBridge() {
        val me = seller("店主甲", 2)
        GlobalState.userInfo = me.info.copy(extendType = 2)
        salesman(me, 2, "销售甲")
        val shop = openMyShop()
        val view = shop.view!!
        until { view.findViewById<TextView>(R.id.tv_salesman_num).text == "1" }
        assertEquals("3", view.findViewById<TextView>(R.id.tv_sign_pro_num).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_promotion_banner).visibility)
        assertEquals("推广数据", shop.itemList.last().title)
        assertEquals(8, shop.adapter.itemCount)

        shop.handleEvent("推广数据")
        val promotion = shop.activity!!.launchStarted(PromotionActivity::class.java)
        val url = "http://www.docs-site.example/product/promotion.html?uuid=${me.uuid}"
        assertEquals(url, promotion.intent.getStringExtra("url"))
        val web = shadowOf(promotion.findViewById<WebView>(R.id.web_view))
        assertEquals(url, web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("android") as PromotionActivity.JsInteration
        bridge.shareUrlFromJs(1, "wechat", "http://www.docs-site.example/invite", "招募", "一起卖")
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
        bridge.shareUrlFromJs(1, "qq", "http://www.docs-site.example/invite", "招募", "一起卖")
        until { ShadowToast.getTextOfLatestToast() == "未安装QQ客户端" }
        promotion.window.decorView.tap(R.id.tv_toolbar_right)
        assertEquals(Url.NOTICE_OF_ACTIVITY, promotion.started().getStringExtra("url"))
    }

    @Test
    fun theSharedPosterCarriesTheShopsMiniProgramCode() {
        val me = seller("店主乙", 1)
        val shop = openMyShop()
        shop.view!!.tap(R.id.tv_toolbar_right)
        val share = shop.activity!!.launchStarted(ShareShopActivity::class.java)
        val code = share.findViewById<ImageView>(R.id.iv_mimi_progress_code)
        until { code.drawable != null }
        assertEquals("pages/index/index?agentId=${me.uuid}",
            QRCodeDecoder.syncDecodeQRCode((code.drawable as BitmapDrawable).bitmap))
        share.window.decorView.tap(R.id.iv_wx_share)
        until { ShadowToast.getTextOfLatestToast() == "未安装微信客户端" }
    }

    @Test
    fun theShopsAnnouncementIsSavedOnlyWithAnUploadedPictureAndComesBack() {
        seller("店主丙", 1)
        val setting = launch(ShopSettingActivity::class.java)
        val decor = setting.window.decorView
        decor.tap(R.id.tv_save)
        assertEquals("请给店铺选一张图片吧", ShadowToast.getTextOfLatestToast())

        val picture = File(RuntimeEnvironment.getApplication().cacheDir, "cover.png")
        picture.outputStream().use {
            Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        decor.tap(R.id.ll_add_image)
        shownDialog().tap(R.id.tvSelectGallery)
        shadowOf(setting).receiveResult(setting.started(), Activity.RESULT_OK, Intent().putExtra("CAMEAR_PATH", picture.path))
        until { ShadowToast.getTextOfLatestToast() == "上传成功" }
        decor.findViewById<EditText>(R.id.edit_shop_announcement).setText("本周上新")
        decor.tap(R.id.tv_save)
        until { ShadowToast.getTextOfLatestToast() == "保存成功" }

        val again = launch(ShopSettingActivity::class.java)
        val notice = again.findViewById<EditText>(R.id.edit_shop_announcement)
        until { notice.text.toString() == "本周上新" }
        // saving again keeps the picture it came back with
        again.window.decorView.tap(R.id.tv_save)
        until { ShadowToast.shownToastCount() == 4 }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
    }
}
