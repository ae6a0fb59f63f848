// Stand-in for the picker-view library's IPickerViewData (com.contrarywind): an item that a picker
// wheel shows by its text.
package com.contrarywind.interfaces

interface IPickerViewData {
    /** The text the wheel shows for this item. */
    fun getPickerViewText(): String
}
