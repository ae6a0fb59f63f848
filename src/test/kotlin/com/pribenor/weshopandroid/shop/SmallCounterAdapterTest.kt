/*
 * Covers the small counter screens from both ends. Full flows start in my shop, follow
 * launchStarted into SmallCounterActivity and move between fragments found with shown(). Results
 * are checked both in the adapters and in the loopback store, or through ShopRepo calls that read
 * the server directly. A last test drives SmallCounterAdapter alone and records the messages it
 * hands to its UIEventInterface callback. The order of steps matters because each form reads what
 * the earlier screens left behind: the banner URL, the chosen products and the resulting reward
 * cap.
 */
package com.pribenor.weshopandroid.shop

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.activity.shop.SmallCounterActivity
import com.pribenor.weshopandroid.adapter.SmallCounterAdapter
import com.pribenor.weshopandroid.fragment.shop.counter.createcounter.CreateCounterFragment
import com.pribenor.weshopandroid.fragment.shop.counter.selectProducts.SelectListFragment
import com.pribenor.weshopandroid.fragment.shop.counter.smallcounter.SmallCounterFragment
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.started
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.view.dialog.CounterBannerDialog
import com.google.gson.Gson
import com.pribenor.weshoplib.model.MyCounterRecord
import com.pribenor.weshoplib.model.MyCountersBean
import com.pribenor.weshoplib.repository.ShopRepo
import com.pribenor.weshoplib.util.Msg
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.dialog.LoadingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.pribenor.weshoplib.repository.LoopbackServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Small counters: created from my shop with a banner, chosen products and a capped discount; reordered by a drag. */
@RunWith(RobolectricTestRunner::class)
class SmallCounterAdapterTest {
    @get:Rule
    val settled = Settled()

