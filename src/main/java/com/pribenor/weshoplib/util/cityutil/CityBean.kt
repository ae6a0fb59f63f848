/*
 * Picker item for a city, linked to its province by code; the picker shows its name.
 */
package com.pribenor.weshoplib.util.cityutil

import com.contrarywind.interfaces.IPickerViewData

data class CityBean(
    val name: String,
    val code: String,
    val provinceCode: String
) : IPickerViewData {
    override fun getPickerViewText() = name
}
