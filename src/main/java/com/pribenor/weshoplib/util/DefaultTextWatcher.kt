package com.pribenor.weshoplib.util

import android.text.Editable
import android.text.TextWatcher

/**
 * A TextWatcher that ignores every change, so that a subclass overrides only the callback it needs.
 */
open class DefaultTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit
}
