/*
 * Holds a province's name and code; pickers display the name.
 */
package com.pribenor.weshoplib.util.cityutil

import com.contrarywind.interfaces.IPickerViewData

data class ProvinceBean(
        val name: String,
        val code: String
) : IPickerViewData {
    override fun getPickerViewText(): String = name
}
