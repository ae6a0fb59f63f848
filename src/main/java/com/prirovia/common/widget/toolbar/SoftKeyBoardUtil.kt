package com.prirovia.common.widget.toolbar

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * Keeps an activity's content above the soft keyboard when the window is laid out under a
 * see-through status bar, where the window's adjustResize does not resize the content.
 */
object SoftKeyBoardUtil {

    /** Call after setContentView. */
    fun assistActivity(activity: Activity) {
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val child = content.getChildAt(0) ?: return
        val params = child.layoutParams as FrameLayout.LayoutParams
        var usableHeightPrevious = 0
        child.viewTreeObserver.addOnGlobalLayoutListener {
            val usableHeightNow = usableHeight(child)
            if (usableHeightNow != usableHeightPrevious) {
                val fullHeight = child.rootView.height
                // A keyboard takes more than a quarter of the screen; a smaller change is a bar.
                params.height = if (fullHeight - usableHeightNow > fullHeight / 4) {
                    usableHeightNow
                } else {
                    FrameLayout.LayoutParams.MATCH_PARENT
                }
                child.requestLayout()
                usableHeightPrevious = usableHeightNow
            }
        }
    }

    /** The window's height left visible above the keyboard, counted from the top of the screen. */
    private fun usableHeight(view: View): Int {
        val r = Rect()
        view.getWindowVisibleDisplayFrame(r)
        return r.bottom
    }
}
