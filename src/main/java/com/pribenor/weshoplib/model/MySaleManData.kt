/*
 * Pairs a total count with a list of MySaleManInfo entries.
 */
package com.pribenor.weshoplib.model

data class MySaleManData(val total: Int,
                         val list: List<MySaleManInfo>)
