/*
 * Hosts the shopping cart screen: it sets the layout and a dark status bar, then shows
 * ShoppingCartFragment in fl_container.
 */
package com.pribenor.weshopandroid.moduleshoppingcart

import android.os.Bundle
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.moduleshoppingcart.fragment.ShoppingCartFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class ShoppingCartActivity : BaseSupportActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.shopping_activity_shopping_cart)
        SysStatusBarUtil.setDarkBar(this)

        // This is skipped on restore, where the fragment manager brings the fragment back by
        // itself.
        if (savedInstanceState == null) loadRootFragment(R.id.fl_container, ShoppingCartFragment())
    }
}
