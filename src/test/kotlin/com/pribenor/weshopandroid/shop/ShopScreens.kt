package com.pribenor.weshopandroid.shop

import android.app.Activity
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.opens
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshoplib.repository.LoopbackServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopbackend.Account
import java.io.File

/** The my shop tab as a user opens it from the home tab, once its counts have come. */
fun openMyShop(): MyShopFragment {
    val (main, _) = openHome()
    main.showMyShopFragment()
    val shop = main.supportFragmentManager.fragments.filterIsInstance<MyShopFragment>().single()
    until { shop.adapter.itemCount > 0 }
    return shop
}

/** A user of the stand-in who signed the supplier's products by agreement under [superior]. */
fun salesman(superior: Account, supplierId: Int, nickName: String): Account {
    val store = LoopbackServer.backend.store
    return synchronized(store) {
        store.addAccount("1360000%04d".format(store.accounts.size), "abc123").also { a ->
            a.info = a.info.copy(nickName = nickName)
            a.products += store.seed.products.filter { it.supplierId == supplierId && it.signType in listOf("No_sign", "Agreement_sign") }.map { it.id }
            a.superiors[supplierId] = superior.info.id
        }
    }
}

/** Starts the activity the way the intent names it. */
fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
    Robolectric.buildActivity(type, intent).setup().get()

/** Starts the screen this activity started last, which is to be a [type], with the intent it was started with. */
fun <T : Activity> Activity.launchStarted(type: Class<T>): T = launch(type, started().also { it.opens(type) })

/** The last page of [type] the activity shows, once it is up. */
fun <T : Fragment> FragmentActivity.shown(type: Class<T>): T {
    fun Fragment.all(): List<Fragment> = listOf(this) + childFragmentManager.fragments.flatMap { it.all() }
    fun find() = supportFragmentManager.fragments.flatMap { it.all() }.filterIsInstance(type).lastOrNull()?.takeIf { it.isResumed && it.view != null }
    until { find() != null }
    return find()!!
}

/** The row at [position], laid out. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 4000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Picks a picture from the gallery in the sheet just shown, as the picker hands it back to [activity]. */
fun pickPicture(activity: Activity) {
    val picture = File(RuntimeEnvironment.getApplication().cacheDir, "cover.png")
    picture.outputStream().use {
        Bitmap.createBitmap(50, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }
    shownDialog().tap(R.id.tvSelectGallery)
    shadowOf(activity).receiveResult(activity.started(), Activity.RESULT_OK, Intent().putExtra("CAMEAR_PATH", picture.path))
}
