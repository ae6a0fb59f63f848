/*
 * Hosts the settings screen by placing a SettingFragment as the root fragment in fl_container.
 */
package com.pribenor.weshopandroid.setting.activity

import android.os.Bundle

import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshopandroid.setting.fragment.SettingFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

class SettingActivity: BaseSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.setting_activity_setting)

        // When the activity is recreated, the fragment is restored already, so it is loaded only
        // when none is found, which avoids stacking a duplicate.
        if (findFragment(SettingFragment::class.java) == null) {
            loadRootFragment(R.id.fl_container, SettingFragment())
        }
    }
}
