/*
 * Drives BaseRvFooterAdapter through a RecyclerView that is measured and laid out by hand at 480
 * by 2000 pixels, and counts how often its LoadMore callback fires. The anonymous subclass makes
 * each item a TextView showing the item's toString, and the footer row is found by its view type
 * TYPE_FOOTER. update takes the list and whether more can come. The tests check three things: with
 * auto-load, a shown footer asks once per page; the footer goes away when no more can come;
 * without auto-load, the footer asks only when tapped.
 */
package com.prirovia.common.rv

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.prirovia.common.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseRvFooterAdapterTest {
    @get:Rule
    val settled = Settled()

    /**
     * Number of LoadMore calls so far; each test gets a new instance, so it starts at 0.
     */
    private var asked = 0
    private val adapter = object : BaseRvFooterAdapter(null, BaseRvFooterAdapter.LoadMore { asked++ }) {
        override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder =
            object : BaseViewHolder(TextView(parent!!.context), this) {
                override fun update(obj: Any?, position: Int) {
                    (itemView as TextView).text = obj.toString()
                }
            }
    }
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val rv = RecyclerView(activity).apply {
        layoutManager = LinearLayoutManager(activity)
        adapter = this@BaseRvFooterAdapterTest.adapter
        activity.setContentView(this)
    }

    /**
     * No real window lays out the list, so measuring and laying out by hand is what binds the
     * visible rows; idling the looper then runs anything posted meanwhile.
     */
    private fun layOut() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun footerText(): String? =
        (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { rv.getChildViewHolder(it).itemViewType == BaseRvFooterAdapter.TYPE_FOOTER }
            ?.findViewById<TextView>(R.id.tv_footer_text)?.text?.toString()

    @Test
    fun theShownFooterAsksForMoreOncePerPageOnlyWhileThereIsMore() {
        adapter.autoLoadMore(true)
        adapter.update(listOf("a", "b"), true)
        layOut()
        // Two items plus the footer make three children.
        assertEquals(3, rv.childCount)
        assertEquals("加载中…", footerText())
        assertEquals(1, asked)
        // Laying out again and rebinding the footer must not ask a second time for the same page.
        layOut()
        adapter.notifyItemChanged(2)
        layOut()
        assertEquals(1, asked)

        // A new page with more to come lets the footer ask once more, taking asked from 1 to 2.
        adapter.update(listOf("a", "b", "c"), true)
        layOut()
        assertEquals(2, asked)

        adapter.update(listOf("a", "b", "c", "d"), false)
        layOut()
        // With false as the second argument, the four items stand alone and no footer row is
        // bound.
        assertEquals(4, rv.childCount)
        assertEquals(null, footerText())
        assertEquals(2, asked)
    }

    @Test
    fun withoutAutoLoadTheFooterAsksWhenTapped() {
        adapter.update(listOf("a"), true)
        layOut()
        assertEquals("点击加载更多", footerText())
        assertEquals(0, asked)
        // Child 1 is the footer, after the single item; tapping its text asks for more and
        // switches the footer to the loading text.
        rv.getChildAt(1).findViewById<TextView>(R.id.tv_footer_text).performClick()
        layOut()
        assertEquals(1, asked)
        assertEquals("加载中…", footerText())
    }
}
