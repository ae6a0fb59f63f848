package com.pribenor.weshoplib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.prirovia.common.utils.SizeUtil

/**
 * The letter index beside a list sorted by first letter ("#", then A to Z): touching or sliding
 * over a letter marks it and tells [UpdateListView] to scroll the list there; the list marks the
 * letter of its first row with [updateLetterIndexView].
 */
class LetterIndexView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    interface UpdateListView {
        fun updateListView(currentChat: String)
    }

    private val letters = listOf("#") + ('A'..'Z').map { it.toString() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = SizeUtil.dip2px(context, 11f).toFloat()
        textAlign = Paint.Align.CENTER
    }
    private var selected = -1
    private var updateListView: UpdateListView? = null

    fun setUpdateListView(updateListView: UpdateListView) {
        this.updateListView = updateListView
    }

    /** Marks [letter] (one of the index letters; any other clears the mark). */
    fun updateLetterIndexView(letter: String) {
        selected = letters.indexOf(letter)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rowHeight = height.toFloat() / letters.size
        letters.forEachIndexed { index, letter ->
            paint.color = if (index == selected) Color.parseColor("#FF6A00") else Color.parseColor("#666666")
            paint.isFakeBoldText = index == selected
            val baseline = rowHeight * index + (rowHeight - paint.ascent() - paint.descent()) / 2
            canvas.drawText(letter, width / 2f, baseline, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
                if (index != selected) {
                    selected = index
                    invalidate()
                    updateListView?.updateListView(letters[index])
                }
            }
        }
        return true
    }
}
