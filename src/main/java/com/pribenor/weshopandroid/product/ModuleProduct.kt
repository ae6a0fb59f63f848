/*
 * Declares a module that the IModule framework knows by the name "module_product", which it
 * exposes through the name property.
 */
package com.pribenor.weshopandroid.product

import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleProduct : IModule {

    override val name: String
        get() = "module_product"

    override fun onCall(call: ModuleCall): ModuleCallResult {
        TODO("not implemented")
    }


}
