package com.quarafen.android.modularization

import android.content.Context
import android.support.v4.app.Fragment

/**
 * The other forms of call that callers use: on a Context, from inside an Activity or a Fragment, and
 * with a type argument for the block's result.
 */
fun Context.call(name: String, content: String, block: (ModuleCall.() -> Unit)? = null): ModuleCallResult {
    return call(this, name, content, block)
}

fun Fragment.call(name: String, content: String, block: (ModuleCall.() -> Unit)? = null): ModuleCallResult {
    return call(this, name, content, block)
}

@JvmName("callTyped")
fun <T> call(context: Context, name: String, content: String, block: (ModuleCall.() -> T)? = null): ModuleCallResult {
    return call(context, name, content) { block?.invoke(this) }
}
