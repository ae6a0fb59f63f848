/*
 * Asks how many super codes to generate and shows the current stock alongside the input. A text
 * watcher rewrites the input as the user types and shows a buy link when the typed amount exceeds
 * stock. Confirm passes the parsed amount to the Callback. The stock value must come from
 * getInstance's arguments before the view is created.
 */
package com.pribenor.weshopandroid.view.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.util.DefaultTextWatcher

//生成强码数量
class GenerateSuperCodeDialog : DialogFragment() {

    companion object {
        fun getInstance(storeNum: Int, callback: Callback): GenerateSuperCodeDialog {
            val dialog = GenerateSuperCodeDialog()
            dialog.mCallback = callback
            val bundle = Bundle()
            bundle.putInt("storeNum", storeNum)
            dialog.arguments = bundle
            return dialog
        }
    }

    internal var mCallback: Callback? = null
    /**
     * Read lazily from arguments, so a dialog not built by getInstance fails here when the view is
     * set up.
     */
    private val curStoreNum by lazy { arguments!!.getInt("storeNum") }
    interface Callback {
        fun callback(num: Int)
        fun startStockPurchaseFragment()
    }


    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_super_code_num, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val tvCurStockNum = requireView().findViewById<TextView>(R.id.tv_cur_store_num)
        tvCurStockNum.text = "当前库存数" + curStoreNum
        //输入框的事件分发
        requireView().findViewById<EditText>(R.id.edit_num).addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val textContext = s.toString()
                // A lone "0" is cleared; setText re-enters this watcher with an empty string,
                // which skips every check.
                if (textContext == "0")
                    requireView().findViewById<EditText>(R.id.edit_num).setText("")

                // Anything above 10 becomes "10". For example, typing "12" sets "10" and puts the
                // cursor at min(2-1, 2) = 1.
                if (textContext.isNotEmpty() && textContext.toInt() > 10) {
                    requireView().findViewById<EditText>(R.id.edit_num).setText("10")
                    requireView().findViewById<EditText>(R.id.edit_num).setSelection(minOf(textContext.length - 1, requireView().findViewById<EditText>(R.id.edit_num).text.length))
                }
                // This tests the typed value, not the clamped one. With stock 12, typing "15"
                // clamps to 10 but still shows the link. The link then stays visible, because
                // nothing here hides it again.
                if (textContext.isNotEmpty() && textContext.toInt() > curStoreNum) {
                    val tvBug = requireView().findViewById<TextView>(R.id.tv_bug_super_code)
                    tvBug.visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_bug_super_code).setOnClickListener {
                        mCallback?.startStockPurchaseFragment()
                        dismissAllowingStateLoss()
                    }
                }
            }
        })

        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            val input = requireView().findViewById<EditText>(R.id.edit_num).text.toString()
            // Empty input shows a toast and keeps the dialog open. Otherwise the number is passed
            // on and the dialog closes.
            if (input.isEmpty()) {
                toast("请输入数量");return@setOnClickListener
            }
            mCallback?.callback(input.toInt())
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
