/*
 * Wraps a mutable ArrayList of MyCounterRecord entries, so holders can change the records in
 * place.
 */
package com.pribenor.weshoplib.model

data class MyCouterList(
        val records: ArrayList<MyCounterRecord>
)
