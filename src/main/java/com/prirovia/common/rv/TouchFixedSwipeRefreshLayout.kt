package com.prirovia.common.rv

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

/**
 * A SwipeRefreshLayout that leaves sideways drags to its content (banners, tabs, pagers in the
 * list): it starts a refresh only from a drag that is more down than sideways.
 */
class TouchFixedSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var sideways = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                sideways = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (sideways) return false
                val dx = Math.abs(ev.x - startX)
                if (dx > touchSlop && dx > Math.abs(ev.y - startY)) {
                    sideways = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
