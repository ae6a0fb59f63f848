/*
 * Hosts one profile fragment chosen by the "openType" extra: signature input, phone binding or the
 * address list, with the general info fragment for any other value, including a missing extra.
 * Each branch loads its fragment as root only when no fragment of that class is already present,
 * so an existing instance is not loaded a second time.
 */
package com.pribenor.weshopandroid.user.profile.activity

import android.os.Bundle
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.BindPhoneFragment
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.InputSignatureFragment
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.MyAddressListFragment
import com.pribenor.weshopandroid.user.profile.fragment.myinfo.MyInfoFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity

/**
 * 我的信息。
 */
class MyInfoActivity : BaseSupportActivity() {

    companion object {
        const val TYPE_START_SIGNATURE_FRAGMENT = 1
        const val TYPE_START_BIND_PHONE_FRAGMENT = 2
        const val TYPE_START_MY_ADDRESS_FRAGMENT = 3

        const val OPEN_TYPE = "openType"
    }

    /**
     * Read once on first access; -1 when the extra is absent, which falls through to the else
     * branch.
     */
    private val openType: Int by lazy {
        intent.getIntExtra(OPEN_TYPE, -1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_activity_my_info)

        SysStatusBarUtil.setDarkBar(this)

        when(openType) {
            TYPE_START_SIGNATURE_FRAGMENT -> {
                if (findFragment(InputSignatureFragment::class.java) == null) {
                    // When opened this way, the signature fragment is created with isModifyNotice
                    // set to true.
                    loadRootFragment(R.id.fl_container, InputSignatureFragment.getInstance(isModifyNotice = true))
                }
            }
            TYPE_START_BIND_PHONE_FRAGMENT -> {
                if (findFragment(BindPhoneFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, BindPhoneFragment())
                }
            }
            TYPE_START_MY_ADDRESS_FRAGMENT ->{
                if (findFragment(MyAddressListFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, MyAddressListFragment.newInstance(true))
                }
            }
            else -> {
                if (findFragment(MyInfoFragment::class.java) == null) {
                    loadRootFragment(R.id.fl_container, MyInfoFragment())
                }
            }
        }

    }


}
