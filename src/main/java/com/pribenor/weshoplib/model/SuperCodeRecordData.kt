/*
 * Pairs an Int total with a mutable ArrayList of SuperCodeRecordInfo entries.
 */
package com.pribenor.weshoplib.model

data class SuperCodeRecordData(val total: Int, val records: ArrayList<SuperCodeRecordInfo>)
