/*
 * Runs process-wide setup at app start: it stores itself in the companion for global access,
 * starts foreground tracking, crash reporting and analytics, and only in the main process
 * initializes Tool and hooks IM offline push. It then registers every feature module with
 * ModuleManager and installs Fragmentation. MultiDex is installed in attachBaseContext, which runs
 * before onCreate. The toast helper relies on Tool's handler and context, and onCreate calls
 * Tool.init only in the main process.
 */
package com.pribenor.weshopandroid

import android.app.Application
import android.content.Context
import android.support.multidex.MultiDex
import android.widget.Toast

import com.meituan.android.walle.WalleChannelReader
import com.pribenor.weshopandroid.im.Foreground
import com.pribenor.weshopandroid.im.ModuleIM
import com.pribenor.weshopandroid.information.ModuleInformation
import com.pribenor.weshopandroid.login.ModuleLogin
import com.pribenor.weshopandroid.moduleshoppingcart.ModuleShoppingCart
import com.pribenor.weshopandroid.order.ModuleOrder
import com.pribenor.weshopandroid.product.ModuleProduct
import com.pribenor.weshopandroid.setting.ModuleSetting
import com.pribenor.weshopandroid.user.profile.ModuleUserProfile
import com.pribenor.weshopandroid.utils.CrashCollectHandler
import com.pribenor.weshoplib.BuildConfig
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.util.LogUtil
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.imsdk.TIMGroupReceiveMessageOpt
import com.tencent.imsdk.TIMManager
import com.tencent.qalsdk.sdk.MsfSdkUtils
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.ModuleManager

import me.yokeyword.fragmentation.Fragmentation

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        // Assigned first so the rest of startup and later callers can reach the instance through
        // App.i; reading the lateinit field before this line throws.
        App.i = this
        //IM进程相关
        Foreground.init(this)

        CrashCollectHandler.getInstance().setCustomCrashInfo(this)
        // The debug flag comes from weshoplib's BuildConfig, not this module's.
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", BuildConfig.isDebug)
        // 是否开启日志,这样设置方便定位数据问题，线上版本可以考虑关闭
        TCAgent.LOG_ON = true
        // Walle returns null when the APK carries no channel info; the safe call then passes a
        // null channel to TalkingData.
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID",
                WalleChannelReader.getChannelInfo(this)?.channel)
        // Uncaught exceptions are left to the crash handlers set up above rather than also being
        // reported by TalkingData.
        TCAgent.setReportUncaughtExceptions(false); // 如果已经设置了CrashHandler
        // Other processes of the app skip this block, so they get neither Tool.init nor the
        // offline push listener.
        if (MsfSdkUtils.isMainProcess(this)) {
            Tool.init(applicationContext)
            // Only groups set to ReceiveAndNotify produce a system notification; other offline
            // pushes are dropped here.
            TIMManager.getInstance().setOfflinePushListener { notification ->
                if (notification.getGroupReceiveMsgOpt() === TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                    //自己处理消息
                    LogUtil.e("notify", "notify now")
                    notification.doNotify(applicationContext, R.mipmap.ic_launcher)
                }
            }
        }
        // ModuleManager is initialized before any module is registered.
        ModuleManager.init(this)
        ModuleManager.registerModule(ModuleApp())
        ModuleManager.registerModule(ModuleLogin())
        ModuleManager.registerModule(ModuleIM())
        ModuleManager.registerModule(ModuleSetting())
        ModuleManager.registerModule(ModuleInformation())
        ModuleManager.registerModule(ModuleUserProfile())
        ModuleManager.registerModule(ModuleOrder())
        ModuleManager.registerModule(ModuleProduct())
        ModuleManager.registerModule(ModuleShoppingCart())

        /**
         * 初始化 Fragmentation
         */
        Fragmentation.builder()
                // 显示悬浮球 ; 其他Mode:SHAKE: 摇一摇唤出 　NONE：隐藏
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(false)
                /**
                 * 可以获取到{@link me.yokeyword.fragmentation.exception.AfterSaveStateTransactionException}
                 * 和{@link me.yokeyword.fragmentation.exception.AnimatorCancelException}
                 * 在生产环境中,请务必在回调中 e.printStackTrace(); 有些异常是框架为了你的应用稳定性着想，不抛出异常.
                 */
                .handleException {
                }
                .install()
    }

    companion object {

        lateinit var i: App
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs before onCreate, so classes in secondary dex files are loadable during startup.
        MultiDex.install(base)
    }

    /**
     * Posting through Tool.mHandler lets callers on any thread show a toast; an omitted message
     * shows an empty toast.
     */
    fun toast(msg: String = "") {
        Tool.mHandler.post {
            Toast.makeText(
                    Tool.getContext(),
                    msg,
                    Toast.LENGTH_SHORT).show()
        }
    }
}
