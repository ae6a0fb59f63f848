/*
 * Drives the home tab's search and scan entries under Robolectric and checks which screen each
 * opens and with which extras. fromHome opens the home tab, taps a view and hands back the intent
 * the main activity started. The tests then build that target activity themselves, so they keep a
 * handle on it. scanner first signs a user in and grants the camera permission. The scan tests
 * call onScanQRCodeSuccess directly with a product's share link, the same link twice, foreign
 * links and a picked picture, then read back started activities and toasts, waiting with until
 * where answers come asynchronously.
 */
package com.pribenor.weshopandroid.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.answeredRequests
import com.pribenor.weshopandroid.awaitAnswers
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.qrcode.ScanQRCodeActivity
import com.pribenor.weshopandroid.fragment.product.ProductSearchFragment
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.detailOf
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** From the home tab's bar: searching the products by name, and scanning an agent's QR code. */
@RunWith(RobolectricTestRunner::class)
class SearchAndScanTest {
    @get:Rule
    val settled = Settled()


    /** The home tab, and the screen its view [id] opens. */
    private fun fromHome(id: Int): Intent {
        // openHome yields the main activity and its home fragment as a pair; the tap goes to the
        // fragment's view, so that view must already exist or the !! below throws.
        val (main, home) = openHome()
        home.view!!.tap(id)
        // Returns the started intent instead of launching it, so each test builds the target
        // activity with Robolectric and can inspect it.
        return main.started()
    }

    @Test
    fun theSearchFindsProductsByNameAndSaysWhenNoneIs() {
        // Clears the auth token before the search screen is built, so the search runs with an
        // empty token.
        GlobalState.authToken = ""
        // single() fails the test if the activity built from the search entry holds no
        // ProductSearchFragment or more than one.
        val activity = Robolectric.buildActivity(SingleFragmentActivity::class.java, fromHome(R.id.ll_search)).setup().get()
        val search = activity.supportFragmentManager.fragments.filterIsInstance<ProductSearchFragment>().single()
        // Sets the keyword, then sends Enter as a down and an up key event, the pair a real key
        // press delivers.
        fun find(keyword: String) {
            search.editSearch.setText(keyword)
            search.editSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
            search.editSearch.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        }
        find("POS")
        // The results come back asynchronously, so the list is checked only once it has filled.
        until { search.dataList.isNotEmpty() }
        assertEquals(listOf("手持POS机", "POS机租赁"), search.dataList.map { it.name })
        assertEquals(View.GONE, search.emptyUI.visibility)
        // Lays the activity out so the RecyclerView creates its rows; without it getChildAt(1)
        // finds no child.
        activity.layOut()
        // Clicks the second row, the second name in the list above, which must open the detail of
        // product 107; 0 is only the fallback for a missing extra.
        search.rv.getChildAt(1).performClick()
        assertEquals(107, activity.started().apply { opens(ProductDetailActivity::class.java) }.getIntExtra("productId", 0))

        find("电视")
        // A keyword matching nothing empties the list, and the empty view then turns visible
        // instead of staying GONE.
        until { search.dataList.isEmpty() }
        assertEquals(View.VISIBLE, search.emptyUI.visibility)
    }

    /** The scanner, opened from the home tab by a signed-in user with the camera allowed. */
    private fun scanner(): ScanQRCodeActivity {
        user("小林")
        // Grants the camera on the shadow application, so the scanner is built with the permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(ScanQRCodeActivity::class.java, fromHome(R.id.tv_scan_scan)).setup().get()
    }

    @Test
    fun aScannedInvitationOpensTheProductUnderTheInvitingAgent() {
        // The agent whose id and nickname must reach the product screen through the scan.
        val agent = seller("阿明", 1)
        // The share link of product 101's detail is the text the camera is made to read.
        val link = detailOf(101).shareUrl
        val scan = scanner()
        // what the camera read off the agent's code
        scan.onScanQRCodeSuccess(link)
        // The scan is handled asynchronously, so the test waits until some activity has been
        // started before taking it.
        until { shadowOf(scan).peekNextStartedActivity() != null }
        val product = scan.started()
        product.opens(ProductDetailActivity::class.java)
        assertEquals(101, product.getIntExtra("productId", 0))
        // The defaults false and 0 make a missing isWithAgentId or agentId extra fail the check.
        assertEquals(true, product.getBooleanExtra("isWithAgentId", false))
        assertEquals(agent.info.id, product.getIntExtra("agentId", 0))
        assertEquals("阿明", product.getStringExtra("agentName"))
    }

    @Test
    fun aCodeSpottedAgainWhileItIsLookedUpOpensTheProductOnce() {
        seller("阿强", 1)
        val link = detailOf(101).shareUrl
        val scan = scanner()
        // Taken before the two scans; awaitAnswers then waits against it for the lookups they
        // cause.
        val answered = answeredRequests()
        // the camera spots the same code again before the first lookup has come back
        scan.onScanQRCodeSuccess(link)
        // The second call comes while the first lookup is still pending, and must not lead to a
        // second product screen.
        scan.onScanQRCodeSuccess(link)
        awaitAnswers(answered)
        // Drains remaining work, so a second start, if any, would already be recorded before
        // counting.
        ShopSession.idle()
        // nextStartedActivity removes each intent it returns and gives null when none is left, so
        // the sequence lists every started activity exactly once.
        val opened = generateSequence { shadowOf(scan).nextStartedActivity }.toList()
        assertEquals(listOf(ProductDetailActivity::class.java.name), opened.map { it.component!!.className })
    }

    @Test
    fun otherCodesAndPicturesWithoutACodeAreRefused() {
        val scan = scanner()
        // A share link without an inviteCode is refused at once, which is why this toast is
        // checked without waiting.
        scan.onScanQRCodeSuccess("http://www.docs-site.example/product/share.html?id=101")
        assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast())
        // An inviteCode matching no agent is refused only after a backend answer, so this toast is
        // waited for.
        scan.onScanQRCodeSuccess("http://www.docs-site.example/product/share.html?id=101&inviteCode=nobody-101")
        until { ShadowToast.getTextOfLatestToast() == "无效的邀请码" }

        // The toolbar's right action opens the gallery through startActivityForResult.
        scan.findViewById<View>(R.id.tv_toolbar_right).performClick()
        val pick = shadowOf(scan).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File.createTempFile("picked", ".png")
        // A new 40x40 RGB image is all black and so carries no QR code.
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture)
        // Hands the picture back as the picker's result; the activity reads it and, finding no
        // code, shows the not-found toast.
        shadowOf(scan).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        until { ShadowToast.getTextOfLatestToast() == "未发现二维码" }
    }
}
