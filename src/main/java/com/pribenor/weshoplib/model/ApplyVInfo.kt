/*
 * Carries an Int application status, which ApplyVBean wraps as its data.
 */
package com.pribenor.weshoplib.model

data class ApplyVInfo(val applicationStatus: Int)
