/*
 * Feeds ValidatorUtils and PwdCheckUtil samples that should pass and samples that should fail;
 * each failing sample is also the assertion message, so a failure names its input.
 */
package com.prirovia.common.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the sign-up, password and binding screens check input against. */
class InputRulesTest {

    @Test
    fun aPhoneNumberIsElevenDigitsOfAMobileRangeAndIsShownWithItsMiddleHidden() {
        assertTrue(ValidatorUtils.isPhoneNumber("13812345678"))
        assertTrue(ValidatorUtils.isPhoneNumber("19912345678"))
        // Rejected here: a second digit outside the mobile ranges, ten digits, twelve digits, a
        // letter, and the empty string.
        listOf("12812345678", "1381234567", "138123456789", "1381234567a", "").forEach {
            assertFalse(it, ValidatorUtils.isPhoneNumber(it))
        }
        // The masked form keeps the first three and the last four digits and hides the four
        // between them.
        assertEquals("138****5678", ValidatorUtils.getEncryptPhone("13812345678"))
    }

    @Test
    fun anEmailNeedsANameADomainAndATopLevelPart() {
        assertTrue(ValidatorUtils.isEmail("li.na+shop@mail.shop.example"))
        listOf("li.na@shop", "li.na.shop.example", "@shop.example", "li na@shop.example").forEach {
            assertFalse(it, ValidatorUtils.isEmail(it))
        }
    }

    @Test
    fun aPasswordIsLettersAndDigitsWithBoth() {
        assertTrue(PwdCheckUtil.isLetterDigit("abc123"))
        assertTrue(PwdCheckUtil.isLetterDigit("1A2b3C"))
        // Letters only, digits only, an underscore, a space and non-Latin letters each make a
        // password fail.
        listOf("abcdef", "123456", "abc_123", "abc 123", "密码abc123").forEach {
            assertFalse(it, PwdCheckUtil.isLetterDigit(it))
        }
    }
}
