/*
 * Both fields are var, so changing either also changes equals and hashCode results.
 */
package com.pribenor.weshoplib.model

data class LabelType(
        var id: Int,
        var name: String
)
