/*
 * Dialog that shows an agent's name, company, salesman count and brand. getInstance packs these
 * four values into arguments. onActivityCreated reads them back into the inflated views and wires
 * the confirm button to dismiss the dialog.
 */
package com.pribenor.weshopandroid.product.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.view.StyledTextView

class BigBossInfoDialog : DialogFragment() {

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The title bar must be removed before the content view is returned, or the window keeps
        // it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.product_dialog_big_boss_info2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires arguments, so the dialog must be built through getInstance. Any missing string
        // key shows as empty text, and a missing count reads as 0.
        arguments!!.run {
            val companyInfo = getString("companyInfo")
            val salesman = getInt("salesmanNum")
            val brandInfo = getString("brandInfo")
            val bigBossName = getString("agentName")
            view!!.findViewById<TextView>(R.id.tv_big_boss_name).setText(bigBossName)
            view!!.findViewById<TextView>(R.id.tv_company_info).setText(companyInfo)
            // A count of 12 is shown as "12人".
            view!!.findViewById<TextView>(R.id.tv_salesman_num).setText(salesman.toString() + "人")
            view!!.findViewById<TextView>(R.id.tv_brand_info).setText(brandInfo)
        }
        view!!.findViewById<StyledTextView>(R.id.stv_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }


    companion object {
        /**
         * The keys written here must match those read in onActivityCreated.
         */
        fun getInstance(
                companyInfo: String,
                salesmanNum: Int,
                brandInfo: String,
                agentName: String): BigBossInfoDialog {
            return BigBossInfoDialog().apply {
                arguments = Bundle().apply {
                    putString("companyInfo", companyInfo)
                    putInt("salesmanNum", salesmanNum)
                    putString("brandInfo", brandInfo)
                    putString("agentName", agentName)
                }
            }
        }
    }
}
