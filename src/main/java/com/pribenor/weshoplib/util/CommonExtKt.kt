/*
 * Ties a view's enabled state to an EditText: each text change re-runs the given predicate and
 * applies its result. The state is not set until the first change, and each call adds another
 * listener.
 */
@file:JvmName("CommonExtKt")

package com.pribenor.weshoplib.util

import android.widget.Button
import android.widget.EditText
import android.widget.TextView

fun TextView.enable(et: EditText, method: () -> Boolean) {
    this.apply {
        et.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@apply.isEnabled = method()
            }
        })
    }
}

fun Button.enable(et: EditText, method: () -> Boolean) {
    this.apply {
        et.addTextChangedListener(object : DefaultTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@apply.isEnabled = method()
            }
        })
    }
}
