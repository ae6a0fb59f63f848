/*
 * Screen that adjusts for the soft keyboard, sets a dark status bar and then hosts
 * SmallCounterFragment inside frame_container.
 */
package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.counter.smallcounter.SmallCounterFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class SmallCounterActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_small_counter)
        SoftKeyBoardUtil.assistActivity(this)
        SysStatusBarUtil.setDarkBar(this)
        // Loads the fragment only on a fresh start, because after recreation the fragment manager
        // restores the existing fragment into the container.
        if (savedInstanceState == null) loadRootFragment(R.id.frame_container, SmallCounterFragment())
    }
}
