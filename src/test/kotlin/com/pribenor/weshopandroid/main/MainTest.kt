/*
 * Checks MainActivity's bottom tabs, the dialogs shown after a first login and the screens reached
 * through the open_main module call. Tests tap tabs through the bottom bar and read back the
 * single visible SupportFragment with shownTab. shownTab lets ShopSession settle first, so
 * switches that happen asynchronously have landed before the check. Sign-in is set through
 * ShopSession and GlobalState.userInfo, and every test starts signed out with IM logged out.
 */
package com.pribenor.weshopandroid.main

import android.content.Intent
import android.support.v4.app.Fragment
import android.view.View
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.VideoViewActivity
import com.pribenor.weshopandroid.activity.shop.RepertoryInfoActivity
import com.pribenor.weshopandroid.fragment.main.MineFragment
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.idleUntil
import com.pribenor.weshopandroid.im.group.ChatRoomFragment
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.information.fragment.InformationListFragment
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.state.GlobalState
import com.quarafen.android.modularization.call
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen: its five tabs, the first login's dialogs and the pages open_main's extras lead to (isMyOrder: MyOrdersTest). */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    @get:Rule
    val settled = Settled()

    @Before
    fun setUp() {
        ShopSession.signOut()
        IMManager.logout()
    }

    private fun MainActivity.shownTab(): Fragment {
        ShopSession.idle()
        // Exactly one visible SupportFragment is expected; single throws if a switch leaves none
        // or two of them shown.
        return supportFragmentManager.fragments.single { it is SupportFragment && !it.isHidden }
    }

    private fun Intent.opens() = component!!.className

    private fun MainActivity.tap(tab: Int) = findViewById<View>(R.id.bottom_bar).findViewById<View>(tab).performClick()

    @Test
    fun signedOutTheTabsFromChatOnAskForTheLoginAndSignedInEachShowsItsPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The business opportunity tab opens without a login, so it becomes the page that the
        // later guarded taps must not leave.
        main.tap(R.id.ll_business_opportunity)
        assertEquals(InformationListFragment::class.java, main.shownTab().javaClass)
        for (tab in listOf(R.id.ll_chat_room, R.id.ll_my_shop, R.id.ll_mine)) {
            main.tap(tab)
            // Each guarded tab starts LoginActivity while the visible page stays on the
            // information list.
            assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.opens())
            assertEquals(InformationListFragment::class.java, main.shownTab().javaClass)
        }

        // The tabs read the user from GlobalState, so setting it lets the same taps open their
        // pages; home comes last to check the switch back to the first tab.
        GlobalState.userInfo = ShopSession.signIn().info
        for ((tab, page) in listOf(
            R.id.ll_chat_room to ChatRoomFragment::class.java, R.id.ll_my_shop to MyShopFragment::class.java,
            R.id.ll_mine to MineFragment::class.java, R.id.ll_home to HomepageFragment::class.java
        )) {
            main.tap(tab)
            assertEquals(page, main.shownTab().javaClass)
        }
    }

    @Test
    fun aFirstLoginShowsTheLearnTheAppDialogOrToAPromoterItsTip() {
        // started signed out, a new user signs in from the mine tab and comes back to the main screen
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        main.tap(R.id.ll_mine)
        // The login screen is built from the intent the mine tab started, so it receives the
        // extras MainActivity passed.
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val account = ShopSession.signIn()
        // reqUserInfo is called directly once the session holds a new account, which skips the
        // login form.
        login.reqUserInfo()
        var back: Intent? = null
        // The intent that leads back to the main screen is started asynchronously, so the test
        // polls for it and keeps it.
        idleUntil { back = shadowOf(login).nextStartedActivity; back != null }
        // The intent is delivered to the existing main screen as a new intent rather than building
        // a second one.
        controller.newIntent(back)
        idleUntil { main.supportFragmentManager.findFragmentByTag("learnApp") != null }
        main.supportFragmentManager.findFragmentByTag("learnApp")!!.view!!.findViewById<View>(R.id.iv_learn_app).performClick()
        assertEquals(VideoViewActivity::class.java.name, shadowOf(main).nextStartedActivity.opens())

        // A first login with extendType 3 gets the promoter tip instead of the learn-the-app
        // dialog, and this is checked on a fresh main screen.
        GlobalState.userInfo = account.info.copy(firstLogin = 1, extendType = 3)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { main.supportFragmentManager.findFragmentByTag("promotersTip") != null }
        main.supportFragmentManager.findFragmentByTag("promotersTip")!!.view!!.findViewById<View>(R.id.stv_i_know).performClick()
        idleUntil { main.supportFragmentManager.findFragmentByTag("promotersTip") == null }
        // Dismissing the tip does not bring up the learn-the-app dialog afterwards.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag("learnApp"))
    }

    @Test
    fun openMainsExtrasLeadBackToTheHomeTabOrToTheStock() {
        GlobalState.userInfo = ShopSession.signIn().info
        val app = RuntimeEnvironment.getApplication()
        fun openMain(extra: String): Intent {
            // The module call starts MainActivity from the application with one boolean extra set,
            // and the captured intent is then fed to the running screen.
            call(app, "module_app", "open_main") { bundle.putBoolean(extra, true) }
            return shadowOf(app).nextStartedActivity
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Moving to the mine tab first makes the switch back to home observable.
        main.tap(R.id.ll_mine)
        controller.newIntent(openMain("isExhibition"))
        assertEquals(HomepageFragment::class.java, main.shownTab().javaClass)
        controller.newIntent(openMain("isStockInfo"))
        assertEquals(RepertoryInfoActivity::class.java.name, shadowOf(main).nextStartedActivity.opens())
    }
}
