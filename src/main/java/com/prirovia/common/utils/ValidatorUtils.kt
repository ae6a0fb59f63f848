package com.prirovia.common.utils

/**
 * Checks of what the user types: a mainland mobile number, an e-mail address.
 */
object ValidatorUtils {
    /** 11 digits: 1, then 3 to 9, then 9 more. */
    private val PHONE = Regex("^1[3-9][0-9]{9}$")
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

    fun isPhoneNumber(phone: String): Boolean = PHONE.matches(phone)

    fun isEmail(email: String): Boolean = EMAIL.matches(email)

    /** The number with its middle four digits hidden, as long as the number: 138****5678. */
    fun getEncryptPhone(phone: String): String {
        if (phone.length < 11) {
            return phone
        }
        return phone.replaceRange(3, 7, "****")
    }
}
