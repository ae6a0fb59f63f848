/*
 * Minimal product entry made of an Int id and a name.
 */
package com.pribenor.weshoplib.model

data class ProfitProductInfo(val id: Int,
                             val name: String)
