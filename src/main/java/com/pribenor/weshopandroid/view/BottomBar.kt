/*
 * Five-tab bottom navigation bar that highlights one tab and reports changes to a single listener.
 * Clicks on tabs 0 and 1 go straight to selectTab; tabs 2 to 4 first check GlobalState.authToken
 * and call goLogin on the listener instead when it is empty. selectTab compares the index with
 * prePosition, reporting a reselect on a match, and otherwise reporting the change, storing the
 * index and recoloring through changeBottomBarColor. prePosition survives instance-state saving
 * through SavedState.
 */
package com.pribenor.weshopandroid.view

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.state.GlobalState

class BottomBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) : LinearLayout(context, attrs, def) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabReselected(position: Int)
        fun onTabUnselected(position: Int)
        fun goLogin()
    }

    /**
     * Index of the highlighted tab; starts at 0 to match the highlight set in init.
     */
    var prePosition = 0
    /**
     * Nullable: with no listener, tabs still switch highlight but goLogin and the tab events are
     * dropped.
     */
    var listener: BottomBar.OnTabSelectedListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bottom_bar, this)
        changeBottomBarColor(0)

        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener { selectTab(0) }
        findViewById<LinearLayout>(R.id.ll_business_opportunity).setOnClickListener { selectTab(1) }
        findViewById<LinearLayout>(R.id.ll_chat_room).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) listener?.goLogin() else selectTab(2)
        }
        findViewById<LinearLayout>(R.id.ll_my_shop).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) listener?.goLogin() else selectTab(3)
        }
        findViewById<LinearLayout>(R.id.ll_mine).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) listener?.goLogin() else selectTab(4)
        }
    }

    /**
     * E.g. prePosition 0 and position 3 calls onTabSelected(3, 0), sets prePosition to 3 and
     * lights tab 3; calls made from code skip the auth token check done in the click handlers.
     */
    fun selectTab(position: Int) {
        if (prePosition == position) {
            listener?.onTabReselected(position)
        } else {
            listener?.onTabSelected(position, prePosition)
            prePosition = position
            changeBottomBarColor(position)
        }
    }

    fun setTabSelectedListener(listener: BottomBar.OnTabSelectedListener) {
        this.listener = listener
    }


    /**
     * Resets all five icons and labels to the unselected drawables and gray color, then lights the
     * one at position; an index outside 0 to 4 leaves every tab unselected.
     */
    fun changeBottomBarColor(position: Int) {
        findViewById<ImageView>(R.id.iv_home).setImageResource(R.mipmap.ic_home)
        findViewById<ImageView>(R.id.iv_my_shop).setImageResource(R.mipmap.ic_my_shops)
        findViewById<ImageView>(R.id.iv_business_opportunity).setImageResource(R.mipmap.ic_information)
        findViewById<ImageView>(R.id.iv_chat_room).setImageResource(R.mipmap.ic_chat_room)
        findViewById<ImageView>(R.id.iv_mine).setImageResource(R.mipmap.ic_mine)

        findViewById<TextView>(R.id.tv_home).setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
        findViewById<TextView>(R.id.tv_my_shop).setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
        findViewById<TextView>(R.id.tv_business_opportunity).setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
        findViewById<TextView>(R.id.tv_chat_room).setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
        findViewById<TextView>(R.id.tv_mine).setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
        when (position) {
            0 -> {
                findViewById<ImageView>(R.id.iv_home).setImageResource(R.mipmap.ic_home_light)
                findViewById<TextView>(R.id.tv_home).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_business_opportunity).setImageResource(R.mipmap.ic_information_light)
                findViewById<TextView>(R.id.tv_business_opportunity).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_chat_room).setImageResource(R.mipmap.ic_chat_room_light)
                findViewById<TextView>(R.id.tv_chat_room).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_my_shop).setImageResource(R.mipmap.ic_my_shops_light)
                findViewById<TextView>(R.id.tv_my_shop).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            }
            4 -> {
                findViewById<ImageView>(R.id.iv_mine).setImageResource(R.mipmap.ic_mine_light)
                findViewById<TextView>(R.id.tv_mine).setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            }
        }
    }

    /**
     * The !! throws if the superclass returns null.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()!!
        return SavedState(superState, prePosition)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // The cast assumes the state came from onSaveInstanceState above; any other Parcelable
        // throws ClassCastException.
        val state = state as SavedState
        super.onRestoreInstanceState(state.superState)
        // Restoring a different tab goes through selectTab, so the listener hears onTabSelected
        // and the colors are redrawn; the next line sets prePosition again, which selectTab has
        // already done on a change.
        if (prePosition != state.position) selectTab(state.position)
        prePosition = state.position
    }

    /**
     * Adds the selected tab index to the view's saved state; the int is written after the
     * superclass data and read back in the same order by the Parcel constructor.
     */
    class SavedState : View.BaseSavedState {
        var position: Int = 0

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
                override fun createFromParcel(input: Parcel): SavedState {
                    return SavedState(input)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls<SavedState>(size)
                }
            }
        }
    }
}
