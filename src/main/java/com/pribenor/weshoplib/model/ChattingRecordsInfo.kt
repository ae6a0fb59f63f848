/*
 * Mutable record of one chat message; time and avatar may be omitted when constructing.
 */
package com.pribenor.weshoplib.model

data class ChattingRecordsInfo(
    var content: String,
    var time: Long = 0,
    var sender : String,
    var curPosition : Int,
    var avatar:String = "",
)
