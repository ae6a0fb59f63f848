/*
 * Builds the settings screen once the activity exists. Each menu row gets its label and opens its
 * own page, the server switch row is shown only when BuildConfig.isDebug is set, and logout goes
 * through a confirm dialog. Confirming clears the stored token, logs out of the im and login
 * modules by name, then finishes the host activity.
 */
package com.pribenor.weshopandroid.setting.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prirovia.common.widget.dialog.PriroviaConfirmDialog
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshoplib.BuildConfig
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.view.ItemCommon
import com.quarafen.android.modularization.call

/**
 * The settings menu: change password, legal documents, about us, the backend switch (debug builds
 * only) and logging out.
 */
class SettingFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int = R.layout.setting_fragment_setting

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = view!!.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("设置")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        row(R.id.item_reset_pwd, "修改密码") { start(ResetPwdFragment()) }
        row(R.id.item_law_info, "法律信息") { start(LawInfoFragment()) }
        row(R.id.item_about_us, "关于我们") { start(AboutUsFragment()) }
        row(R.id.item_change_prop, "切换服务器") { start(ChangePropFragment()) }
        // GONE rows take no space, so release builds show the list without a gap; the row's click
        // handler is still set above.
        view!!.findViewById<View>(R.id.item_change_prop).visibility = if (BuildConfig.isDebug) View.VISIBLE else View.GONE
        view!!.findViewById<TextView>(R.id.tv_logout).setOnClickListener { confirmLogout() }
    }

    /**
     * Gives an ItemCommon row its label and a click that runs open, e.g.
     * start(ResetPwdFragment()). Each call builds a new fragment, so every tap opens a fresh page.
     */
    private fun row(id: Int, name: String, open: () -> Unit) {
        val item = view!!.findViewById<ItemCommon>(id)
        item.setTextViewName(name)
        item.setOnClickListener { open() }
    }

    private fun confirmLogout() {
        val dialog = PriroviaConfirmDialog.getInstance("确定退出登录吗？", null, "退出", "取消")
        dialog.setCallback(object : PriroviaConfirmDialog.Callback {
            override fun confirm() {
                logout()
            }

            override fun cancel() {
            }
        })
        dialog.show(childFragmentManager, PriroviaConfirmDialog::class.java.name)
    }

    /** The token is dropped first, so the login screen that follows starts signed out. */
    private fun logout() {
        GlobalState.authToken = ""
        call(activity!!, "module_im", "logout")
        call(activity!!, "module_login", "logout")
        // Finishing the activity comes last, after both module logouts; activity!! requires the
        // fragment to still be attached.
        activity!!.finish()
    }
}
