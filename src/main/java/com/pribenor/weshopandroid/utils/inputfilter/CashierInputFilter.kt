/*
 * Keeps an amount field to digits with at most one decimal point, at most two digits after it, and
 * a value no greater than Int.MAX_VALUE. The filter branches on whether the existing text already
 * holds a point, and refuses an edit by returning an empty string or the replaced span of dest,
 * which leaves that span unchanged.
 */
package com.pribenor.weshopandroid.utils.inputfilter

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import java.util.regex.Pattern

class CashierInputFilter : InputFilter {
    private val MAX_VALUE = Integer.MAX_VALUE
    private val POINTER_LENGTH = 2
    private val POINTER = "."
    private val ZERO = "0"
    /**
     * Whole-string match of digits and points only, so any other character anywhere in the source
     * fails.
     */
    internal var mPattern: Pattern = Pattern.compile("([0-9]|\\.)*")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence {
        val mSourceText = source.toString()
        val mDestText = dest.toString()
        // Empty source means a deletion; returning an empty string lets it through.
        if (TextUtils.isEmpty(mSourceText)) {
            return ""
        }
        val matcher = mPattern.matcher(source)
        if (mDestText.contains(POINTER)) {
            if (!matcher.matches()) {
                return ""
            } else {
                if (mSourceText.contains(POINTER)) {  //已经输入小数点的情况下，只能输入数字
                    return ""
                }
                //验证小数点精度，保证小数点后只能输入两位
                val index = mDestText.indexOf(POINTER)
                // Counts the digits after the point once the edit is applied. Typing a digit after
                // the point of dest "12.34" gives 3, so the edit is refused.
                val length = if (dstart > index) mDestText.length - index - 1 - (dend - dstart) + mSourceText.length else 0
                // Returning the replaced span of dest keeps the text as it was.
                return if (length > POINTER_LENGTH) {
                    dest.subSequence(dstart, dend)
                } else {
                    val num = mDestText + mSourceText
                    // Source is appended to the end of dest whatever the cursor position, e.g.
                    // "12.3" plus "4" gives 12.34, under the bound, so "4" is accepted.
                    if (num.toDouble() > MAX_VALUE) {
                        dest.subSequence(dstart, dend)
                    } else {
                        source
                    }
                }
            }
        } else {
            if (!matcher.matches()) {
                return ""
            } else {
                if (POINTER == source.toString()) {  //没有输入小数点的情况下，只能输入小数点和数字
                    if (TextUtils.isEmpty(mDestText)) {
                        return ""
                    }
                } else {
                    // 如果容器中已存在0，则拒绝用户在第二次输入 0.
                    if (ZERO == mDestText) {
                        return ""
                    }
                }
                /**
                 * 验证输入金额的大小
                 */
                if (mSourceText.indexOf(POINTER) != mSourceText.lastIndexOf(POINTER)) {
                    return ""
                }
                val num = mDestText + mSourceText
                return if (num.toDouble() > MAX_VALUE) {
                    dest.subSequence(dstart, dend)
                } else
                    return source
            }
        }
    }
}
