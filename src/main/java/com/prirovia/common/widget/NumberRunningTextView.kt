package com.prirovia.common.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/**
 * A number that counts up (or down) to a new value instead of jumping to it. A text that is not a
 * number is shown as it is.
 */
class NumberRunningTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var shownValue = 0.0
    private var animator: ValueAnimator? = null

    fun setContent(content: String) {
        // A running count first jumps to its own end.
        animator?.cancel()
        val target = content.toDoubleOrNull()
        if (target == null) {
            text = content
            return
        }
        // Counts with as many decimals as the content has: "120" in whole steps.
        val decimals = content.substringAfter('.', "").length
        animator = ValueAnimator.ofFloat(shownValue.toFloat(), target.toFloat()).apply {
            duration = DURATION_MS
            addUpdateListener {
                text = String.format("%.${decimals}f", it.animatedValue as Float)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    shownValue = target
                    text = content
                }
            })
            start()
        }
    }

    companion object {
        private const val DURATION_MS = 1000L
    }
}
