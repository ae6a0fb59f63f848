package com.prirovia.common.utils

import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Narrows the TabLayout's indicator line, which is as wide as a tab, by setting margins on the
 * tabs.
 */
object TabLayoutUtil {

    /** Tabs share the width equally, each with leftDip and rightDip margins the line leaves out. */
    fun setIndicator(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        forEachTab(tabs) { tabView, params ->
            params.width = 0
            params.weight = 1f
            params.leftMargin = SizeUtil.dip2px(tabs.context, leftDip.toFloat())
            params.rightMargin = SizeUtil.dip2px(tabs.context, rightDip.toFloat())
            tabView.layoutParams = params
        }
    }

    /** Each tab as wide as its title, so is the line, with leftDip and rightDip between tabs. */
    fun setTabWidth(tabs: TabLayout, leftDip: Int, rightDip: Int) {
        forEachTab(tabs) { tabView, params ->
            val title = shownTitle(tabView)
            tabView.setPadding(0, 0, 0, 0)
            params.width = title?.let { it.paint.measureText(it.text.toString()).toInt() + 1 }
                ?: ViewGroup.LayoutParams.WRAP_CONTENT
            params.weight = 0f
            params.leftMargin = SizeUtil.dip2px(tabs.context, leftDip.toFloat())
            params.rightMargin = SizeUtil.dip2px(tabs.context, rightDip.toFloat())
            tabView.layoutParams = params
        }
    }

    private fun forEachTab(tabs: TabLayout, block: (View, LinearLayout.LayoutParams) -> Unit) {
        for (i in 0 until tabs.tabCount) {
            val tabView: View = tabs.getTabAt(i)?.view ?: continue
            block(tabView, tabView.layoutParams as LinearLayout.LayoutParams)
        }
    }

    /** The title a tab shows: its own text view, or the one in its custom view. */
    private fun shownTitle(view: View): TextView? {
        if (view is TextView && view.visibility == View.VISIBLE) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                shownTitle(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
