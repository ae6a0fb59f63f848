/*
 * Shows the account's profile rows and sends the change button to one of two pages depending on
 * verification status. profileInfo is loaded from the arguments in onActivityCreated. It is
 * replaced when ModifyBankCardFragment returns RESULT_OK, after which showProfileInfo redraws
 * every row.
 */
package com.pribenor.weshopandroid.user.profile.fragment.accountinfo

import android.app.Activity
import android.os.Bundle
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ProfileInfo
import kotlinx.android.synthetic.main.user_profile_fragment_show_account_info.*

/**
 * The verified account's details; the bank card can be changed from here (ModifyBankCardFragment),
 * and the rows then show the new card. A rejected profile (authenticationStatus 3) goes on to the form
 * instead (修改资料, CommitPersonalAccountInfoFragment) to be submitted again.
 */
class ShowAccountInfoFragment : BaseSupportFragment() {

    companion object {
        /**
         * Shared with ModifyBankCardFragment, both for its arguments and for the result it sends
         * back.
         */
        const val KEY_PROFILE_INFO = "profileInfo"
        private const val REQUEST_MODIFY_BANK_CARD = 100

        fun getInstance(profileInfo: ProfileInfo): ShowAccountInfoFragment {
            val fragment = ShowAccountInfoFragment()
            fragment.arguments = Bundle().apply { putSerializable(KEY_PROFILE_INFO, profileInfo) }
            return fragment
        }
    }

    private lateinit var profileInfo: ProfileInfo

    override fun getLayoutId(): Int = R.layout.user_profile_fragment_show_account_info

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        profileInfo = arguments!!.getSerializable(KEY_PROFILE_INFO) as ProfileInfo
        toolbar.setTitleText("账户信息")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        showProfileInfo()
        // Status 3 relabels the button and opens CommitPersonalAccountInfoFragment with a plain
        // start, so no result comes back. Any other status opens the bank card change for a
        // result.
        if (profileInfo.authenticationStatus == 3) {
            tv_modify_bank_card.text = "修改资料"
            tv_modify_bank_card.setOnClickListener { start(CommitPersonalAccountInfoFragment()) }
        } else tv_modify_bank_card.setOnClickListener {
            // profileInfo is read at tap time, not when the listener is set, so after a change the
            // next edit starts from the updated card.
            startForResult(ModifyBankCardFragment.getInstance(profileInfo), REQUEST_MODIFY_BANK_CARD)
        }
    }

    private fun showProfileInfo() {
        // Any accountNature other than "public", including null, shows as a personal account.
        item_account_nature.setTextViewName("账户类型", if (profileInfo.accountNature == "public") "企业账户" else "个人账户")
        item_real_name.setTextViewName("姓名", profileInfo.realName)
        item_id_card.setTextViewName("身份证号", profileInfo.idCard)
        item_bank_name.setTextViewName("开户银行", profileInfo.bankName)
        item_bank_account.setTextViewName("银行卡号", profileInfo.settleBankAccount)
        item_reserved_phone.setTextViewName("预留手机号", profileInfo.bankReservedPhone)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // All three checks must hold; a cancelled or other result leaves the rows unchanged.
        if (requestCode == REQUEST_MODIFY_BANK_CARD && resultCode == Activity.RESULT_OK && data != null) {
            profileInfo = data.getSerializable(KEY_PROFILE_INFO) as ProfileInfo
            showProfileInfo()
        }
    }
}
