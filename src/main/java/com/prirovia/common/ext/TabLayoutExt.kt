/*
 * Adds a setCustomView extension to TabLayout; its body performs no work.
 */
package com.prirovia.common.ext

import android.support.design.widget.TabLayout

fun TabLayout.setCustomView() {
}
