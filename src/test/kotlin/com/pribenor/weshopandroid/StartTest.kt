package com.pribenor.weshopandroid

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.view.View
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.SplashActivity
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.PrefUtil
import com.tencent.imsdk.TIMManager
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: the launcher checks the version and the stored token, then opens the main screen or the login. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        LoopbackServer.address
        GlobalState.userInfo = null
        IMManager.logout()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Starts the launcher and returns the screen it opens as it finishes. */
    private fun start(): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: Intent? = null
        until { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
        assertTrue(splash.isFinishing)
        return next!!
    }

    private fun Intent.opens(activity: Class<out Activity>) = assertEquals(activity.name, component!!.className)

    @Test
    fun aNewUserLandsOnTheHomeTabWhoseOtherTabsAskForLogin() {
        GlobalState.authToken = ""
        val next = start()
        next.opens(MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val shownTabs = { main.supportFragmentManager.fragments.filter { it is SupportFragment && !it.isHidden } }
        val home = shownTabs().single() as HomepageFragment
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tab_layout_top)
        until { tabs.tabCount > 1 }
        assertEquals("推荐", tabs.getTabAt(0)!!.text)

        main.findViewById<View>(R.id.ll_mine).performClick()
        shadowOf(main).nextStartedActivity.opens(LoginActivity::class.java)
        assertEquals(listOf(home), shownTabs())
    }

    @Test
    fun aStoredTokenLoadsTheUserBeforeTheMainScreenWhichSignsInToIm() {
        val account = ShopSession.signIn()
        val next = start()
        next.opens(MainActivity::class.java)
        assertEquals(account.info.phone, GlobalState.userInfo!!.phone)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        until { TIMManager.getInstance().loginUser == account.uuid }
    }

    @Test
    fun aTokenTheServerRefusesGoesToTheLogin() {
        GlobalState.authToken = "expired"
        start().opens(LoginActivity::class.java)
        assertEquals("", PrefUtil.getToken(RuntimeEnvironment.getApplication()))
    }
}
