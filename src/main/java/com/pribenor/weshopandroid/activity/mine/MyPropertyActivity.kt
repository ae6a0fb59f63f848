/*
 * Shows MyPropertyFragment as the root fragment in fl_container.
 */
package com.pribenor.weshopandroid.activity.mine

import android.os.Bundle
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.mine.mproperty.MyPropertyFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class MyPropertyActivity : BaseSupportActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_property)

        // This checks for an existing instance rather than savedInstanceState, so a fragment
        // restored after recreation is reused and not loaded twice.
        if (findFragment(MyPropertyFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, MyPropertyFragment())
        }
    }
}
