/*
 * Contract for a module that is registered by its name and handles the calls routed to it.
 */
package com.quarafen.android.modularization

interface IModule {

    val name: String

    fun onCall(call: ModuleCall): ModuleCallResult
}
