/*
 * Shows either a loading spinner or an error panel with a refresh action, both inflated from a
 * single layout. Each show method sets which of the two panels is visible.
 */
package com.pribenor.weshoplib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pribenor.weshoplib.R

/**
 * Des: 网络请求状态view
 */
class NetworkStateView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {

    /**
     * These lookups are lazy, so they run on first use, after init has inflated the layout.
     */
    val viewError: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_error) }
    val viewLoading: ProgressBar by lazy { findViewById<ProgressBar>(R.id.view_loading) }
    val tvRefresh: TextView by lazy { findViewById<TextView>(R.id.tv_refresh) }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_network_state, this)
    }

    /**
     * 显示加载中界面
     */
    fun showNetworkLoading() {
        viewLoading.visibility = View.VISIBLE
        viewError.visibility = View.GONE
    }

    /**
     * 显示加载错误界面
     */
    fun showNetworkError(callback: Callback) {
        viewLoading.visibility = View.GONE
        viewError.visibility = View.VISIBLE

        // Each call replaces the previous listener. Tapping hides both panels before calling
        // refresh.
        tvRefresh.setOnClickListener {
            viewLoading.visibility = View.GONE
            viewError.visibility = View.GONE
            callback.refresh()
        }
    }

    fun dismissNetworkStateUI() {
        viewLoading.visibility = View.GONE
        viewError.visibility = View.GONE
    }

    /**
     * As a fun interface, it can be passed as a Kotlin lambda.
     */
    fun interface Callback {
        fun refresh()
    }
}
