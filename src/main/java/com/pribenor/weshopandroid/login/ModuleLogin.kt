/*
 * Routes module calls by their content string. "login" starts LoginActivity with an intent built
 * from the call. "logout" starts it in a fresh task. Any other content gets a failure result.
 */
package com.pribenor.weshopandroid.login

import android.content.Intent
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleLogin : IModule {
    override val name: String = "module_login"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        val content = call.content
        return when (content) {
            "login" -> login(call)
            "logout" -> logout(call)
            else -> ModuleCallResult.fail()
        }
    }

    private fun login(call: ModuleCall): ModuleCallResult {
        val intent = call.toIntent()
        intent.setClass(call.context, LoginActivity::class.java)
        call.context.startActivity(intent)
        return ModuleCallResult.success()
    }

    private fun logout(call: ModuleCall): ModuleCallResult {
        val intent = call.toIntent()
        intent.setClass(call.context, LoginActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK. With
        // both flags, the existing task's activities are cleared, so LoginActivity starts with no
        // back stack to return to.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        call.context.startActivity(intent)
        return ModuleCallResult.success()
    }
}
