package com.pribenor.weshoplib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.prirovia.common.widget.dialog.LoadingDialog
import com.pribenor.weshoplib.view.NetworkStateView
import me.yokeyword.fragmentation.SupportFragment

/**
 * A Fragmentation fragment whose view is the layout [getLayoutId], with the loading dialog and a
 * network error view laid over that layout on demand.
 */
abstract class BaseSupportFragment : SupportFragment() {
    private var loading: LoadingDialog? = null
    private var networkStateView: NetworkStateView? = null

    /** The layout of this fragment's view. */
    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // the layout sits in a frame, so that the network state view can cover it
        val root = FrameLayout(inflater.context)
        inflater.inflate(getLayoutId(), root, true)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        networkStateView = null
    }

    fun showLoading() {
        val dialog = loading ?: LoadingDialog.create(requireActivity()).also { loading = it }
        if (!dialog.isShowing) {
            dialog.showLoading()
        }
    }

    fun dismissLoading() {
        loading?.takeIf { it.isShowing }?.hideLoading()
    }

    /** Covers the layout with the error view; its refresh button hides it and calls [callback]. */
    fun showNetworkError(callback: NetworkStateView.Callback) {
        val root = view as? ViewGroup ?: return
        val stateView = networkStateView ?: NetworkStateView(root.context).also {
            networkStateView = it
            root.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        stateView.showNetworkError(callback)
    }

    /** Hides the error (or loading) view, if shown. */
    fun dismissNetworkStateUI() {
        networkStateView?.dismissNetworkStateUI()
    }
}
