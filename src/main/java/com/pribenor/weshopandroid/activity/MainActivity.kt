/*
 * Hosts the app's five main tabs and keeps the signed-in user connected to IM and push. onCreate
 * builds or recovers the tab fragments, subscribes to LoginIMNotifier and ShareSuccessNotifier,
 * then starts the IM login. A Login_Success message from the notifier leads update to
 * registerPush, so push is set up only after IM sign-in. Share messages become backend posts off
 * the main thread. Both onCreate and onNewIntent retry the IM login and act on the intent's
 * extras, and onDestroy drops both observers.
 */
package com.pribenor.weshopandroid.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.activity.shop.RepertoryInfoActivity
import com.pribenor.weshopandroid.fragment.main.MineFragment
import com.pribenor.weshopandroid.fragment.main.homepage.HomepageFragment
import com.pribenor.weshopandroid.fragment.shop.MyShopFragment
import com.pribenor.weshopandroid.im.LoginIMNotifier
import com.pribenor.weshopandroid.im.group.ChatRoomFragment
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshopandroid.im.push.OPPOPushCallback
import com.pribenor.weshopandroid.im.push.ThirdPushTokenMgr
import com.pribenor.weshopandroid.information.fragment.InformationListFragment
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.view.BottomBar
import com.pribenor.weshopandroid.view.dialog.LearnAppDialog
import com.pribenor.weshopandroid.view.dialog.PromotersTipDialog
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.SigBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.IMRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.share.ShareSuccessNotifier
import com.quarafen.android.modularization.call
import com.coloros.mcssdk.PushManager
import com.tencent.imsdk.IMFunc
import com.tencent.imsdk.TIMManager
import com.xiaomi.mipush.sdk.MiPushClient
import kotlinx.android.synthetic.main.activity_main.*
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.doAsync
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.util.Observable
import java.util.Observer

/**
 * The main screen: five tabs over the bottom bar (home, information, chat, my shop, mine). It is
 * singleTask, so "open_main" brings it back with the extras isMyOrder (the order list),
 * isExhibition (the home tab) or isStockInfo (the stock). Once a user is known it signs in to IM, then
 * registers with the phone maker's push service. While it lives, WeChat's successful shares are reported.
 */
@RuntimePermissions
class MainActivity : BaseSupportActivity(), Observer {

