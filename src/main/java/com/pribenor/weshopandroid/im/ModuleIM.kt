/*
 * Routes module calls by their content string: "open_chat" starts the chat screen with the call's
 * bundle as extras, "logout" logs out through IMManager, and any other content returns a failure
 * result.
 */
package com.pribenor.weshopandroid.im

import android.content.Intent
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.manager.IMManager
import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleIM :IModule {
    override val name = "module_im"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        return when (call.content) {
            "open_chat" -> openChatActivity(call)
            "logout" -> logout(call)
            else -> ModuleCallResult.fail()
        }
    }
    private fun openChatActivity(call: ModuleCall): ModuleCallResult {
        // The intent is retargeted to ChatActivity, so the bundle's keys must match the ones
        // ChatActivity reads, such as agentId or group.
        val it=call.toIntent()
        it.setClass(call.context,ChatActivity::class.java)
        it.putExtras(call.bundle)
        call.context.startActivity(it)
        return ModuleCallResult.success()

    }

    private fun logout(call: ModuleCall): ModuleCallResult {
        IMManager.logout()
        return ModuleCallResult(0)

    }

}
