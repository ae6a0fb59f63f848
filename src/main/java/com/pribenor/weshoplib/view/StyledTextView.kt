/*
 * Draws a rounded-rectangle background behind the text, either outlined or filled depending on
 * attributes, and switches to a pressed colour while a touch is down. Attributes are read once at
 * construction. onTouchEvent sets state and invalidates, onDraw picks the colour and paint style
 * from state, and onMeasure clears the cached rectangle so the next draw rebuilds it at the new
 * size. When stv_is_state_bg is set, no shape is drawn and only the text colour follows isEnabled.
 */
package com.pribenor.weshoplib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshoplib.R

/**
 * TextView 的背景，
 */
class StyledTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextView(context, attrs, defStyle) {

    /**
     * Cached background bounds, where null means onDraw must rebuild them from the measured size.
     */
    private var rectF: RectF? = null

    private var state = 0          //0 正常, 1按下
    private val paint = Paint()
    private var currentColor = 0
    /**
     * Read from stv_stroke_width; zero or less gives a filled background in the normal state.
     */
    private var strokeWidth = 0f
    private var radius = 0f         //圆角半径
    private var normalColor = 0     //背景正常颜色
    private var pressedColor = 0     //背景按下的颜色
    private var isSubscribeState = false    //认购 背景

    init {
        currentColor = normalColor
        paint.isAntiAlias = true
        val array = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView)
        strokeWidth = array.getFloat(R.styleable.StyledTextView_stv_stroke_width, 0f)
        // Read as an int in dp and converted to pixels at every draw.
        radius = array.getInt(R.styleable.StyledTextView_stv_radius, 0).toFloat()
        // Both colours default to the current text colour when the attribute is absent.
        normalColor = array.getColor(R.styleable.StyledTextView_stv_color, textColors.defaultColor)
        pressedColor = array.getColor(R.styleable.StyledTextView_stv_color_pressed, textColors.defaultColor)
        isSubscribeState = array.getBoolean(R.styleable.StyledTextView_stv_is_state_bg, false)

        array.recycle()
    }

    override
    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        rectF = null        //重新计算尺寸，reset
    }

    override
    fun onDraw(canvas: Canvas?) {
        if (!isSubscribeState) {
            when (state) {
                0 -> {//正常
                    currentColor = normalColor
                    // A positive stroke gives an outline in the normal state, but the pressed
                    // state always fills, so a pressed outlined view appears solid.
                    if (strokeWidth > 0) {
                        paint.style = Paint.Style.STROKE
                        // A width of exactly 1 is overwritten in the field itself, so 0.5 persists
                        // for later draws and later rectangle rebuilds.
                        if (strokeWidth == 1f) {
                            strokeWidth = 0.5f
                        }
                    } else {
                        paint.style = Paint.Style.FILL
                    }
                }
                1 -> {//按下
                    currentColor = pressedColor
                    paint.style = Paint.Style.FILL
                }
            }
            paint.strokeWidth = strokeWidth
            paint.color = currentColor
            if (rectF == null) {
                // Insets the rectangle by half the stroke width in pixels so the stroke, which is
                // centred on the edge, stays inside the view; integer division drops the
                // remainder, so 5 px gives an inset of 2.
                val i = SizeUtil.dip2px(context, strokeWidth) / 2
                val p = i.toFloat()
                rectF = RectF(p, p, (measuredWidth - p), (measuredHeight - p))
            }
            // The same converted radius is used for both the x and y corner radii.
            canvas?.drawRoundRect(rectF!!, SizeUtil.dip2px(context, radius).toFloat(), SizeUtil.dip2px(context, radius).toFloat(), paint)
        } else {
            if (isEnabled) {
                setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.color_white))
            }
        }
        // Called after the background is drawn, so the text paints over the shape.
        super.onDraw(canvas)
    }

    /**
     * 触摸事件，用于反馈状态切换颜色
     */
    override
    fun onTouchEvent(event: MotionEvent): Boolean {
        // The pressed state is tracked only for views with a click listener, so views without one
        // never show pressedColor.
        if (hasOnClickListeners()) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    state = 1
                    invalidate()        //按下状态
                }
                MotionEvent.ACTION_UP -> {
                    state = 0
                    invalidate()        //正常状态
                }
                MotionEvent.ACTION_CANCEL -> {
                    state = 0
                    invalidate()        //正常状态
                }
            }
        }
        // The event is always passed on to super, so normal click dispatch still happens after the
        // state change.
        return super.onTouchEvent(event)
    }

}
