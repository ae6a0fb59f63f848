/*
 * Declares the setting module to the modularization framework through IModule, identified by the
 * name module_setting.
 */
package com.pribenor.weshopandroid.setting

import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleSetting : IModule {
    override val name = "module_setting"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        TODO("not implemented")
    }

}
