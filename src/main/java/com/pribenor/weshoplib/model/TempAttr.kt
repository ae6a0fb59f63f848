/*
 * Immutable key/value string pair; data-class equality compares both fields together.
 */
package com.pribenor.weshoplib.model

data class TempAttr(val key: String, val value: String)
