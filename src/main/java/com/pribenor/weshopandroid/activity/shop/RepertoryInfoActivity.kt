package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.repertory.RepertoryRootFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class RepertoryInfoActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repertory_info)
        SysStatusBarUtil.setDarkBar(this)
        // A fresh RepertoryRootFragment is created and loaded on first creation; when
        // the activity is recreated, the restored fragment is kept.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container_activity,RepertoryRootFragment())
        }
    }
}
