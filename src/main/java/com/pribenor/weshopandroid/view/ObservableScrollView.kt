/*
 * Extends ScrollView so that one registered listener hears every scroll-offset change, getting
 * this view with the new and old x and y after the superclass has handled the change; each change
 * also logs y.
 */
package com.pribenor.weshopandroid.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView
import com.pribenor.weshoplib.util.LogUtil

class ObservableScrollView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) : ScrollView(context, attributeSet, defStyleAttr) {

    private var scrollViewListener: ScrollViewListener? = null

    fun setObservableScrollListener(scrollViewListener: ScrollViewListener) {
        this.scrollViewListener = scrollViewListener
    }

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        LogUtil.e("onscroll", "y:" + y)
        if (scrollViewListener != null) {
            scrollViewListener!!.onScrollChange(this, x, y, oldX, oldY)
        }
    }

    interface ScrollViewListener {
        fun onScrollChange(scrollView: ObservableScrollView, x: Int, y: Int, oldX: Int, oldY: Int)
    }

    /**
     * Clearing the listener stops the callbacks, while scrolling and logging go on.
     */
    fun removeScrollListener() {
        this.scrollViewListener = null
    }

}
