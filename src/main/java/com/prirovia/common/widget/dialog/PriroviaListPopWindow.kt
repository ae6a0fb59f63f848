package com.prirovia.common.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import com.prirovia.common.R

/**
 * A drop-down list of [ItemInfo] texts. Tapping one closes the list and tells the [Callback];
 * tapping outside only closes it.
 */
class PriroviaListPopWindow(private val context: Context, width: Int, height: Int) :
    PopupWindow(width, height) {

    /** One entry: the text shown and the caller's id for it. */
    data class ItemInfo(val content: String, val id: Int)

    interface Callback {
        fun callback(data: ItemInfo, pos: Int)
    }

    private val listView: ListView =
        LayoutInflater.from(context).inflate(R.layout.pop_prirovia_list, null) as ListView

    init {
        contentView = listView
        isFocusable = true
        isOutsideTouchable = true
        // A background lets a touch outside close the window.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun updateList(list: List<ItemInfo>, callback: Callback) {
        listView.adapter = ArrayAdapter(context, R.layout.item_pop_prirovia_list, list.map { it.content })
        listView.setOnItemClickListener { _, _, position, _ ->
            dismiss()
            callback.callback(list[position], position)
        }
    }
}
