/*
 * Holds two nullable Group arrays, both null by default, which the generated equals compares by
 * reference, not by contents.
 */
package com.pribenor.weshoplib.model

data class MyGroupData(
    val myGroup: Array<Group>? = null,
    val joinedGroup: Array<Group>? = null
)
