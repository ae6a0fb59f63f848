// Stand-in for NewbieGuide's GuidePage (com.app.hubert.guide.model): one page of a guide, a layout
// shown over dimmed views with some views left bright.
package com.app.hubert.guide.model

import android.view.View

class GuidePage {

    companion object {
        @JvmStatic
        fun newInstance() = GuidePage()
    }

    internal val highLights = ArrayList<View>()
    internal var cancelAnywhere = true
    internal var layoutId = 0
    internal var closeIds = IntArray(0)

    /** Leaves [view] bright in the dimmed screen. */
    fun addHighLight(view: View) = apply { highLights.add(view) }

    /** Whether a tap anywhere closes the page; else only the views named in [setLayoutRes] do. */
    fun setEverywhereCancelable(cancelable: Boolean) = apply { cancelAnywhere = cancelable }

    /** The page's layout, and the ids of the views in it whose tap closes the page. */
    fun setLayoutRes(layoutRes: Int, vararg closeViewIds: Int) = apply {
        layoutId = layoutRes
        closeIds = closeViewIds
    }
}
