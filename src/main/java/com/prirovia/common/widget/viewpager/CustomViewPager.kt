package com.prirovia.common.widget.viewpager

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * A ViewPager over ready-made page views. With loop on, paging wraps around endlessly both ways;
 * a page and its two neighbours must then be three different views, so pass at least three (the
 * ad banner doubles a pair for that).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    /** Shows views as the pages, from the first one. */
    fun update(views: List<View>, loop: Boolean = false) {
        val pages = ArrayList(views)
        val looping = loop && pages.size > 1
        adapter = PagesAdapter(pages, looping)
        // A looping pager starts far from both ends of its range, on the first view.
        setCurrentItem(if (looping) pages.size * (LOOP_ROUNDS / 2) else 0, false)
    }

    private class PagesAdapter(private val pages: List<View>, private val looping: Boolean) : PagerAdapter() {
        /** The position each view is shown at now; a looping view moves between positions. */
        private val shownAt = HashMap<View, Int>()

        override fun getCount() = if (looping) pages.size * LOOP_ROUNDS else pages.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = pages[position % pages.size]
            (page.parent as? ViewGroup)?.removeView(page)
            container.addView(page)
            shownAt[page] = position
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val page = obj as View
            // Kept when the same view was taken up again for another position.
            if (shownAt[page] == position) {
                container.removeView(page)
                shownAt.remove(page)
            }
        }
    }

    companion object {
        private const val LOOP_ROUNDS = 1000
    }
}
