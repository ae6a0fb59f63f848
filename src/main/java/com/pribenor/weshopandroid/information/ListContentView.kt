/*
 * A container view that stacks a pull-to-refresh wrapper holding a vertical RecyclerView with an
 * empty-state layout placed over it, the empty layout starting hidden. Callers supply an adapter
 * and an initListener. The listener runs once per attachment: either from onAttachedToWindow or
 * from a posted task when it is set on a view that is already attached. The inited flag prevents a
 * double run, and detaching clears it so the next attach runs the listener again.
 */
package com.pribenor.weshopandroid.information

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.prirovia.common.rv.BaseRvFooterAdapter

/**
 * 自定义含有下拉刷新的RecycleView
 */
class ListContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Set when initListener has run for the current attachment; only onDetachedFromWindow clears
     * it.
     */
    private var inited: Boolean = false
    var curPageNo = 1
    val srl = SwipeRefreshLayout(context)
    val rv = RecyclerView(context)
    val dataList = arrayListOf<Any>()
    /**
     * Inflated with no parent, so it gets its layout parameters only when init adds it.
     */
    val emptyView = LayoutInflater.from(context).inflate(R.layout.info_empty_information_ui, null)

    init {
        //创建三个子View，下拉刷新视图，列表，空视图
        addView(srl, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        srl.addView(rv, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // Added after the refresh layout, so when made visible it draws on top of the list.
        addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        emptyView.visibility = View.GONE
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    var initListener: (() -> Unit)? = null
        set(value) {
            // The posted task covers a view that is already attached, since onAttachedToWindow
            // will not fire again; if attach does run first, the flag makes this task do nothing.
            post {
                if (!inited) {
                    inited = true
                    value?.invoke()
                }
            }
            field = value
        }

    /**
     * Reading this before any adapter is set, or while the RecyclerView holds another adapter
     * type, fails the cast.
     */
    var adapter: BaseRvFooterAdapter
        get() = rv.adapter as BaseRvFooterAdapter
        set(value) {
            // Auto load-more is switched on before the adapter reaches the RecyclerView, so the
            // first bind already uses it.
            value.autoLoadMore(true)
            rv.adapter = value
        }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initListener?.apply {
            inited = true
            this()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        inited = false
    }
}
