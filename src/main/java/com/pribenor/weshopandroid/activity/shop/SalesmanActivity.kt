package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.CommonRootFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class SalesmanActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saleman)
        SysStatusBarUtil.setDarkBar(this)
        // The root fragment is created and loaded only on first creation; after a
        // configuration change the restored one is kept.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container_activity, CommonRootFragment.getInstance(1))
        }
    }
}
