/*
 * Shows a DatePicker with its day column hidden, so the user picks a year and month, and reports
 * the choice through a callback. getInstance stores the starting date in the fragment arguments
 * and keeps the listener in a field. onCreateView inflates the layout without a title bar.
 * onActivityCreated then seeds the picker from the arguments, hides the day column and wires the
 * cancel and confirm buttons.
 */
package com.prirovia.common.widget.dialog

import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.DatePicker
import android.widget.TextView
import com.prirovia.common.R

class YearMonthDatePickerDialog : DialogFragment(), DatePicker.OnDateChangedListener {

    interface OnDateSetListener {
        fun onDateSet(startDatePicker: DatePicker, startYear: Int, startMonthOfYear: Int, startDayOfMonth: Int)
    }


    companion object {
        /**
         * The values go straight into DatePicker.init, so monthOfYear is zero-based, e.g. 0 for
         * January. The callback is held only in a field, not in the bundle, so a fragment
         * recreated by the system has none and confirm just dismisses.
         */
        fun getInstance(year: Int, monthOfYear: Int, dayOfMonth: Int, callback: OnDateSetListener): YearMonthDatePickerDialog {
            val yearMonthDatePickerDialog = YearMonthDatePickerDialog()
            val bundle = Bundle()
            bundle.putInt("year", year)
            bundle.putInt("monthOfYear", monthOfYear)
            bundle.putInt("dayOfMonth", dayOfMonth)
            yearMonthDatePickerDialog.mCallback = callback
            yearMonthDatePickerDialog.arguments = bundle
            return yearMonthDatePickerDialog
        }
    }

    /**
     * These lazy lookups need the inflated view, so they must first be read no earlier than
     * onActivityCreated; an earlier read throws on view!!.
     */
    private val datePicker by lazy { view!!.findViewById<DatePicker>(R.id.datePickerStart) }
    private val tvCancel by lazy { view!!.findViewById<TextView>(R.id.tv_cancel) }

    private val tvConfirm by lazy { view!!.findViewById<TextView>(R.id.tv_confirm) }

    private var mCallback: OnDateSetListener? = null

    /**
     * Read once from the bundle filled by getInstance; a fragment built any other way throws on
     * arguments!!.
     */
    val year by lazy { arguments!!.getInt("year") }
    val monthOfYear by lazy { arguments!!.getInt("monthOfYear") }
    val dayOfMonth by lazy { arguments!!.getInt("dayOfMonth") }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_year_month_picker, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        datePicker.init(year, monthOfYear, dayOfMonth, this)
        hintDatePicker()
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvConfirm.setOnClickListener {
            // The day is still reported even though its column is hidden; unless changed, it is
            // the day passed to getInstance.
            mCallback?.onDateSet(datePicker, datePicker.year, datePicker.month, datePicker.dayOfMonth)
            dialog.dismiss()
        }
    }

    // Hides the day column so that only year and month can be picked.
    private fun hintDatePicker() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The framework's internal "day" id finds the column; 0 means no such id, and the
                // column stays visible.
                val dayId = Resources.getSystem().getIdentifier("day", "id", "android")
                if (dayId != 0) {
                    val dayPicker = datePicker.findViewById<View>(dayId) as View
                    if (dayPicker != null) {
                        dayPicker.visibility = View.GONE
                    }
                }
            } else {
                // Older platforms hold the day column in a private field, so it is found and
                // hidden by reflection.
                val datePickerDelegateFields = datePicker.javaClass.declaredFields
                for (field in datePickerDelegateFields) {
                    if (field.name == "mDaySpinner" || field.name == "mDayPicker") {
                        field.isAccessible = true
                        val dayPicker = field.get(datePicker) as View
                        dayPicker.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure only prints the trace, and the day column stays visible.
            e.printStackTrace()
        }

    }

    override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // Only changes from this layout's picker are handled; init moves it to the new date and
        // keeps this object as its listener.
        if (view!!.id == R.id.datePickerStart) {
            datePicker.init(year, monthOfYear, dayOfMonth, this)
        }
    }


}
