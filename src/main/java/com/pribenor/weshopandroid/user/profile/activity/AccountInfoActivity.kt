/*
 * Hosts one root fragment in fl_container, chosen on first creation from the intent's
 * accountNature extra. "private" and "public" show the ProfileInfo serialized into the intent.
 * "bindPhone" shows the phone-binding fragment with the caller's authentication flag. Layout,
 * keyboard helper and dark status bar are set up before any fragment loads.
 */
package com.pribenor.weshopandroid.user.profile.activity

import android.os.Bundle

import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.CommitPersonalAccountInfoFragment
import com.pribenor.weshopandroid.user.profile.fragment.accountinfo.ShowAccountInfoFragment
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.BindPhoneFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.ProfileInfo

class AccountInfoActivity : BaseSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_activity_my_account_info)
        SoftKeyBoardUtil.assistActivity(this)
        SysStatusBarUtil.setDarkBar(this)
        // A null or unmatched accountNature falls through to CommitPersonalAccountInfoFragment. A
        // recreated activity keeps the fragment that the fragment manager restores.
        if (savedInstanceState == null) when (intent.getStringExtra("accountNature")) {
            "private", "public" -> {
                // A missing profileInfo extra throws TypeCastException here, and an extra of
                // another type fails the cast, so callers passing "private" or "public" must
                // supply one.
                val info = (intent.getSerializableExtra("profileInfo") ?: throw TypeCastException("null cannot be cast to non-null type com.pribenor.weshoplib.model.ProfileInfo")) as ProfileInfo
                loadRootFragment(R.id.fl_container, ShowAccountInfoFragment.getInstance(info))
            }
            "bindPhone" -> {
                // Defaults to false when the caller sent no flag.
                val isAuthenticated: Boolean = intent.getBooleanExtra("isAuthenticated", false)
                loadRootFragment(R.id.fl_container, BindPhoneFragment.getInstance(isAuthenticated))
            }
            else -> loadRootFragment(R.id.fl_container, CommitPersonalAccountInfoFragment())
        }

    }

}
