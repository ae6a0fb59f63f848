/*
 * Drives the my-info screen under Robolectric against a signed-in session. Each test signs in
 * through ShopSession and copies the account's info into GlobalState before building
 * MyInfoActivity. It then waits with until for the screen to show loaded data, taps rows, dialogs
 * or the email fragment, and finally checks the account record the session holds. dialogWith takes
 * the last dialog that is still showing and holds the given view, because ShadowDialog's list also
 * keeps dialogs shown earlier.
 */
package com.pribenor.weshopandroid.user.profile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.BindEmailFragment
import com.pribenor.weshoplib.state.GlobalState
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** My info: the sex and the region chosen on the page are saved with the account, an email is bound. */
@RunWith(RobolectricTestRunner::class)
class MyInfoTest {
    @get:Rule
    val settled = Settled()

    /** The shown dialog holding the view [id]. */
    private fun dialogWith(id: Int) = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun theSexAndTheRegionChosenAreSavedWithTheAccount() {
        val account = ShopSession.signIn()
        // GlobalState holds this account's info before the activity is built, so the page opens on
        // the signed-in user.
        GlobalState.userInfo = account.info
        val page = Robolectric.buildActivity(MyInfoActivity::class.java).setup().get()
        // the rows answer taps once the account is loaded; a new one has chosen no sex yet
        until { page.findViewById<TextView>(R.id.tv_sex).text == "去选择" }

        page.findViewById<View>(R.id.ll_sex).performClick()
        // dialogWith runs right after this; last throws NoSuchElementException if no showing
        // dialog holds the view.
        ShopSession.idle()
        dialogWith(R.id.tvSelectGirl).findViewById<View>(R.id.tvSelectGirl).performClick()
        until { ShadowToast.getTextOfLatestToast() == "更改成功" }
        // The account is read only after the success toast has appeared, so the change has been
        // answered by then; tvSelectGirl stores 2.
        assertEquals(2, account.info.sex)

        page.findViewById<View>(R.id.item_location).performClick()
        ShopSession.idle()
        val picker = dialogWith(com.pribenor.weshoplib.R.id.lv_province)
        val provinces = picker.findViewById<ListView>(com.pribenor.weshoplib.R.id.lv_province)
        // single fails the test unless exactly one province row equals 江苏省, so the index is
        // unambiguous.
        val jiangsu = (0 until provinces.adapter.count).single { provinces.adapter.getItem(it) == "江苏省" }
        // Only the position and id reach the list's item click handling here, so no row view is
        // passed.
        provinces.performItemClick(null, jiangsu, jiangsu.toLong())
        picker.findViewById<View>(com.pribenor.weshoplib.R.id.tv_confirm).performClick()
        until { ShadowToast.getTextOfLatestToast() == "地址设置成功" }
        // No city row is tapped, yet the saved city is expected to be 南京市 once the picker is
        // confirmed.
        assertEquals("江苏省" to "南京市", account.info.provinceName to account.info.cityName)
    }

    @Test
    fun anEmailBoundJustBeforeTheAppIsLeftIsConfirmedOnceItIsBack() {
        val account = ShopSession.signIn()
        GlobalState.userInfo = account.info
        // The controller is kept, not just the activity, because the lifecycle is driven by hand
        // further down.
        val screen = Robolectric.buildActivity(MyInfoActivity::class.java).setup()
        val page = screen.get()
        until { page.findViewById<TextView>(R.id.tv_sex).text == "去选择" }
        page.findViewById<View>(R.id.item_email).performClick()
        ShopSession.idle()
        // single and !! make the test fail unless exactly one BindEmailFragment is added and its
        // view exists.
        val bind = page.supportFragmentManager.fragments.single { it is BindEmailFragment }.view!!
        bind.findViewById<EditText>(R.id.edit_email).setText("me@example.cn")
        bind.findViewById<View>(R.id.tv_confirm).performClick()
        // The countdown dialog is found by its tv_time view; the steps below depend on it being
        // up.
        until { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_time) != null } }
        // the notice's five seconds run out while the app is in the background, then it comes back
        screen.pause().stop()
        // idleFor moves the main looper's clock 6 seconds, one past the notice's five, while the
        // activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        screen.start().resume()
        // After resuming, another 5 seconds pass before the fragment is expected to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        until { page.supportFragmentManager.fragments.none { it is BindEmailFragment } }
        // The bound email and an emailStatus of 2 are both read from the session's account.
        assertEquals("me@example.cn" to 2, account.info.email to account.info.emailStatus)
    }
}
