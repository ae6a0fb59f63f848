/*
 * Sets up the Tencent IM SDK once per process and wraps login and logout. init first initialises
 * TIMManager with the application context and SDK config. It then builds a user config that the
 * status, message and refresh notifiers hook into, adds group fetch settings, and installs the
 * config with group storage enabled. The initialized flag is set only after every step finishes,
 * so repeated calls do nothing, while an exception partway through leaves it false. login hands
 * off to LoginIMNotifier, and logout clears the push login state before asking the SDK to log out.
 */
package com.pribenor.weshopandroid.im.manager

import android.util.Log
import com.pribenor.weshopandroid.im.IMUserStatusNotifier
import com.pribenor.weshopandroid.im.LoginIMNotifier
import com.pribenor.weshopandroid.im.MessageNotifier
import com.pribenor.weshopandroid.im.RefreshNotifier
import com.pribenor.weshopandroid.im.push.ThirdPushTokenMgr
import com.pribenor.weshoplib.Tool
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConnListener
import com.tencent.imsdk.TIMGroupSettings
import com.tencent.imsdk.TIMLogLevel
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt

object IMManager {

    //腾讯云IM的SDKAppID
    private const val C_IM_APPID = 0

    /**
     * Guards init against running twice; it is never reset, not even by logout.
     */
    private var initialized: Boolean = false
    private var tag = "IMManager"

    /**
     * 初始化腾讯云IM
     */
    fun init(){
        if (initialized){
            return
        }

        val config = TIMSdkConfig(C_IM_APPID)
            .enableCrashReport(false)
            .enableLogPrint(true)
            .setLogLevel(TIMLogLevel.DEBUG)

        TIMManager.getInstance().init(Tool.getContext(),config)
        val userConfig = initUserConfig()
        // MessageNotifier.init returns the config used from here on; the group settings and the
        // final wrapper go onto that returned object, not onto userConfig.
        val userConfigGroup = MessageNotifier.init(userConfig)
        RefreshNotifier.init(userConfig)
        initGroupConfig(userConfigGroup)
        // Assigned only after all listeners and group settings are in place, so the SDK receives
        // the complete config.
        TIMManager.getInstance().userConfig = TIMUserConfigGroupExt(userConfigGroup)
            .enableGroupStorage(true)
        initialized = true
    }

    fun login(userId: String,userSig: String){
        LoginIMNotifier.login(userId,userSig)
    }

    fun logout(){
        // Push login state is cleared before the logout request and regardless of its outcome;
        // both callbacks ignore the result.
        ThirdPushTokenMgr.setIsLogin(false)
        TIMManager.getInstance().logout(object : TIMCallBack{
            override fun onSuccess() {
            }

            override fun onError(code: Int, desc: String?) {
            }

        })
    }

    /**
     * 初始化群组管理配置
     */
    private fun initGroupConfig(userConfig: TIMUserConfig){
        val groupSettings = TIMGroupSettings()
        var groupInfoOptions = TIMGroupSettings.Options()
        //群资料需要拉取的字段
        val groupInfoFlag: Long = 20484L or 0L
        groupInfoOptions.setFlags(groupInfoFlag)
        groupSettings.groupInfoOptions = groupInfoOptions

        var memberInfoOptions = TIMGroupSettings.Options()
        //群成员资料需要拉取的字段
        val memberInfoFlag: Long = 40L or 0L
        memberInfoOptions.setFlags(memberInfoFlag)
        groupSettings.memberInfoOptions = memberInfoOptions
        userConfig.groupSettings = groupSettings
    }

    /**
     * 初始化用户信息配置
     * @return TIMUserConfig
     */
    private fun initUserConfig(): TIMUserConfig {
        val config = TIMUserConfig()
        IMUserStatusNotifier.init(config)
        // Connection events are only logged, and nothing else reacts to them.
        config.setConnectionListener(object : TIMConnListener {
            override fun onConnected() {
                Log.i(tag, "onConnected")
            }

            override fun onDisconnected(code: Int, desc: String?) {
                Log.i(tag, "onDisconnected")
            }

            override fun onWifiNeedAuth(name: String?) {
            }

        })
        config.setGroupEventListener {
        }
        return config
    }
}
