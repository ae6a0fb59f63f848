/*
 * Routes module calls by their content string to one of three profile screens, and returns a
 * failure result for any other content. Each handler builds an Intent from the call, points it at
 * an activity, adds extras where needed, and starts it from the call's fragment. The request code
 * comes from the call bundle's "requestCode" entry.
 */
package com.pribenor.weshopandroid.user.profile

import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleUserProfile : IModule {
    override val name: String
        get() = "module_user_profile"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        return when (call.content) {
            "bind_phone" -> {
                bindPhone(call)
            }

            "verify_account_info" -> {
                verifyAccountInfo(call)
            }

            "open_my_address_fragment" -> {
                openMyAddressFragment(call)
            }
            else -> ModuleCallResult.fail()
        }
    }

    /**
     * Adds no accountNature extra itself, so AccountInfoActivity receives no such extra from this
     * handler and shows CommitPersonalAccountInfoFragment.
     */
    private fun verifyAccountInfo(call: ModuleCall): ModuleCallResult {
        val intent = call.toIntent();
        intent.setClass(call.context, AccountInfoActivity::class.java)
        // Throws if the call carries no fragment; a missing requestCode reads as 0.
        call.fragment!!.startActivityForResult(intent, call.bundle.getInt("requestCode"))
         return ModuleCallResult.success()
    }

    private fun bindPhone(call: ModuleCall): ModuleCallResult {
        val intent = call.toIntent()
        intent.setClass(call.context, AccountInfoActivity::class.java)
        // AccountInfoActivity matches this value to show BindPhoneFragment.
        intent.putExtra("accountNature", "bindPhone")
        // A missing isAuthenticated entry reads as false.
        intent.putExtra("isAuthenticated", call.bundle.getBoolean("isAuthenticated"))
        call.fragment!!.startActivityForResult(intent, call.bundle.getInt("requestCode"))
        return ModuleCallResult.success()
    }

    private fun openMyAddressFragment(call: ModuleCall): ModuleCallResult{
        val intent = call.toIntent()
        intent.setClass(call.context, MyInfoActivity::class.java)
        intent.putExtra(MyInfoActivity.OPEN_TYPE, MyInfoActivity.TYPE_START_MY_ADDRESS_FRAGMENT)
        call.fragment!!.startActivityForResult(intent, call.bundle.getInt("requestCode"))
        return ModuleCallResult.success()
    }
}
