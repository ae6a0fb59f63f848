package com.prirovia.common.rv

import android.support.v4.view.GestureDetectorCompat
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent

/**
 * Tells a tap and a long press on a row of recyclerView, with the row's holder. Added with
 * addOnItemTouchListener; the touches still reach the list and its rows.
 */
abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) :
    RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetectorCompat(recyclerView.context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val vh = holderUnder(e) ?: return false
                onItemClick(vh)
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                holderUnder(e)?.let { onItemLongClick(it) }
            }
        })

    private fun holderUnder(e: MotionEvent): RecyclerView.ViewHolder? {
        val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return null
        return recyclerView.getChildViewHolder(child)
    }

    abstract fun onItemClick(vh: RecyclerView.ViewHolder)

    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder)

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // Touches are only watched, never intercepted, so there is nothing to give up.
    }
}
