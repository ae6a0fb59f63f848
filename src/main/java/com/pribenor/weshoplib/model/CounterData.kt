/*
 * Single-field wrapper reached through CounterBean.data, exposing the counter details as counter.
 */
package com.pribenor.weshoplib.model

data class CounterData(
    val counter: CounterInfo
)
