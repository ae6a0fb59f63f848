// Stand-in for NewbieGuide (com.app.hubert.guide): shows a guide's pages one after another over the
// anchor view's screen, at most a set number of times per label (the count is kept in
// SharedPreferences).
package com.app.hubert.guide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Region
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.app.hubert.guide.model.GuidePage

class NewbieGuide private constructor(private val fragment: Fragment) {

    companion object {
        @JvmStatic
        fun with(fragment: Fragment) = NewbieGuide(fragment)
    }

    private var label = ""
    private lateinit var anchor: View
    private var showCounts = 1
    private val pages = ArrayList<GuidePage>()

    /** The name the show count is kept under. */
    fun setLabel(label: String) = apply { this.label = label }

    /** The view whose screen the guide covers (a FrameLayout anchor holds the guide itself). */
    fun anchor(anchor: View) = apply { this.anchor = anchor }

    /** How many times the guide of this label is shown at most. */
    fun setShowCounts(count: Int) = apply { showCounts = count }

    fun addGuidePage(page: GuidePage) = apply { pages.add(page) }

    fun show() {
        val prefs = (fragment.context ?: return).getSharedPreferences("NewbieGuide", Context.MODE_PRIVATE)
        val shown = prefs.getInt(label, 0)
        if (shown >= showCounts || pages.isEmpty()) return
        prefs.edit().putInt(label, shown + 1).apply()
        showPage(anchor as? FrameLayout ?: anchor.rootView as ViewGroup, 0)
    }

    private fun showPage(parent: ViewGroup, index: Int) {
        if (index == pages.size) return
        val page = pages[index]
        val layout = GuideLayout(parent.context, page)
        LayoutInflater.from(parent.context).inflate(page.layoutId, layout, true)
        val close = View.OnClickListener {
            parent.removeView(layout)
            showPage(parent, index + 1)
        }
        page.closeIds.forEach { layout.findViewById<View>(it)?.setOnClickListener(close) }
        // clickable in any case, so that taps do not reach the screen below
        if (page.cancelAnywhere) layout.setOnClickListener(close) else layout.isClickable = true
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Dims everything below it except the page's highlighted views, then draws the page's layout. */
    private class GuideLayout(context: Context, private val page: GuidePage) : FrameLayout(context) {

        override fun dispatchDraw(canvas: Canvas) {
            val origin = IntArray(2).also { getLocationInWindow(it) }
            val at = IntArray(2)
            canvas.save()
            for (view in page.highLights) {
                view.getLocationInWindow(at)
                val left = (at[0] - origin[0]).toFloat()
                val top = (at[1] - origin[1]).toFloat()
                @Suppress("DEPRECATION")
                canvas.clipRect(left, top, left + view.width, top + view.height, Region.Op.DIFFERENCE)
            }
            canvas.drawColor(0xB3000000.toInt())
            canvas.restore()
            super.dispatchDraw(canvas)
        }
    }
}
