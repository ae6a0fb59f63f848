package com.prirovia.common.utils

/**
 * The password rule: letters and digits only, at least one of each. The length (6 to 16) is
 * checked by the screens themselves.
 */
object PwdCheckUtil {
    private val LETTER_DIGIT = Regex("^(?=.*[0-9])(?=.*[A-Za-z])[A-Za-z0-9]+$")

    fun isLetterDigit(str: String): Boolean = LETTER_DIGIT.matches(str)
}
