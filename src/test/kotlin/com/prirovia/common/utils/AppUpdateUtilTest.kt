/*
 * Checks AppUpdateUtil.checkAPPVersionUpdate, which compares the installed version with the
 * released one part by part. The cases expect a newer first part to force an update and a newer
 * later part to offer one. Spaces around a version are ignored, and any version that is not three
 * numeric parts gives no update.
 */
package com.prirovia.common.utils

import com.prirovia.common.utils.AppUpdateUtil.TYPE_FORCE_UPDATE
import com.prirovia.common.utils.AppUpdateUtil.TYPE_NO_UPDATE
import com.prirovia.common.utils.AppUpdateUtil.TYPE_UPDATE
import org.junit.Assert.assertEquals
import org.junit.Test

class AppUpdateUtilTest {
    private fun type(self: String, release: String) = AppUpdateUtil.checkAPPVersionUpdate(self, release)

    @Test
    fun theFirstDifferingPartDecides() {
        assertEquals(TYPE_FORCE_UPDATE, type("1.9.9", "2.0.0"))
        assertEquals(TYPE_UPDATE, type("1.2.3", "1.3.0"))
        assertEquals(TYPE_UPDATE, type(" 1.2.3", "1.2.4 "))
        assertEquals(TYPE_NO_UPDATE, type("1.2.3", "1.2.3"))
        assertEquals(TYPE_NO_UPDATE, type("2.0.0", "1.9.9"))
        assertEquals(TYPE_NO_UPDATE, type("1.3.0", "1.2.9"))
    }

    @Test
    fun aVersionThatIsNotThreeNumbersGivesNoUpdate() {
        assertEquals(TYPE_NO_UPDATE, type("1.2", "2.0.0"))
        assertEquals(TYPE_NO_UPDATE, type("1.2.3", "2.0."))
        assertEquals(TYPE_NO_UPDATE, type("1.2.3", "2.0.0.1"))
        assertEquals(TYPE_NO_UPDATE, type("1.2.3", "2.0.x"))
    }
}
