/*
 * Hosts a CommonRootFragment built with argument 5 in its fl_container_activity container, after
 * setting a dark status bar.
 */
package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.CommonRootFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class PerformanceActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_performance)
        SysStatusBarUtil.setDarkBar(this)
        // Loading is skipped when a CommonRootFragment is already found, such as one restored on
        // recreation, so no second one is added.
        if (findFragment(CommonRootFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container_activity, CommonRootFragment.getInstance(5))
        }
    }
}