    @Test
    fun aCounterIsCreatedFromMyShopWithABannerTwoProductsAndADiscountCappedByThePolicy() {
        seller("柜主甲", 1)
        val shop = openMyShop()
        // The event starts SmallCounterActivity. launchStarted checks that the last started intent
        // names that class and builds the activity from it.
        shop.handleEvent("小专柜")
        val activity = shop.activity!!.launchStarted(SmallCounterActivity::class.java)
        val counters = activity.shown(SmallCounterFragment::class.java)
        counters.view!!.tap(R.id.tv_create_counter)

        val create = activity.shown(CreateCounterFragment::class.java)
        val form = create.view!!
        form.findViewById<EditText>(R.id.edit_counter_name).setText("厨房")
        form.findViewById<EditText>(R.id.edit_counter_des).setText("锅和灶")
        form.tap(R.id.fl_banner)
        val banners = activity.shown(CounterBannerDialog::class.java)
        // The banner dialog offers three preset banners once they load.
        until { banners.adapter.dataList.size == 3 }
        banners.view!!.findViewById<RecyclerView>(R.id.recycler_view).row(0).tap(R.id.iv_banner)
        assertTrue(create.bannerUrl.endsWith("/counter/banner-1.png"))
        // or a picture of my own, uploaded
        form.tap(R.id.fl_banner)
        // Inside the banner dialog, the same id picks a picture of the user's own. pickPicture
        // writes a 50 by 20 red PNG and hands its path back as the gallery result.
        activity.shown(CounterBannerDialog::class.java).view!!.tap(R.id.fl_banner)
        pickPicture(activity)
        until { ShadowToast.getTextOfLatestToast() == "选择成功" }
        // An upload is shown by a new URL that ends with one of the keys of the objects the
        // loopback store holds.
        assertTrue(!create.bannerUrl.endsWith("/counter/banner-1.png") &&
            LoopbackServer.backend.store.objects.keys.any { create.bannerUrl.endsWith(it) })

        form.tap(R.id.ll_select_products)
        // the first tab, "推荐", holds all the goods I sell
        val choose = activity.shown(SelectListFragment::class.java).parentFragment!!.childFragmentManager.fragments
            .filterIsInstance<SelectListFragment>().first { it.categoryId == -1 }
        until { choose.adapter.dataList.size == 2 }
        val grid = choose.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        grid.row(0).performClick()
        grid.row(1).performClick()
        val select = choose.parentFragment!!.view!!
        // Picking two rows makes the counter read 2/4.
        assertEquals("2/4", select.findViewById<TextView>(R.id.tv_selected_num).text.toString())
        select.tap(R.id.tv_confirm)

        // the policy's reward of the two (40 + 100) caps the discount
        val earn = form.findViewById<TextView>(R.id.tv_total_earn)
        until { earn.text.toString() == "140.00" }
        val discount = form.findViewById<EditText>(R.id.edit_discount_price)
        // A value over the cap is replaced at once: 500 becomes 140.00.
        discount.setText("500")
        assertEquals("140.00", discount.text.toString())
        // A value of 10 stays under the 140.00 cap, so it is kept and then saved.
        discount.setText("10")
        form.tap(R.id.tv_save)
        until { ShadowToast.getTextOfLatestToast() == "保存成功" }

        until { counters.adapter.dataList.size == 1 }
        val counter = counters.adapter.dataList[0] as MyCounterRecord
        // The saved record holds the title, two products and a unit discount of 10.
        assertEquals(listOf("厨房", 2, 10f), listOf(counter.counterTitle, counter.counts, counter.unitDiscount))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as on a device, a file that is no picture decodes to nothing
    fun aBannerFileThatIsNoPictureClosesTheLoadingAndTellsTheUser() {
        seller("柜主丙", 1)
        val shop = openMyShop()
        shop.handleEvent("小专柜")
        val activity = shop.activity!!.launchStarted(SmallCounterActivity::class.java)
        activity.shown(SmallCounterFragment::class.java).view!!.tap(R.id.tv_create_counter)
        activity.shown(CreateCounterFragment::class.java).view!!.tap(R.id.fl_banner)
        activity.shown(CounterBannerDialog::class.java).view!!.tap(R.id.fl_banner)
        // The file has the png suffix but its bytes are plain text, so decoding it yields nothing.
        val broken = File(activity.cacheDir, "broken.png").apply { writeText("not a picture") }
        shownDialog().tap(R.id.tvSelectGallery)
        // The gallery result goes straight to the activity, as pickPicture does, but with the
        // broken file.
        shadowOf(activity).receiveResult(activity.started(), Activity.RESULT_OK, Intent().putExtra("CAMEAR_PATH", broken.path))
        until { ShadowToast.getTextOfLatestToast() == "upload_error" }
        // The loading dialog must be closed once the upload fails.
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
    }

    @Test
    fun threeCountersAtMostAndOnesDraggedEditedWithItsNameRequiredAndDeletedOnceConfirmed() {
        seller("柜主乙", 1)
        // Three counters are created through ShopRepo before the screen opens, so the list starts
        // full.
        for (title in listOf("一", "二", "三")) ShopRepo.createSmallCounter(title, "说明", "b.png", "101,104", "0")
        // The titles are read from the server's list, parsed with Gson, so the checks do not
        // depend on what the adapter shows.
        fun titles() = Gson().fromJson(ShopRepo.getCounterList().data, MyCountersBean::class.java).data.list.records.map { it.counterTitle }
        val activity = launch(SmallCounterActivity::class.java)
        val counters = activity.shown(SmallCounterFragment::class.java)
        until { counters.adapter.dataList.size == 3 }
        counters.view!!.tap(R.id.tv_create_counter)
        // A fourth counter is refused with a toast, and nothing opens.
        assertEquals("最多可以新建三个专柜", ShadowToast.getTextOfLatestToast())

        // the first dragged below the second: the new order is kept
        counters.adapter.onItemMove(0, 1)
        until { titles() == listOf("二", "一", "三") }

        val list = counters.view!!.findViewById<RecyclerView>(R.id.recycler_view)
        // After the move, row 0 is the counter titled 二, which the form then loads.
        list.row(0).tap(R.id.iv_modify)
        val form = activity.shown(CreateCounterFragment::class.java).view!!
        val name = form.findViewById<EditText>(R.id.edit_counter_name)
        until { name.text.toString() == "二" }
        // An empty name is refused with a toast before anything is saved.
        name.setText("")
        form.tap(R.id.tv_save)
        assertEquals("请输入专柜名称", ShadowToast.getTextOfLatestToast())
        name.setText("二改")
        form.tap(R.id.tv_save)
        until { ShadowToast.getTextOfLatestToast() == "保存成功" }
        until { (counters.adapter.dataList[0] as MyCounterRecord).counterTitle == "二改" }

        // The list is now 二改, 一, 三, so row 2 is 三, and 二改, 一 remain.
        list.row(2).tap(R.id.iv_delete)
        shownDialog().tap("删除")
        until { counters.adapter.dataList.size == 2 }
        assertEquals(listOf("二改", "一"), titles())

        // shared to a WeChat chat as a card, and to the timeline as a poster with its code (WeChat is missing here)
        for (way in listOf("微信", "朋友圈")) {
            list.row(0).tap(R.id.iv_share)
            // The toast count is taken before the tap, so each pass waits for a new toast even
            // when its text repeats the last one.
            val toasts = ShadowToast.shownToastCount()
            shownDialog().tap(way)
            until { ShadowToast.shownToastCount() > toasts }
            assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aDraggedRowSendsMsg100WithItsFromAndToOnlyWhenItMoved() {
        val events = ArrayList<Pair<Any?, Int>>()
        // The callback records each message with its position so the test can compare them.
        val adapter = SmallCounterAdapter(UIEventInterface { o, position -> events.add(o to position) })
        adapter.update(listOf("7", "9", "4"))

        // Moving 1 to 2 swaps 9 and 4 in 7, 9, 4, giving 7, 4, 9. The callback gets Msg(100, 1, 2)
        // with position 2.
        assertTrue(adapter.onItemMove(1, 2))
        assertEquals(listOf(Msg(100, 1, 2) to 2), events)
        assertEquals(listOf<Any>("7", "4", "9"), adapter.dataList)

        // past the last row: nothing moves, nothing is sent
        assertFalse(adapter.onItemMove(2, 3))
        assertEquals(1, events.size)
    }
}
