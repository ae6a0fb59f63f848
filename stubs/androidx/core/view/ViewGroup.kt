// Stand-in for androidx.core's ViewGroup.forEach (the app is built on the support library, not
// AndroidX).
package androidx.core.view

import android.view.View
import android.view.ViewGroup

/** Runs [action] on each child view, in order. */
inline fun ViewGroup.forEach(action: (view: View) -> Unit) {
    for (index in 0 until childCount) {
        action(getChildAt(index))
    }
}