    /**
     * Indexed by bottom bar position: 0 home, 1 information, 2 chat, 3 my shop, 4 mine.
     * initFragments fills it before any tab can be selected.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initFragments()
        IMManager.init()
        // Observers are added before loginIM, so the Login_Success of the login started here
        // reaches update and push registration follows.
        LoginIMNotifier.addObserver(this)
        ShareSuccessNotifier.addObserver(this)
        loginIM()
        showLocationWithPermissionCheck()
        // Runs after initFragments, since selecting the home tab needs the bar's listener and the
        // fragments in place.
        openFromExtras(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so later getIntent calls see this launch's extras rather
        // than the first launch's.
        setIntent(intent)
        // A user who signed in elsewhere returns through this path; loginIM returns at once when
        // there is no token or the user is already signed in.
        loginIM()
        // A user signed in from a tab comes back here: the home, loaded signed out, reloads for the first login's dialog.
        if (GlobalState.authToken.isNotEmpty()) (mFragments[0] as HomepageFragment).refresh()
        openFromExtras(intent)
    }

    override fun onDestroy() {
        // The notifiers are shared objects that outlive this activity; without these calls they
        // would keep it and call update after it is gone.
        LoginIMNotifier.deleteObserver(this)
        ShareSuccessNotifier.deleteObserver(this)
        super.onDestroy()
    }

    override fun update(o: Observable?, arg: Any?) {
        // Every message from both notifiers is expected to be a Msg; any other arg fails the cast.
        val msg = arg as Msg
        when (o) {
            LoginIMNotifier -> if (msg.what == LoginIMNotifier.Login_Success) registerPush()
            ShareSuccessNotifier -> doAsync {
                // Any what other than POST_SHARE_PRODUCT_SUCCESS is reported as an invite share;
                // the repo call runs on doAsync's background thread.
                if (msg.what == ShareSuccessNotifier.POST_SHARE_PRODUCT_SUCCESS) CommonRepo.postShareProductSuccess()
                else CommonRepo.postShareInviteSuccess()
            }
        }
    }

    /** Registers with the phone maker's push service (its token reaches IM through ThirdPushTokenMgr); a token already known goes to IM now. */
    private fun registerPush() {
        // Xiaomi devices come first; other devices register only if the OPPO push SDK reports
        // support, and the rest register with no maker push.
        if (IMFunc.isBrandXiaoMi()) {
            MiPushClient.registerPush(this, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
        } else if (PushManager.isSupportPush(this)) {
            PushManager.getInstance().register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET", OPPOPushCallback())
        }
        ThirdPushTokenMgr.setPushTokenToTIM(this)
    }

    private fun initFragments() {
        val home = findFragment(HomepageFragment::class.java)
        // A home tab already added means the activity was recreated: its tabs are looked up again.
        if (home == null) {
            mFragments[0] = HomepageFragment()
            mFragments[1] = InformationListFragment()
            mFragments[2] = ChatRoomFragment()
            mFragments[3] = MyShopFragment()
            mFragments[4] = MineFragment()
            // Loads all five fragments at once with index 0 shown and the rest hidden.
            // requireNoNulls holds because every slot was just filled.
            loadMultipleRootFragment(R.id.fl_container, 0, *mFragments.requireNoNulls())
        } else {
            mFragments[0] = home
            mFragments[1] = findFragment(InformationListFragment::class.java)
            mFragments[2] = findFragment(ChatRoomFragment::class.java)
            mFragments[3] = findFragment(MyShopFragment::class.java)
            mFragments[4] = findFragment(MineFragment::class.java)
        }

        bottom_bar.setTabSelectedListener(object : BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                // Switching tabs only shows and hides the kept fragments, so each tab keeps its
                // state while it is away.
                showHideFragment(mFragments[position]!!, mFragments[prePosition]!!)
            }

            override fun onTabReselected(position: Int) {
            }

            override fun onTabUnselected(position: Int) {
            }

            override fun goLogin() {
                // Opens login through the module router rather than a direct class reference.
                call(this@MainActivity, "module_login", "login")
            }
        })
    }

    private fun openFromExtras(intent: Intent) {
        // The extras are checked in this order and the first true one wins, so isMyOrder takes
        // precedence when several are set.
        when {
            intent.getBooleanExtra("isMyOrder", false) -> startActivity(Intent(this, MyOrderActivity::class.java))
            intent.getBooleanExtra("isExhibition", false) -> bottom_bar.selectTab(0)
            intent.getBooleanExtra("isStockInfo", false) -> startActivity(Intent(this, RepertoryInfoActivity::class.java))
        }
    }

    /** Signs the known user (the token's) in to IM with the sig the backend hands out, unless signed in. */
    private fun loginIM() {
        // Skips when there is no token, since the sig request needs a signed-in user. It also
        // skips when TIM already has a login user, so repeated calls from onCreate and onNewIntent
        // log in once.
        if (GlobalState.authToken.isEmpty() || !TIMManager.getInstance().loginUser.isNullOrEmpty()) return
        doAsync {
            // This backend call blocks, so it runs off the main thread; parsing and UI work move
            // back through uiThreadExt.
            val response = IMRepo.getTimSig()
            uiThreadExt {
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(data, SigBean::class.java)
                    // Code 200 stores the sig and logs in with its identifier and urlSig. Code
                    // 4000 signs the user out of both the IM and login modules. Other codes show
                    // their error text.
                    when (bean.code) {
                        200 -> {
                            GlobalState.sigBean = bean
                            IMManager.login(bean.data.identifier, bean.data.sigData.urlSig)
                        }
                        4000 -> {
                            call(this@MainActivity, "module_im", "logout")
                            call(this@MainActivity, "module_login", "logout")
                        }
                        else -> toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    /** The last location the system knows, logged; nothing in the app reads it further. */
    @SuppressLint("MissingPermission")
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    fun showLocation() {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Asks each enabled provider for its last fix, drops providers that have none and keeps
        // the most recent by time. With no fix at all, nothing is logged.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (location != null) {
            LogUtil.e("location", "${location.latitude},${location.longitude}")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the PermissionsDispatcher-generated handler, which runs showLocation
        // only when the permission was granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    fun showMyShopFragment() {
        // Index 3 holds MyShopFragment, so this switches to the shop tab through the bar's
        // listener.
        bottom_bar.selectTab(3)
    }

    fun showPromotersTipDialog() {
        PromotersTipDialog().show(supportFragmentManager, "promotersTip")
    }

    /** The first-login dialog; its picture plays the app's introduction video at videoUrl. */
    fun showLearnBigBossDialog(videoUrl: String) {
        val dialog = LearnAppDialog()
        dialog.setEventCallback(object : LearnAppDialog.Callback {
            override fun callback() {
                // dismissAllowingStateLoss avoids an exception when the tap arrives after the
                // activity's state was saved.
                dialog.dismissAllowingStateLoss()
                val intent = Intent(this@MainActivity, VideoViewActivity::class.java)
                intent.putExtra("title", "一分钟了解大掌柜")
                intent.putExtra("url", videoUrl)
                startActivity(intent)
            }
        })
        dialog.show(supportFragmentManager, "learnApp")
    }
}
