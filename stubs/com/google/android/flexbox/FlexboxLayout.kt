// Stand-in for Google's FlexboxLayout (com.google.android.flexbox; only its AndroidX build is
// served): a ViewGroup that lays its children out left to right in rows that wrap, honouring margins.
package com.google.android.flexbox

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Reads none of the flexbox attributes, so rows always wrap and are packed to the top left,
 * whereas Google's FlexboxLayout wraps only when flexWrap asks it to.
 */
class FlexboxLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewGroup(context, attrs) {

    class LayoutParams(width: Int, height: Int) : ViewGroup.MarginLayoutParams(width, height)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val maxWidth = if (widthMode == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE
        else MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var rowWidth = 0
        var rowHeight = 0
        var widest = 0
        var height = 0
        for (child in visibleChildren()) {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (rowWidth > 0 && rowWidth + w > maxWidth) {
                height += rowHeight
                rowWidth = 0
                rowHeight = 0
            }
            rowWidth += w
            rowHeight = maxOf(rowHeight, h)
            widest = maxOf(widest, rowWidth)
        }
        height += rowHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val right = r - l - paddingRight
        var x = paddingLeft
        var y = paddingTop
        var rowHeight = 0
        for (child in visibleChildren()) {
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            if (x > paddingLeft && x + w > right) {
                x = paddingLeft
                y += rowHeight
                rowHeight = 0
            }
            val left = x + lp.leftMargin
            val top = y + lp.topMargin
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w
            rowHeight = maxOf(rowHeight, child.measuredHeight + lp.topMargin + lp.bottomMargin)
        }
    }

    private fun visibleChildren() = (0 until childCount).map { getChildAt(it) }.filter { it.visibility != View.GONE }

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?) = p is MarginLayoutParams

    /**
     * Child attributes such as flexGrow or alignSelf are dropped here, while Google's
     * FlexboxLayout reads them into its own LayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet?) = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams?) = MarginLayoutParams(p)

    override fun generateDefaultLayoutParams() =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
