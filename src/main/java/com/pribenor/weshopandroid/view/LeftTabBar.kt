/*
 * Draws a vertical tab bar whose four clickable text tabs, 0 to 3, all route through selectTab.
 * selectTab compares the position with prePosition to report either a reselect or a new selection
 * to the listener, and for a new one it repaints the tabs through changeTabColor. initTab sets the
 * starting state and decides whether the recent-chat row shows. prePosition is the only state: it
 * drives the reselect check, and onSaveInstanceState and onRestoreInstanceState carry it across
 * view recreation inside SavedState.
 */
package com.pribenor.weshopandroid.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshopandroid.im.R

/**
 * 左侧tab条
 */
class LeftTabBar @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attr, defStyleAttr) {

    /**
     * Receives selection events and may also be set through setTabSelectedListener; when it is
     * null, selections still repaint but report nothing.
     */
    var listener: OnTabSelectedListener? = null

    /**
     * 初始选中的item
     */
    var prePosition: Int = 1


    /**
     * Inflates the layout into this LinearLayout itself, then gives each of the four text tabs a
     * click handler that passes its own index.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.im_left_title_bar, this)

        findViewById<TextView>(R.id.tv_0).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectTab(0)
            }
        })
        findViewById<TextView>(R.id.tv_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectTab(1)
            }
        })
        findViewById<TextView>(R.id.tv_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectTab(2)
            }
        })
        findViewById<TextView>(R.id.tv_3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                selectTab(3)
            }
        })
    }


    /**
     * With prePosition at its initial 1, selectTab(0) is a real change, so the listener gets
     * onTabSelected(0, 1) and tab 0 is repainted.
     */
    fun initTab(isShowRecentLyChatUI : Boolean){
        if(isShowRecentLyChatUI){
            findViewById<LinearLayout>(R.id.ll_recently_chat).visibility = View.VISIBLE
            selectTab(0)
        }else{
            // Here selectTab(1) equals prePosition 1 and counts as a reselect, which fires only
            // onTabReselected(1) and skips changeTabColor, so tab 1's indicator and colors are set
            // by hand first.
            findViewById<LinearLayout>(R.id.ll_recently_chat).visibility = View.GONE
            findViewById<View>(R.id.view_1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_1).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            findViewById<TextView>(R.id.tv_1).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            selectTab(1)
        }
    }

    /**
     * For the same position as before, only onTabReselected fires and nothing is repainted. For a
     * different one, onTabSelected gets the new and the old index before prePosition is updated,
     * so listener code that reads prePosition during the callback still sees the old value.
     */
    private fun selectTab(position: Int) {
        if (prePosition == position) {//重复选择
            if (listener != null)
                listener!!.onTabReselected(position)
        } else {//非重复选择
            if (listener != null)
                listener!!.onTabSelected(position, prePosition)
            prePosition = position
            changeTabColor(position)
        }
    }

    /**
     * Hides all six indicator views and gives all six text tabs the unselected text and background
     * colors, then shows the indicator and selected colors for the given position only; a position
     * outside 0 to 5 leaves every tab unselected.
     */
    private fun changeTabColor(position: Int) {
        findViewById<View>(R.id.view_0).visibility = View.GONE
        findViewById<View>(R.id.view_1).visibility = View.GONE
        findViewById<View>(R.id.view_2).visibility = View.GONE
        findViewById<View>(R.id.view_3).visibility = View.GONE
        findViewById<View>(R.id.view_4).visibility = View.GONE
        findViewById<View>(R.id.view_5).visibility = View.GONE
        findViewById<TextView>(R.id.tv_0).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_0).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        findViewById<TextView>(R.id.tv_1).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_1).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        findViewById<TextView>(R.id.tv_2).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_2).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        findViewById<TextView>(R.id.tv_3).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_3).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        findViewById<TextView>(R.id.tv_4).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_4).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        findViewById<TextView>(R.id.tv_5).setTextColor(ContextCompat.getColor(context, R.color.color_gray_666666))
        findViewById<TextView>(R.id.tv_5).setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_f6f6f6))
        // Example: position 2 ends with view_2 visible and tv_2 in the selected colors, with every
        // other tab as reset above.
        when (position) {
            0 -> {
                findViewById<View>(R.id.view_0).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_0).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_0).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            1 -> {
                findViewById<View>(R.id.view_1).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_1).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_1).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            2 -> {
                findViewById<View>(R.id.view_2).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_2).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_2).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            3 -> {
                findViewById<View>(R.id.view_3).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_3).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_3).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            4 -> {
                findViewById<View>(R.id.view_4).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_4).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_4).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
            5 -> {
                findViewById<View>(R.id.view_5).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_5).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
                findViewById<TextView>(R.id.tv_5).setBackgroundColor(ContextCompat.getColor(context, R.color.color_white))
            }
        }
    }


    fun setTabSelectedListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    /**
     * Implemented by the host to react to tab changes; selectTab decides which of these is called.
     */
    interface OnTabSelectedListener {

        /**
         * 选中回调
         */
        fun onTabSelected(position: Int, prePosition: Int)

        /**
         * 没选中回调
         */
        fun onTabUnselected(position: Int)

        /**
         * 重复选中回调
         */
        fun onTabReselected(position: Int)
    }

    /**
     * Wraps the superclass state together with the current prePosition so that the selection
     * survives recreation.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val parcelable = super.onSaveInstanceState()!!
        val savedState = SavedState(parcelable, prePosition)
        return savedState
    }

    /**
     * A null state throws instead of restoring. After the superclass gets its own state back, a
     * saved position that differs from the current one goes through selectTab, so the listener
     * hears it and the tabs repaint; for example, saved 3 with current 1 fires onTabSelected(3,
     * 1).
     */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state == null) {
            throw TypeCastException("null cannot be cast to non-null type com.pribenor.weshopandroid.view.LeftTabBar.SavedState")
        }
        val savedState = state as SavedState?
        super.onRestoreInstanceState(savedState!!.superState)
        if (prePosition != savedState!!.position)
            selectTab(savedState!!.position)
        prePosition = savedState!!.position
    }

    /**
     * Parcelable holder for the selected position, stored on top of the View's own saved state.
     */
    class SavedState : View.BaseSavedState {
        var position: Int = 0

        /**
         * Reads in the same order that writeToParcel writes: superclass data first, then the
         * position int.
         */
        constructor(source: Parcel) : super(source) {
            position = source.readInt()
        }

        constructor(superState: Parcelable, position: Int) : super(superState) {
            this.position = position
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeInt(position)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel): SavedState {
                    return SavedState(parcel)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
