package com.pribenor.weshopandroid.product.dialog

import android.os.Bundle

/**
 * Asks before signing: the supplier whose product is signed and the agent signed under. Confirming
 * tells the [DialogCallback], which starts the sign flow and closes the dialog.
 */
class SignDialog : TextDialog() {
    private var callBack: DialogCallback? = null

    fun setDialogCallBack(dialogCallback: DialogCallback) {
        callBack = dialogCallback
    }

    override val title = "确认签约"
    override val content: String
        get() = "您将签约「${arguments!!.getString(SUPPLIER_NAME)}」的产品，" +
                "上级为${arguments!!.getString(AGENT_NICK_NAME)}，确认签约吗？"
    override val confirmText = "确认签约"

    override fun onConfirm() {
        callBack?.callback()
    }

    interface DialogCallback {
        fun callback()
    }

    companion object {
        private const val SUPPLIER_NAME = "supplierName"
        private const val AGENT_NICK_NAME = "agentNickName"

        fun getInstance(supplierName: String, agentNickName: String): SignDialog {
            return SignDialog().apply {
                arguments = Bundle().apply {
                    putString(SUPPLIER_NAME, supplierName)
                    putString(AGENT_NICK_NAME, agentNickName)
                }
            }
        }
    }
}
