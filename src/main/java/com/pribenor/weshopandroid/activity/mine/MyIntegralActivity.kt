/*
 * Shows a single sign-in fragment in fl_container and passes it the integer "integral" extra from
 * the launching intent, which is 0 when the extra is absent.
 */
package com.pribenor.weshopandroid.activity.mine

import android.os.Bundle
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.mine.mScore.signin.MySignInFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class MyIntegralActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_integral)
        SysStatusBarUtil.setDarkBar(this)
        val integral = intent.getIntExtra("integral", 0)
        // The fragment is added only on a fresh start. After recreation the restored fragment is
        // kept, so no second copy is stacked.
        if (savedInstanceState == null) loadRootFragment(R.id.fl_container, MySignInFragment.getInstance(integral))

    }
}
