/*
 * Draws a filled pie chart across the view's full bounds, with one wedge per colour and,
 * optionally, a white disc over the middle that turns it into a ring. Call initAttr before the
 * chart shows anything. It copies the colour resource ids and percentages, builds one fill Paint
 * per colour and requests a redraw. onDraw then walks those lists in step, starting at angle 0 and
 * making each wedge begin where the previous one ended.
 */
package com.pribenor.weshopandroid.view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.roundToInt

/**
 * 饼状图
 */
class PieChartView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attributeSet, defStyleAttr) {

    /**
     * Index-aligned with colors: the Paint at position i fills wedge i, and the list is rebuilt on
     * every initAttr call.
     */
    private var paints = ArrayList<Paint>()
    private val colors = ArrayList<Int>()
    private val percentages = ArrayList<Float>()
    var isIncludeCenter = true

    val circlePaint by lazy { Paint() }

    fun initAttr(
        colorList: ArrayList<Int>,
        percentageList: ArrayList<Float>,
        isIncludeCenter: Boolean = true
    ) {
        this.isIncludeCenter = isIncludeCenter
        colors.clear()
        colors.addAll(colorList)
        percentages.clear()
        percentages.addAll(percentageList)

        circlePaint.color = Color.WHITE
        circlePaint.style = Paint.Style.FILL
        circlePaint.isAntiAlias = true

        paints.clear()
        for (index in 0 until colors.size) {
            val paint = Paint()
            // colors holds colour resource ids, not ARGB values, so each id is resolved to a
            // colour here.
            paint.color = resources.getColor(colors[index])
            paint.style = Paint.Style.FILL
            paint.strokeWidth = 4f
            paint.isAntiAlias = true
            paints.add(paint)
        }

        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) throw NullPointerException()
        canvas.drawColor(Color.WHITE)
        val oval =
            RectF(0f, 0f, width.toFloat(), height.toFloat())
        var startAngle = 0f
        for (i in 0 until colors.size) {
            // percentages must have at least as many entries as colors, or this index throws.
            val sweepValue = percentages[i]
            // Truncates to whole degrees. For 33.3 percent, 360 * 0.333 = 119.88, which scales to
            // 11988, and 11988 / 100 = 119 in integer division.
            val sweepAngle =
                ((360 * (sweepValue / 100f) * 100f).roundToInt() / 100).toFloat()
            canvas.drawArc(oval, startAngle, sweepAngle, true, paints[i])
            startAngle += sweepAngle
        }
        if (!isIncludeCenter) {
            // The radius is a quarter of the view width, and the centre is half the width on both
            // axes. A 300 px wide view gets radius 75 at (150, 150).
            val halfCircle = (right - left) / 4
            canvas.drawCircle(
                (2 * halfCircle).toFloat(),
                (2 * halfCircle).toFloat(),
                halfCircle.toFloat(),
                circlePaint
            )
        }
    }
}
