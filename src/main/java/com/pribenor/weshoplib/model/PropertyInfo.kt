/*
 * Two Float values, income and expenditure; the class derives nothing from them.
 */
package com.pribenor.weshoplib.model

data class PropertyInfo(val income: Float,
                        val expenditure: Float)
