/*
 * Holds integral and signDays as fixed values; only currentDay can change later.
 */
package com.pribenor.weshoplib.model

data class MySignData(val integral:Int,val signDays:Int,var currentDay:Boolean)
