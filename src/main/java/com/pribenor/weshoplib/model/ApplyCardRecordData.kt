/*
 * Holds a total count and a mutable list of ApplyCardRecord entries.
 */
package com.pribenor.weshoplib.model

data class ApplyCardRecordData(val total: Int, val records: MutableList<ApplyCardRecord>)
