/*
 * Builds the library's activities from intents: WebViewActivity from title and url extras, and
 * SingleFragmentActivity from a bundle extra that names a fragment class. Tool.init runs before
 * each test so the library has the application context. The web test reaches the JavaScript bridge
 * through Robolectric's WebView shadow and calls it as a page script would. The fragment test
 * checks that the hosted fragment sees the keys of the bundle.
 */
package com.pribenor.weshoplib.activity

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import android.widget.LinearLayout
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.fragment.ContractDetailFragment
import com.prirovia.common.widget.toolbar.CustomToolBar
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The library's screens: a web page with its share bridge, and a host for any fragment. */
@RunWith(RobolectricTestRunner::class)
class WeshopActivitiesTest {
    @get:Rule
    val settled = Settled()


    @Before
    fun setUp() {
        Tool.init(RuntimeEnvironment.getApplication())
    }

    @Test
    fun aWebPageShowsItsTitleAndItsSharesToQQAreAnswered() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "服务协议").putExtra("url", "http://www.docs-site.example/law.html")
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        assertEquals("服务协议", activity.findViewById<CustomToolBar>(R.id.toolbar).titleText)
        // The WebView has no id of its own, so it is taken as the container's first child; the
        // cast fails if anything else sits there.
        val webView = activity.findViewById<LinearLayout>(R.id.ll_web_view_container).getChildAt(0) as WebView
        // lastLoadedUrl shows that the url extra was loaded unchanged.
        assertEquals("http://www.docs-site.example/law.html", shadowOf(webView).lastLoadedUrl)

        // what the page's script calls: window.android.shareUrlFromJs("qq", ...)
        (shadowOf(webView).getJavascriptInterface("android") as WebViewActivity.JsInteration)
            .shareUrlFromJs("qq", "http://www.docs-site.example/invite.html", "邀请", "来开店")
        // The share answers with a toast on the main looper; no QQ client is installed under
        // Robolectric, so the not-installed text is expected.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aFragmentNamedInTheBundleIsShownWithTheBundleAsItsArguments() {
        val bundle = Bundle().apply {
            // The fragment class is given by its fully qualified name under FRAGMENT_NAME, and the
            // fragment's own keys travel in the same bundle.
            putString(SingleFragmentActivity.FRAGMENT_NAME, ContractDetailFragment::class.java.name)
            putString("title", "协议")
            putString("url", "about:blank")
        }
        // The whole bundle travels as one extra under the key "bundle".
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity::class.java).putExtra("bundle", bundle)
        val activity = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().get()
        // The cast fails unless the named class is the fragment placed in fl_container.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fl_container) as ContractDetailFragment
        // The toolbar shows 协议 from the title key, so the fragment received the bundle's values.
        assertEquals("协议", fragment.view!!.findViewById<CustomToolBar>(R.id.toolbar).titleText)
    }
}
