package com.pribenor.weshopandroid.utils

import android.content.Context
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import java.lang.ref.WeakReference

/**
 * Pulses tip badges (a scale that repeats until released). The badges are kept for the whole app,
 * so releaseAnimation on any instance stops every badge started before.
 */
class AnimationHelper {
    companion object {
        private val animatedViews = ArrayList<WeakReference<ImageView>>()
    }

    /** Starts the pulse on view; context is the view's. */
    fun startAnimation(view: ImageView, context: Context) {
        val animation = ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = context.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        view.startAnimation(animation)
        animatedViews.add(WeakReference(view))
    }

    /** Stops every pulse started so far. */
    fun releaseAnimation() {
        animatedViews.forEach { it.get()?.clearAnimation() }
        animatedViews.clear()
    }
}
