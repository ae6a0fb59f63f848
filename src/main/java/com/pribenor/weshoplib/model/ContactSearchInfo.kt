/*
 * Mutable contact search entry; every field has a default, so a no-argument constructor exists.
 */
package com.pribenor.weshoplib.model

data class ContactSearchInfo(
    var identify:String="",
    var name:String="",
    var avatar:String=""
)
