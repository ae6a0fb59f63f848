package com.pribenor.weshoplib.ext

import android.app.Activity
import android.support.v4.app.Fragment
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.util.LogUtil
import org.jetbrains.anko.AnkoAsyncContext

/**
 * 保证一定在主线程里面执行的ui方法
 *
 * @return 返回的是目标对象是否存在，而不是是否执行成功
 */
inline fun <T> AnkoAsyncContext<T>.uiThreadExt(crossinline f: (T) -> Unit): Boolean {
    // Returns false only when the target has been collected.
    val ref = weakRef.get() ?: return false
    // On the main thread f runs at once, but only for a resumed Fragment, an Activity, or a
    // presenter whose mView is a resumed Fragment. Other targets are skipped, and true is still
    // returned.
    if (Tool.mThread == Thread.currentThread()) {
        LogUtil.e("uiThreadExt", "mainThread ------------------")
        if (ref is Fragment && ref.isResumed) {
            f(ref)
        } else if (ref is Activity) {
            f(ref)
        } else if (ref is BaseMvpPresenterImpl<*>) {
            val view = ref.mView
            if (view is Fragment) {
                if ((ref.mView as Fragment).isResumed)
                    f(ref)
            }

        }
    } else {
        LogUtil.e("uiThreadExt", "other  Thread ------------------")
        if (ref is Fragment) {
            LogUtil.e("uiThreadExt", "Fragment------------------")
            // Posted even before the Fragment is resumed (an answer to a screen still being
            // created); the posted block runs f only if the Fragment is resumed by then.
            Tool.mHandler.post {
                if (ref.isResumed) {
                    f(ref)
                }
            }
        } else if (ref is Activity) {
            LogUtil.e("uiThreadExt", "Activity------------------")
            ref.runOnUiThread {
                f(ref)
            }
        } else if (ref is BaseMvpPresenterImpl<*>) {
            LogUtil.e("uiThreadExt", "BaseMvpPresenterImpl-----------${(ref.mView as? Fragment)?.isResumed}-------")
            val view = ref.mView
            if (view is Fragment) {
                // Posted as for a Fragment: f runs only if the presenter's Fragment is resumed then.
                Tool.mHandler.post {
                    if ((ref.mView as Fragment).isResumed) {
                        f(ref)
                    }
                }

            }
        } else {
            // Targets of any other type are posted with no lifecycle check.
            LogUtil.e("uiThreadExt", "common------------------")
            Tool.mHandler.post {
                f(ref)
            }
        }
    }
    return true
}
