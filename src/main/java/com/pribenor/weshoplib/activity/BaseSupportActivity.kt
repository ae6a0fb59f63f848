/*
 * Gives every screen the same setup as BaseActivity: density, portrait, status bar and a lazy
 * loading dialog. It extends the Fragmentation library's SupportActivity instead, and supplies a
 * horizontal animator for its fragment transitions.
 */
package com.pribenor.weshoplib.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.dialog.LoadingDialog
import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

open class BaseSupportActivity : SupportActivity() {
    private val loading by lazy {
        LoadingDialog.create(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SizeUtil.setCustomDensity(this, application)
    }

    override fun setContentView(layoutResID: Int) {
        // Orientation is set before inflation, and the status-bar helper runs after it.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.setContentView(layoutResID)
        SysStatusBarUtil.setImmersionStatusBar(this)
    }

    fun showLoading(){
        if(!loading.isShowing){
            loading.showLoading()
        }
    }

    fun dismissLoading(){
        // Hides only a visible dialog, so it is safe to call even if showLoading never ran.
        if(loading.isShowing){
            loading.hideLoading()
        }
    }

    /**
     * The library asks for this animator as the default transition for fragments in this activity.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
}
