/*
 * Runs the login flow as one screen that swaps fragments inside the single container fl_container,
 * starting with the login fragment and moving on when fragments call the show methods. reqUserInfo
 * fetches the user's profile in the background, stores it in GlobalState and opens the main
 * module. Back presses pop the fragment back stack while it has entries; otherwise a second press
 * within two seconds exits the app.
 */
package com.pribenor.weshopandroid.login.activity

import android.os.Bundle
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.fragment.ConfirmLoginInfoFragment
import com.pribenor.weshopandroid.login.fragment.ForgetPwdFragment
import com.pribenor.weshopandroid.login.fragment.ForgetPwdFragment2
import com.pribenor.weshopandroid.login.fragment.LoginFragment
import com.pribenor.weshopandroid.login.fragment.ProtocolFragment
import com.pribenor.weshopandroid.login.fragment.RegisterFragment
import com.pribenor.weshoplib.activity.BaseActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.state.LoginState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class LoginActivity : BaseActivity() {


  /**
   * Lazy delegates keep one instance per page, so showing a page again reuses the same fragment
   * object.
   */
  private val loginFragment: LoginFragment by lazy { LoginFragment() }
  private val registerFragment: RegisterFragment by lazy { RegisterFragment() }
  private val confirmLoginInfoFragment: ConfirmLoginInfoFragment by lazy { ConfirmLoginInfoFragment() }
  private val forgetPwdFragment: ForgetPwdFragment by lazy { ForgetPwdFragment() }
  private val forgetPwdFragment2: ForgetPwdFragment2 by lazy { ForgetPwdFragment2() }

  /**
   * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
   */
  lateinit var loginState: LoginState


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.login_activity_login)
    SoftKeyBoardUtil.assistActivity(this)
    SysStatusBarUtil.setDarkBar(this)   //状态栏 图标+字体变为深颜色
    loginState = LoginState()
    // The first page is added without addToBackStack, so it never counts in backStackEntryCount.
    supportFragmentManager.beginTransaction().add(R.id.fl_container, loginFragment).commit()
  }

  fun showRegisterFragment() {
    replaceFragment(registerFragment, R.id.fl_container)
  }

  fun showConfirmLoginInfoFragment() {
    replaceFragment(confirmLoginInfoFragment, R.id.fl_container)
  }

  fun showForgetPasswordFragment() {
    replaceFragment(forgetPwdFragment, R.id.fl_container)
  }

  fun showForgetPwdFragment2() {
    replaceFragment(forgetPwdFragment2, R.id.fl_container)
  }

  /*协议*/
  fun showRegisterProtocolFragment() {
    // Unlike the lazy pages, a new protocol fragment is created on every call.
    replaceFragment(ProtocolFragment(), R.id.fl_container)
  }

  /*请求登录所需的用户信息*/
  fun reqUserInfo() {
    // The network call runs inside doAsync, and the result is handled inside uiThreadExt.
    doAsync {
      val responseBodyPromise= UserInfoRepo.getUserInfo()
      uiThreadExt {
        // The page that asked (the nickname page) shows its loading until the answer is here.
        (supportFragmentManager.findFragmentById(R.id.fl_container) as? BaseFragment)?.dismissLoading()
        responseBodyPromise.success {
          // Null strings in the JSON become empty strings; only code 200 counts as success, and
          // any other code shows a toast from ErrorCodeUtil.
          var bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, UserBean::class.java)
          if (bean.code == 200) {
            GlobalState.userInfo = bean.data
            call(this@LoginActivity, "module_app", "open_main")
            // Finishing removes the login screen once the main module is opened.
            finish()
          } else {
            toast(ErrorCodeUtil.getErrorMessage(bean))
          }
        }
        responseBodyPromise.err {
          var errorBody = it.data?:""
          var errorVo: ErrorVo? = ErrorVo(it.responseCode, errorBody)
          // Every failure shows the same network message, whatever responseCode is.
          toast("网络连接错误，请检查网络后再试")

        }
      }
    }
  }

  fun popBackStacks() {
    if (supportFragmentManager.backStackEntryCount > 0) {
      supportFragmentManager.popBackStack()
    } else {
      // firstTime starts at 0, so the first press only toasts; a press 1500 ms after it exits,
      // while one 2500 ms after it toasts again and restarts the window.
      if (System.currentTimeMillis() - firstTime < 2000) {
        call(this, "module_app", "exit")
      } else {
        toast("再按一次退出程序")
        firstTime = System.currentTimeMillis()
      }
    }
  }


  var firstTime: Long = 0

  override fun onBackPressed() {
    // Back does nothing while the confirm page is resumed.
    if(confirmLoginInfoFragment.isResumed){
      return
    }
    popBackStacks()
  }



}
