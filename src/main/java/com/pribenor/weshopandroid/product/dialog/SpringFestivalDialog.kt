package com.pribenor.weshopandroid.product.dialog

/**
 * The notice shown before buying during the Spring Festival: orders ship after the holiday.
 * "继续购买" tells the [Callback]; the caller closes the dialog.
 */
class SpringFestivalDialog : TextDialog() {
    private var callback: Callback? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override val title = "春节发货通知"
    override val content = "春节期间（1月25日至2月15日）物流暂停，期间的订单将于节后依次发货。"
    override val confirmText = "继续购买"

    override fun onConfirm() {
        callback?.confirm()
    }

    interface Callback {
        fun confirm()
    }
}
