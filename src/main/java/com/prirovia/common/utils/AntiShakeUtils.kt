/*
 * Rejects repeated clicks on a view by keeping its last accepted click time in the view's own tag.
 */
package com.prirovia.common.utils

import android.view.View
import com.prirovia.common.R

object AntiShakeUtils {
    private var DEFAULT_TIME = 1000L

    /**
     * 判断是否是无效点击
     *
     * @param target view
     * @return 是否无效
     */
    fun isInvalidClick(target: View): Boolean {
        return isInvalidClick(target, DEFAULT_TIME)
    }

    fun isInvalidClick(target: View, time: Long): Boolean {
        val now = System.currentTimeMillis()
        val lastClickTime = target.getTag(R.id.last_click_time)?: run {
            target.setTag(R.id.last_click_time, now)
            return false
        }
        // Rejected clicks keep the old timestamp: with 1000 ms, clicks at 0, 600 and 1100 give
        // accepted, rejected, accepted.
        val isInvalid = (now - (lastClickTime as Long)) < time
        if (!isInvalid) {
            target.setTag(R.id.last_click_time, now)
        }
        return isInvalid
    }
}
