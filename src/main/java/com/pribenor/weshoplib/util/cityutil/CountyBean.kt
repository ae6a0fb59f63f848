/*
 * Picker item for a county, carrying the codes of its city and province; the picker shows its
 * name.
 */
package com.pribenor.weshoplib.util.cityutil

import com.contrarywind.interfaces.IPickerViewData

data class CountyBean(
    val name: String,
    val code: String,
    val cityCode: String,
    val provinceCode: String
) : IPickerViewData {
    override fun getPickerViewText() = name
}
