/*
 * Every activity extending this class is locked to portrait and gets the density and status-bar
 * helpers around layout inflation. It also has a loading dialog that is built on first use and
 * fragment helpers that share one back stack: replaceFragment adds entries with slide animations,
 * and popBackStack removes them before finishing the activity.
 */
package com.pribenor.weshoplib.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.dialog.LoadingDialog
import com.pribenor.weshoplib.R

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * The dialog is created only when showLoading or dismissLoading first runs.
     */
    private val loading by lazy {
        LoadingDialog.create(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SizeUtil.setCustomDensity(this, application)
    }

    override fun setContentView(layoutResID: Int) {
        // Orientation is requested before the layout is inflated, and the status-bar helper runs
        // only after it.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.setContentView(layoutResID)
        SysStatusBarUtil.setImmersionStatusBar(this)
    }

    fun showLoading(){
        // The isShowing check stops repeated calls from showing the dialog twice.
        if(!loading.isShowing){
            loading.showLoading()
        }
    }

    fun dismissLoading(){
        if(loading.isShowing){
            loading.hideLoading()
        }
    }

    fun popBackStack(){
        if (supportFragmentManager.backStackEntryCount > 0) {
            // The pop runs at once, so the previous fragment is back in place when this returns.
            supportFragmentManager.popBackStackImmediate()
        } else {
            finish()
        }
    }

    fun replaceFragment(fragment: Fragment, @IdRes id: Int){
        val transaction = supportFragmentManager.beginTransaction()
        // The first two animations play when replacing, and the last two play when this entry is
        // popped.
        transaction.setCustomAnimations(R.anim.translate_right_in, R.anim.translate_left_out, R.anim.translate_left_in, R.anim.translate_right_out)
        transaction.replace(id, fragment)
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
