/*
 * Draws a flat bar over whatever ProgressBar itself draws: first a light rounded track, then an
 * orange rounded bar whose length follows progress divided by max.
 */
package com.pribenor.weshopandroid.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ProgressBar

class CustomProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defAttr: Int = 0) : ProgressBar(context, attrs, defAttr) {
    val paint by lazy {
        Paint()
    }

    val DEFAULT_UNREACHED_COLOR = "#ffeece"

    val DEFAULT_REACHED_COLOR = "#fca500"

    init {
        paint.isAntiAlias = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val width = this.width
        val height = this.height
        val selfWidth = width - paddingLeft - paddingRight
        val selfHeight = height - paddingTop - paddingBottom

        // This is the filled length. With selfWidth 200, progress 30 and max 100, 200 × 0.7 = 140
        // is truncated and subtracted, giving 60.
        val unReachedWidth = selfWidth - (selfWidth * (1 - (progress * 1.0f / max))).toInt()
        paint.color = Color.parseColor(DEFAULT_UNREACHED_COLOR)
        paint.strokeWidth = selfHeight.toFloat()
        val unRect = RectF(paddingLeft.toFloat(), paddingTop.toFloat(), width.toFloat(), selfHeight.toFloat())

        // The track is drawn before the reached bar, so that bar paints over its left part.
        canvas?.drawRoundRect(unRect, 10.0f, 10.0f, paint)

        paint.color = Color.parseColor(DEFAULT_REACHED_COLOR)

        val reRect = RectF(paddingLeft.toFloat(), paddingTop.toFloat(), (unReachedWidth + paddingLeft).toFloat(), selfHeight.toFloat())

        canvas?.drawRoundRect(reRect, 10.0f, 10.0f, paint)
    }
}
