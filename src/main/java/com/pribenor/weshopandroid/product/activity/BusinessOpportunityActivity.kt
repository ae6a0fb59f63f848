/*
 * Shows the business-opportunity screen with a dark status bar, and hosts
 * BusinessOpportunityFragment as its root fragment inside fl_container.
 */
package com.pribenor.weshopandroid.product.activity

import android.os.Bundle
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.product.fragment.BusinessOpportunityFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class BusinessOpportunityActivity : BaseSupportActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_activity_business_opportunity)
        SysStatusBarUtil.setDarkBar(this)
        // On recreation the restored fragment is reused, so a second root fragment is only added
        // on a fresh start.
        if (savedInstanceState == null) loadRootFragment(R.id.fl_container, BusinessOpportunityFragment())
    }

}
