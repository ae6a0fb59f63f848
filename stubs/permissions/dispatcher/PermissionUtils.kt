/*
 * Stand-in for PermissionsDispatcher's PermissionUtils and GrantableRequest (permissions.dispatcher),
 * which no registry here serves. Only the members the app's *PermissionsDispatcher.kt files call;
 * the answers come from the permissions the app really holds.
 */
package permissions.dispatcher

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

object PermissionUtils {

    /** True when [context] holds every one of [permissions]; false without a context. */
    @JvmStatic
    fun hasSelfPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context == null) return false
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** True when the request returned results and all of them are grants. */
    @JvmStatic
    fun verifyPermissions(vararg grantResults: Int): Boolean =
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /** True when the system would show a rationale for any of [permissions]. */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(activity: Activity, vararg permissions: String): Boolean =
            permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }

    /** True when the system would show a rationale for any of [permissions]. */
    @JvmStatic
    fun shouldShowRequestPermissionRationale(fragment: Fragment, vararg permissions: String): Boolean =
            permissions.any { fragment.shouldShowRequestPermissionRationale(it) }
}

/** A permission request held while the user answers it. */
interface GrantableRequest {
    /** Runs the action that needed the permission. */
    fun grant()

    /** Asks for the permission again. */
    fun proceed()

    /** Drops the request. */
    fun cancel()
}
