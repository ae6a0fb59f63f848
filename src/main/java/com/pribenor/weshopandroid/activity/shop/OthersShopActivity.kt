/*
 * Hosts an OthersShopsFragment for the agent id passed in the intent, in its fl_container_activity
 * container, under a dark status bar.
 */
package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.othersshop.OthersShopsFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class OthersShopActivity : BaseSupportActivity() {

    /**
     * Read from the "agentId" extra on first use, in onCreate; it is -1 when the extra is missing,
     * and that -1 is passed on unchanged.
     */
    private val agentId by lazy {
        intent.getIntExtra("agentId",-1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop)
        SysStatusBarUtil.setDarkBar(this)
        // Skipped when an OthersShopsFragment is already found, so recreation does not add a
        // second one.
        if (findFragment(OthersShopsFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container_activity, OthersShopsFragment.getInstance(agentId))
        }
    }
}
