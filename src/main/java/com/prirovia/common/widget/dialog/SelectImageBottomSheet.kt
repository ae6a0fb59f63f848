package com.prirovia.common.widget.dialog

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.widget.TextView
import com.prirovia.common.R

/**
 * A bottom sheet to pick where a picture comes from: the camera or the gallery. The choice closes
 * the sheet and is told to the [Callback]; cancel only closes it.
 */
class SelectImageBottomSheet(context: Context, private val callback: Callback) : BottomSheetDialog(context) {

    interface Callback {
        fun openCamera()
        fun selectGallery()
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_image, null)
        view.findViewById<TextView>(R.id.tvSelectCamera).setOnClickListener {
            dismiss()
            callback.openCamera()
        }
        view.findViewById<TextView>(R.id.tvSelectGallery).setOnClickListener {
            dismiss()
            callback.selectGallery()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        setContentView(view)
    }
}
