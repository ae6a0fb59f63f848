/*
 * Describes one request to a named module, carrying string content and an optional Bundle of
 * extras, and sends it through ModuleManager. The top-level helpers build a call, run an optional
 * block to set fields on it, and then dispatch it.
 */
package com.quarafen.android.modularization

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

class ModuleCall(var context: Context, internal val moduleName: String, val content: String) {

    var requestCode = -1
    var fragment: Fragment? = null
    var bundle: Bundle = Bundle()

    fun call(): ModuleCallResult {
        return ModuleManager.call(this)
    }

    fun toIntent(): Intent {
        return Intent().apply {
            // Starting an activity from a context that is not an Activity requires the new-task
            // flag.
            if (context !is Activity) {
                this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            putExtras(bundle)
        }
    }
}

fun call(context: Context, name: String, content: String, block: (ModuleCall.() -> Unit)? = null): ModuleCallResult {
    return ModuleCall(context, name, content).apply { block?.invoke(this) }.call()
}

fun call(fragment: Fragment, name: String, content: String, block: (ModuleCall.() -> Unit)? = null): ModuleCallResult {
    // This throws if the fragment is not attached, because activity is then null.
    return ModuleCall(fragment.activity!!, name, content).apply {
        this.fragment = fragment
        block?.invoke(this)
    }.call()
}
