/*
 * Drives the launcher screen through its start-up paths under Robolectric: permission requests,
 * the version check against the loopback backend, the stored token, and which screen it opens.
 * Each test sets the token or the backend's state, builds SplashActivity, then uses next to poll
 * the main looper until the splash starts a screen other than a permission request, and click to
 * press a button of the latest AlertDialog. Tests that change the backend's seeded version put the
 * old one back in a finally block, so later tests see the seeded version again.
 */
package com.pribenor.weshopandroid

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.design.widget.TabLayout
import android.view.View
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.SplashActivity
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.model.CheckUpdateInfo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.PrefUtil
import com.tencent.imsdk.TIMManager
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** The start: the launcher asks for its permissions, checks the version and the stored token, then opens the main screen or the login. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        // The address is read only for the effect of reading it, as AppStart and
        // ShopSession.signOut also do before any screen sends a request.
        LoopbackServer.address
        // Clears the user and the IM login a previous test may have left, since this state is
        // shared across tests.
        GlobalState.userInfo = null
        IMManager.logout()
        // All three permissions are granted by default; the permission test denies them itself
        // before starting the splash.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    /** Starts the launcher and returns the screen it opens as it finishes. */
    private fun start(): Intent {
        // setup() takes the splash through create, start and resume, which is where it begins its
        // checks.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Besides opening the next screen, the splash must close itself, so the launcher is not
        // left underneath.
        return next(splash).also { assertTrue(splash.isFinishing) }
    }

    /** Taps a button of the latest dialog (its click is handled on the main looper). */
    private fun click(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        ShopSession.idle()
    }

    /** The next screen [activity] opens (the system's permission requests aside). */
    private fun next(activity: Activity): Intent {
        // Each poll takes the next queued intent off the activity's list; permission-request
        // intents are taken and dropped, and polling stops at the first other one.
        var next: Intent? = null
        until {
            shadowOf(activity).nextStartedActivity?.let { if (it.action != REQUEST_PERMISSIONS) next = it }
            next != null
        }
        // until returns only after next was set, so it is non-null here; if no screen opens, until
        // fails with "timed out" after 30 s.
        return next!!
    }

    /**
     * Compares by class name and fails on an intent with no component, such as an implicit one.
     */
    private fun Intent.opens(activity: Class<out Activity>) = assertEquals(activity.name, component!!.className)

    private companion object {
        // Permission requests show up among the started activities with this action, which is why
        // next skips them.
        const val REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS"
        const val STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // Fine and coarse location are asked for together, as one request after storage.
        val LOCATION = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    @Test
    fun aNewUserLandsOnTheHomeTabWhoseOtherTabsAskForLogin() {
        // An empty token means no one is signed in, the same value ShopSession.signOut sets.
        GlobalState.authToken = ""
        val next = start()
        next.opens(MainActivity::class.java)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // A lambda, so each call looks at the fragments as they are at that moment: the tabs are
        // the SupportFragments that are not hidden.
        val shownTabs = { main.supportFragmentManager.fragments.filter { it is SupportFragment && !it.isHidden } }
        // single() fails unless exactly one tab is shown, and at the start it must be the home
        // tab.
        val home = shownTabs().single() as HomepageFragment
        val tabs = home.view!!.findViewById<TabLayout>(R.id.tab_layout_top)
        // The tab titles come from the category request, which answers on another thread, so this
        // waits until more than the first tab exists.
        until { tabs.tabCount > 1 }
        assertEquals("推荐", tabs.getTabAt(0)!!.text)

        // Without a token, tapping the mine tab opens the login instead of switching tabs, so home
        // stays the only shown tab.
        main.findViewById<View>(R.id.ll_mine).performClick()
        shadowOf(main).nextStartedActivity.opens(LoginActivity::class.java)
        assertEquals(listOf(home), shownTabs())
    }

    @Test
    fun theStartAsksForStorageThenLocationAndGoesOnWithoutLocationButNotWithoutStorage() {
        GlobalState.authToken = ""
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.denyPermissions(STORAGE, *LOCATION)
        var splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Reads the splash's latest permission request, grants it in the app first if granted,
        // then hands the splash the matching result for every permission asked, and returns what
        // was asked.
        fun answer(granted: Boolean): Array<String> {
            val asked = shadowOf(splash).lastRequestedPermission
            if (granted) app.grantPermissions(*asked.requestedPermissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { result })
            return asked.requestedPermissions
        }
        // Storage is asked for first; once it is granted, location is asked for, and denying
        // location still leads on to the main screen.
        assertEquals(listOf(STORAGE), answer(true).toList())
        assertEquals(LOCATION.toList(), answer(false).toList())
        next(splash).opens(MainActivity::class.java)

        // without storage: the app's settings, or closing
        app.denyPermissions(STORAGE)
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Denying storage makes the splash show a dialog; its positive button starts the app's
        // settings screen for a result.
        answer(false)
        click(DialogInterface.BUTTON_POSITIVE)
        // Drains the activities started for a result until the settings one; first throws if the
        // queue runs out without it.
        val settings = generateSequence { shadowOf(splash).nextStartedActivityForResult?.intent }
            .first { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS }
        app.grantPermissions(STORAGE)
        // Returning from settings with storage now granted lets the splash carry on, and its next
        // request is for location.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertEquals(LOCATION.toList(), shadowOf(splash).lastRequestedPermission.requestedPermissions.toList())
        app.denyPermissions(STORAGE)
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        answer(false)
        // The dialog's negative button closes the app instead.
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aNewerVersionIsOfferedAndAMajorOneIsDownloadedAndInstalledOrTheAppCloses() {
        GlobalState.authToken = ""
        val store = LoopbackServer.backend.store
        val current = store.seed.version
        // 5000 bytes in a fixed pattern, so the downloaded file can be compared byte for byte.
        val apk = ByteArray(5000) { (it * 3).toByte() }
        // Puts the apk in the backend's storage and points the seeded version at its address,
        // built from the bucket, the storage host and the loopback server's port.
        fun release(version: String) = synchronized(store) {
            store.putObject("apk/shop-$version.apk", apk, "application/vnd.android.package-archive")
            val storage = "http://${store.bucket}.${store.storageHost}:${URL(LoopbackServer.address).port}"
            store.seed.version = CheckUpdateInfo("$storage/apk/shop-$version.apk", version, System.currentTimeMillis())
        }
        // Holds the last offer seen, so that start waits for a new dialog rather than taking the
        // previous step's, which is still the latest one.
        var offer: AlertDialog? = null
        /** Starts the app and returns the launcher once it offers the update (in [offer]). */
        fun start(): SplashActivity {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            until { ShadowDialog.getLatestDialog().let { it !== offer && it is AlertDialog && it.isShowing } }
            offer = ShadowDialog.getLatestDialog() as AlertDialog
            return splash
        }
        fun button(which: Int) = offer!!.getButton(which)
        try {
            // 1.1.0 is an optional update: its negative button lets the app go on to the main
            // screen.
            release("1.1.0")
            var splash = start()
            assertEquals("下次再说", button(DialogInterface.BUTTON_NEGATIVE).text)
            click(DialogInterface.BUTTON_NEGATIVE)
            next(splash).opens(MainActivity::class.java)

            // 2.0.0 is a major update: its negative button carries a different label and closes
            // the app.
            release("2.0.0")
            splash = start()
            assertEquals("退出应用", button(DialogInterface.BUTTON_NEGATIVE).text)
            click(DialogInterface.BUTTON_NEGATIVE)
            assertTrue(splash.isFinishing)

            splash = start()
            // Accepting the major update shows a progress dialog and, after the download, starts
            // the installer.
            click(DialogInterface.BUTTON_POSITIVE)
            val progress = ShadowDialog.getLatestDialog() as ProgressDialog
            val install = next(splash)
            // The install intent can come before the dialog shows the download as complete, so
            // this waits for 100.
            until { progress.progress == 100 }
            // The installer gets a view intent of the apk type, with a content uri under the app's
            // provider authority.
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("com.pribenor.weshopandroid.my.package.name.provider", install.data!!.authority)
            // in the app's own cache, where no other app can swap it, not in the shared storage
            val file = File(splash.cacheDir, "i7wan8/quarafen.apk")
            // The uri names the cached file, and the cached bytes match what the backend served.
            assertEquals(file.name, install.data!!.lastPathSegment)
            assertArrayEquals(apk, file.readBytes())
            assertFalse(File(Environment.getExternalStorageDirectory(), "i7wan8/quarafen.apk").exists())
        } finally {
            // Restores the seeded version even if an assertion above failed.
            synchronized(store) { store.seed.version = current }
        }
    }

    @Test
    fun anOptionalUpdateWhoseDownloadFailsInstallsNothingAndTheAppGoesOn() {
        GlobalState.authToken = ""
        val store = LoopbackServer.backend.store
        val current = store.seed.version
        try {
            // the offered apk is not in the storage: it answers 404
            synchronized(store) {
                val storage = "http://${store.bucket}.${store.storageHost}:${URL(LoopbackServer.address).port}"
                store.seed.version = CheckUpdateInfo("$storage/apk/shop-missing.apk", "1.1.0", System.currentTimeMillis())
            }
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Waits for the update offer, which appears only once the version request has
            // answered.
            until { ShadowDialog.getLatestDialog().let { it is AlertDialog && it.isShowing } }
            click(DialogInterface.BUTTON_POSITIVE)
            // component?. turns an intent with no component into a failed comparison instead of an
            // exception.
            assertEquals(MainActivity::class.java.name, next(splash).component?.className)
            // A failed download shows a toast and still lets the app go on.
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast())
        } finally {
            synchronized(store) { store.seed.version = current }
        }
    }

    @Test
    fun anEmptyStoredUserFileCountsAsNoUser() {
        GlobalState.authToken = ""
        // An empty stored user file must not be read as a user: the start still reaches the main
        // screen with no user set.
        File(RuntimeEnvironment.getApplication().filesDir, "userInfo.txt").writeBytes(ByteArray(0))
        start().opens(MainActivity::class.java)
        assertNull(GlobalState.userInfo)
    }

    @Test
    fun aStoredTokenLoadsTheUserBeforeTheMainScreenWhichSignsInToIm() {
        // Creates an account on the backend and gives the app its token.
        val account = ShopSession.signIn()
        val next = start()
        next.opens(MainActivity::class.java)
        // The user is loaded before the main screen opens, as this check runs before MainActivity
        // is built.
        assertEquals(account.info.phone, GlobalState.userInfo!!.phone)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        // The IM sign-in answers on another thread, so this polls until it is logged in as the
        // account's uuid.
        until { TIMManager.getInstance().loginUser == account.uuid }
    }

    @Test
    fun aTokenTheServerRefusesGoesToTheLogin() {
        // A token the backend does not know, so it refuses it.
        GlobalState.authToken = "expired"
        start().opens(LoginActivity::class.java)
        // A refused token is also cleared from the stored preferences, leaving an empty string.
        assertEquals("", PrefUtil.getToken(RuntimeEnvironment.getApplication()))
    }
}
