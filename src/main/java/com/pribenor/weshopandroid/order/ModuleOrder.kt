/*
 * Answers module calls addressed to "module_order" by switching on call.content. Only
 * "open_confirm_order_fragment" is recognised: it starts MyOrderActivity with a loadFragmentType
 * extra. Any other content returns a failure result.
 */
package com.pribenor.weshopandroid.order

import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.quarafen.android.modularization.IModule
import com.quarafen.android.modularization.ModuleCall
import com.quarafen.android.modularization.ModuleCallResult

class ModuleOrder : IModule {

    override fun onCall(call: ModuleCall): ModuleCallResult {
        return when (call.content) {
            "open_confirm_order_fragment" -> openConfirmOrderFragment(call)
            else -> ModuleCallResult.fail()
        }
    }

    private fun openConfirmOrderFragment(call: ModuleCall): ModuleCallResult {
        val intent = call.toIntent()
        intent.setClass(call.context, MyOrderActivity::class.java)
        intent.putExtra("loadFragmentType", MyOrderActivity.TYPE_LOAD_CONFIRM_ORDER_FRAGMENT)
        call.context.startActivity(intent)
        // Success is reported as soon as the activity is launched, and no result from it is
        // awaited.
        return ModuleCallResult.success()
    }

    override val name: String = "module_order"
}
