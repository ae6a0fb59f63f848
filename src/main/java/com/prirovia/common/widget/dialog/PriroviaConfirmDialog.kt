/*
 * Builds a confirm dialog whose title, optional content and two button labels are put into the
 * fragment's arguments Bundle by getInstance and read back in onCreateView. Each button closes the
 * dialog first, then calls the matching Callback method if setCallback was called. The callback is
 * kept in a field, not in the Bundle.
 */
package com.prirovia.common.widget.dialog

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.prirovia.common.R

/**
 * Asks the user to confirm: a title, an optional text below it, and two buttons. Either button
 * closes the dialog and then tells the [Callback].
 */
class PriroviaConfirmDialog : DialogFragment() {

    interface Callback {
        fun confirm()
        fun cancel()
    }

    /**
     * Stays null until setCallback; a tap then only closes the dialog.
     */
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is removed here because a window feature must be requested before the
        // dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_prirovia_confirm, container, false)
        // Only getInstance sets the arguments; a dialog made with the plain constructor throws
        // here.
        val args = arguments!!
        view.findViewById<TextView>(R.id.tv_confirm_title).text = args.getString(KEY_TITLE)
        val content = args.getString(KEY_CONTENT)
        view.findViewById<TextView>(R.id.tv_confirm_content).apply {
            text = content
            // Both null and "" hide the text, so only the title and buttons show.
            visibility = if (content.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_confirm).apply {
            text = args.getString(KEY_CONFIRM)
            setOnClickListener {
                // This still closes the dialog if the host's state was already saved, where
                // dismiss would throw.
                dismissAllowingStateLoss()
                callback?.confirm()
            }
        }
        view.findViewById<TextView>(R.id.tv_cancel).apply {
            text = args.getString(KEY_CANCEL)
            setOnClickListener {
                dismissAllowingStateLoss()
                callback?.cancel()
            }
        }
        return view
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_CONTENT = "content"
        private const val KEY_CONFIRM = "confirmText"
        private const val KEY_CANCEL = "cancelText"

        /**
         * Leaving content at null gives a dialog with no text below the title.
         */
        fun getInstance(
            title: String,
            content: String? = null,
            confirmText: String = "确定",
            cancelText: String = "取消"
        ): PriroviaConfirmDialog {
            val dialog = PriroviaConfirmDialog()
            dialog.arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_CONTENT, content)
                putString(KEY_CONFIRM, confirmText)
                putString(KEY_CANCEL, cancelText)
            }
            return dialog
        }
    }
}
