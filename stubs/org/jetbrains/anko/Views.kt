/*
 * Stand-in for Anko's view and intent helpers (org.jetbrains.anko: View.find, Context.startActivity),
 * which no registry here serves. Only the members the app calls.
 */
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.IdRes
import android.view.View
import java.io.Serializable

/** The view with [id] in this view's tree, as [T]; throws when there is none. */
inline fun <reified T : View> View.find(@IdRes id: Int): T = findViewById(id)
        ?: throw IllegalArgumentException("No view with id ${resources.getResourceName(id)}")

/** Starts activity [T] with [params] as the intent's extras. */
inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) {
    startActivity(intentWithExtras(this, T::class.java, params))
}

@PublishedApi
internal fun intentWithExtras(
        context: Context,
        activity: Class<out Activity>,
        params: Array<out Pair<String, Any?>>
): Intent {
    val intent = Intent(context, activity)
    for ((key, value) in params) {
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Extra $key has unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
