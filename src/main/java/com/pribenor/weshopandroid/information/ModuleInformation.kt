/*
 * A module entry registered as module_information; every call it receives gets a failure result,
 * and the call's content is not acted on.
 */
package com.pribenor.weshopandroid.information

import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleInformation : IModule {
    override val name: String = "module_information"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        call.content
        return ModuleCallResult.fail()
    }
}
