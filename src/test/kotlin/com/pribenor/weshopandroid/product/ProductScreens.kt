package com.pribenor.weshopandroid.product

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.fragment.product_detail.ProductDetailFragment
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.state.GlobalState
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import shopbackend.Account

/** The main screen as the start opens it, location allowed (so it asks for nothing), and its home tab. */
fun openHome(): Pair<MainActivity, HomepageFragment> {
    LoopbackServer.address
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    return main to main.supportFragmentManager.fragments.filterIsInstance<HomepageFragment>().single()
}

/** Lays the window out on a tall screen, so that every row of its lists is there to tap. */
fun Activity.layOut(): View {
    val decor = window.decorView
    decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    decor.layout(0, 0, 480, 6000)
    return decor
}

/** This view and all under it. */
fun View.views(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).views() } }
        ?: emptyList())

/** Taps the view under this one that shows [text], then runs what the tap posted. */
fun View.tap(text: String) {
    views().single { it is TextView && it.text.toString() == text && it.isShown }.performClick()
    ShopSession.idle()
}

/** Taps the view [id] under this one, then runs what the tap posted. */
fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    ShopSession.idle()
}

/** The window of the dialog shown last. */
fun shownDialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

/** The screen this activity started last. */
fun Activity.started(): Intent = shadowOf(this).nextStartedActivity ?: error("nothing started")

fun Intent.opens(activity: Class<out Activity>) = assertEquals(activity.name, component!!.className)

/** A signed-in user, known to the app as after the start, with a verified account unless [verified] is false. */
fun user(nickName: String, verified: Boolean = true): Account {
    val account = ShopSession.signIn()
    account.info = account.info.copy(nickName = nickName, authenticationStatus = if (verified) 2 else 0)
    GlobalState.userInfo = account.info
    return account
}

/** A verified user who signed the supplier's products by agreement (under no one). */
fun seller(nickName: String, supplierId: Int): Account =
    user(nickName).also { CommonRepo.signAgreement("0", supplierId.toString()) }

/** The product's detail as the signed-in user gets it. */
fun detailOf(productId: Int) =
    Gson().fromJson(ProductRepo.getProductDetail(productId.toString()).data, ProductDetailBean::class.java).data

/** Opens the product page the intent names and waits for its detail. */
fun openProduct(intent: Intent): ProductDetailActivity {
    LoopbackServer.address
    val activity = Robolectric.buildActivity(ProductDetailActivity::class.java, intent).setup().get()
    until { activity.page().mPresenter.productDetail != null }
    return activity
}

fun ProductDetailActivity.page() = supportFragmentManager.fragments.filterIsInstance<ProductDetailFragment>().single()

/** The product page as one opens it from a product list. */
fun productIntent(productId: Int): Intent = Intent(RuntimeEnvironment.getApplication(),
    ProductDetailActivity::class.java).putExtra("productId", productId).putExtra("isWithAgentId", false)
