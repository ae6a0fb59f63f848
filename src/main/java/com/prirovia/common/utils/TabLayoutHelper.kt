/*
 * Styles the tabs a TabLayout already has, once, when build() runs. Each tab gets a custom view
 * from item_tab_helper that holds the title and an indicator view. The layout's own indicator line
 * is hidden by giving it zero height. A listener then restyles tabs as the selection changes, so
 * colour, weight and indicator follow the selected tab. Builder holds the options, and a value of
 * 0 means keep the default. Tabs added after build() get no custom view and are left unstyled.
 */
package com.prirovia.common.utils

import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.R

/**
 * Styles the tabs a TabLayout has: each tab's title in its normal or selected colour (bold when
 * selected, if asked), and under the selected title a short indicator of the given drawable and
 * width in place of the TabLayout's own line. Titles set on the tabs later still show.
 */
class TabLayoutHelper private constructor(private val builder: Builder) {

    private val tabLayout = builder.tabLayout

    init {
        // Zero height hides the TabLayout's own line; each tab's view_tab_indicator is shown in
        // its place.
        tabLayout.setSelectedTabIndicatorHeight(0)
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i) ?: continue
            // Inflated with no parent, so the layout_ attributes on the item layout's root are not
            // applied.
            val item = LayoutInflater.from(tabLayout.context).inflate(R.layout.item_tab_helper, null)
            tab.customView = item
            // The custom view's text1 takes over the tab's title.
            item.findViewById<TextView>(android.R.id.text1).text = tab.text
            // With 0, the title keeps the text size from the item layout.
            if (builder.textSizeSp > 0) {
                item.findViewById<TextView>(android.R.id.text1)
                    .setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.textSizeSp)
            }
            item.findViewById<View>(R.id.view_tab_indicator).apply {
                // A drawable or width of 0 keeps what the item layout gives.
                if (builder.indicatorDrawable != 0) setBackgroundResource(builder.indicatorDrawable)
                if (builder.indicatorWidth > 0) layoutParams = layoutParams.apply { width = builder.indicatorWidth }
            }
            if (builder.tabItemWidth > 0) {
                val tabView: View = tab.view
                // A fixed width with weight 0 stops the tab from stretching to share the row. The
                // cast expects the tab views' parent to use LinearLayout params.
                tabView.layoutParams = (tabView.layoutParams as LinearLayout.LayoutParams).apply {
                    width = builder.tabItemWidth
                    weight = 0f
                }
            }
            // The tab selected at build time is styled as selected, and every other tab as
            // unselected.
            style(tab, tab.isSelected)
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = style(tab, true)

            override fun onTabUnselected(tab: TabLayout.Tab) = style(tab, false)

            // Reselecting applies the selected style again, so the tab's look does not change.
            override fun onTabReselected(tab: TabLayout.Tab) = style(tab, true)
        })
    }

    private fun style(tab: TabLayout.Tab, selected: Boolean) {
        // Tabs without a custom view, such as those added after build(), are left as they are.
        val item = tab.customView ?: return
        val title = item.findViewById<TextView>(android.R.id.text1)
        val color = if (selected) builder.selectedTextColor else builder.normalTextColor
        // A colour of 0 skips setTextColor, so the title keeps whatever colour it has.
        if (color != 0) title.setTextColor(ContextCompat.getColor(tabLayout.context, color))
        title.typeface = if (selected && builder.selectedBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // INVISIBLE rather than GONE keeps the indicator's space, so the titles do not shift as
        // the selection moves.
        item.findViewById<View>(R.id.view_tab_indicator).visibility = if (selected) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Every option starts at 0 or false, which the constructor reads as "leave as it is".
     */
    class Builder(internal val tabLayout: TabLayout) {
        internal var indicatorDrawable = 0
        internal var normalTextColor = 0
        internal var selectedTextColor = 0
        internal var indicatorWidth = 0
        internal var tabItemWidth = 0
        internal var selectedBold = false
        internal var textSizeSp = 0f

        fun setIndicatorDrawable(@DrawableRes drawable: Int) = apply { indicatorDrawable = drawable }

        fun setNormalTextColor(@ColorRes color: Int) = apply { normalTextColor = color }

        fun setSelectedTextColor(@ColorRes color: Int) = apply { selectedTextColor = color }

        /** The indicator's width in pixels. */
        fun setIndicatorWith(width: Int) = apply { indicatorWidth = width }

        /** Each tab's width in pixels. */
        fun setTabItemWith(width: Int) = apply { tabItemWidth = width }

        fun setSelectedBold(bold: Boolean) = apply { selectedBold = bold }

        /** The titles' size in sp. */
        fun setTextSize(sizeSp: Float) = apply { textSizeSp = sizeSp }

        /**
         * Styling happens in the constructor, so options changed on the Builder after build() have
         * no effect.
         */
        fun build() = TabLayoutHelper(this)
    }
}
