/*
 * Forwards the messaging SDK's refresh callbacks to java.util.Observable observers once init
 * registers this object on the user config; SDK refreshes notify with no argument, while refresh()
 * sends a Msg of TYPE_REFRESH_UI.
 */
package com.pribenor.weshopandroid.im

import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMRefreshListener
import com.tencent.imsdk.TIMUserConfig
import java.util.Observable

object RefreshNotifier :Observable(),TIMRefreshListener{
    fun init(userConfig:TIMUserConfig){
        userConfig.refreshListener=this
    }


    override fun onRefreshConversation(conversations: List<TIMConversation>?) {
        // Observable sends nothing unless setChanged is called before notifyObservers.
        setChanged()
        notifyObservers()
    }

    override fun onRefresh() {
        setChanged()
        notifyObservers()
    }

    val TYPE_REFRESH_UI=0
    fun refresh() {
        setChanged()
        notifyObservers(Msg(TYPE_REFRESH_UI))
    }


}
