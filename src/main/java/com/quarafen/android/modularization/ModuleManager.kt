/*
 * Keeps the application and a thread-safe map from module name to module, and routes each call to
 * the module whose name matches the call. Modules must be registered before calls to them can
 * succeed.
 */
package com.quarafen.android.modularization

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

object ModuleManager {

    private var app: Application? = null

    private val moduleMap = ConcurrentHashMap<String, IModule>()

    fun init(app: Application) {
        this.app = app
    }

    fun registerModule(module: IModule) {
        // A second module with the same name replaces the first.
        moduleMap[module.name] = module
    }

    private fun find(name: String): IModule? {
        return moduleMap[name]
    }

    internal fun call(call: ModuleCall): ModuleCallResult {
        val module = find(call.moduleName)
        return if (module != null) {
            if (call.context == null) {
                call.context = app?.applicationContext!!
            }
            module.onCall(call)
        } else {
            // When no module has that name, the result has status 2 and an empty error message.
            ModuleCallResult(ModuleCallResult.RESULT_STATUS_MODULE_NOT_FOUND)
        }
    }

}
