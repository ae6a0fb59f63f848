/*
 * Robolectric test of the discount page of a signed product and of the poster it shares. The test
 * hosts ProductDiscountFragment in SingleFragmentActivity through a bundle. It checks that an
 * offer above the reward is refused and that an accepted one reaches SharePosterFragment's price
 * and mini-program code. It then edits the backend's seeded product so that the offer has ended,
 * checks both the refusal and the page reopened without a discount, and restores the seed
 * afterwards.
 */
package com.pribenor.weshopandroid.product

import android.content.Intent
import android.view.View
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.qrText
import com.pribenor.weshopandroid.product.fragment.ProductDiscountFragment
import com.pribenor.weshopandroid.product.fragment.SharePosterFragment
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.model.DiscountData
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** Selling a signed product: the discount given out of its reward while its offer runs, and the poster at the lowered price. */
@RunWith(RobolectricTestRunner::class)
class ProductDiscountTest {
    /**
     * Public getter so that JUnit can find the rule.
     */
    @get:Rule
    val settled = Settled()


    @Test
    fun theDiscountIsAtMostTheRewardAndLowersThePostersPrice() {
        // The signed-in account's uuid is what the poster's code must carry as agentId.
        val me = ShopSession.signIn()
        // the speaker's supplier signs by agreement; its reward is 40.00 a speaker
        CommonRepo.signAgreement("0", "1")
        // The product detail is taken from the repository so the fragment can be built from the
        // same data the app would pass it.
        val speaker = Gson().fromJson(ProductRepo.getProductDetail("101").data, ProductDetailBean::class.java).data
        // The fragment's own newInstance arguments are reused, with FRAGMENT_NAME added so
        // SingleFragmentActivity knows what to host. The helper waits for the policy text, and it
        // is called again after the offer ends.
        fun open(): SingleFragmentActivity {
            val bundle = ProductDiscountFragment.newInstance(speaker).arguments!!
            bundle.putString(SingleFragmentActivity.FRAGMENT_NAME, ProductDiscountFragment::class.java.name)
            val intent = Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity::class.java).putExtra("bundle", bundle)
            val activity = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().get()
            until { activity.findViewById<TextView>(R.id.tv_policy).text == "每台奖励40元" }
            return activity
        }
        val activity = open()
        // The discount section shows only while the offer runs.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_discount).visibility)
        // the offer ends ahead of today
        val end = activity.findViewById<TextView>(R.id.tv_activity_time).text.toString().removePrefix("活动截止：")
        // Compares the end date against today's date formatted by TimeUtil, as Strings.
        assertTrue(end > TimeUtil.getTimeYearAndMonthDay(System.currentTimeMillis()))

        val offer = activity.findViewById<EditText>(R.id.edit_sales_offer)
        offer.setText("40.5")
        activity.findViewById<View>(R.id.tv_to_share).performClick()
        ShopSession.idle()
        // An offer of 40.5 is above the 40.00 reward, so sharing is refused with a toast and no
        // poster opens.
        assertEquals("优惠金额不能超过40.00元", ShadowToast.getTextOfLatestToast())

        offer.setText("15.5")
        activity.findViewById<View>(R.id.tv_to_share).performClick()
        // An accepted offer adds SharePosterFragment, whose view exists only after the transaction
        // runs, so the test waits for it.
        until { activity.supportFragmentManager.fragments.any { it is SharePosterFragment && it.view != null } }
        val poster = activity.supportFragmentManager.fragments.filterIsInstance<SharePosterFragment>().single().view!!
        assertEquals("¥183.50", poster.findViewById<TextView>(R.id.tv_sale_price).text.toString())
        assertEquals("原价:¥299.00", poster.findViewById<TextView>(R.id.tv_price).text.toString())
        // the mini program's code leads to the product in the seller's shop
        val code = poster.findViewById<ImageView>(R.id.iv_code)
        until { code.drawable != null }
        // The decoded code is the mini program's index path with the seller's uuid and the product
        // id.
        assertEquals("pages/index/index?agentId=${me.uuid}&proId=101", (code.drawable as BitmapDrawable).bitmap.qrText())

        // the offer ends while its page is open: the discount is refused, and the page opened again offers none
        val store = LoopbackServer.backend.store
        val product = store.seed.products.first { it.id == 101 }
        val running = product.policy!!
        // The activity is replaced by one that ended a second ago, and running is kept so that the
        // finally block can restore it.
        synchronized(store) { product.policy = running.copy(activity = DiscountData(System.currentTimeMillis() - 1000, true)) }
        try {
            // Back pops the poster and returns to the discount form.
            activity.onBackPressed()
            offer.setText("15.5")
            activity.findViewById<View>(R.id.tv_to_share).performClick()
            // The backend now rejects the discount and the page shows its invalid-parameter toast.
            until { ShadowToast.getTextOfLatestToast() == "参数无效" }
            assertEquals(View.GONE, open().findViewById<View>(R.id.ll_discount).visibility)
        } finally {
            // Restores the running offer so that other tests see the seed unchanged.
            synchronized(store) { product.policy = running }
        }
    }
}
