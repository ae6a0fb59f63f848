package com.pribenor.weshopandroid.product.dialog

/**
 * Explains the list of agents to sign under; "我知道了" closes it.
 */
class SignDescriptionDialog : TextDialog() {
    override val title = "签约说明"
    override val content = "签约产品需选择一位上级代理商。签约后即可销售该产品并获得佣金，" +
            "上级将为您提供货源与培训；可先点击“咨询”与代理商沟通。"
    override val confirmText = "我知道了"
    override val cancelText: String? = null

    override fun onConfirm() {
        dismissAllowingStateLoss()
    }
}
