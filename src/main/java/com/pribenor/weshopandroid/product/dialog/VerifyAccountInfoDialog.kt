package com.pribenor.weshopandroid.product.dialog

/**
 * Tells a user whose account is not verified that signing needs it; "去认证" tells the
 * [DialogCallback], which closes the dialog and opens the verification (or phone binding).
 */
class VerifyAccountInfoDialog : TextDialog() {
    private var callBack: DialogCallback? = null

    fun setDialogCallBack(dialogCallback: DialogCallback) {
        callBack = dialogCallback
    }

    override val title = "账户认证"
    override val content = "签约产品前，请先完成账户认证"
    override val confirmText = "去认证"

    override fun onConfirm() {
        callBack?.callback()
    }

    interface DialogCallback {
        fun callback()
    }
}
