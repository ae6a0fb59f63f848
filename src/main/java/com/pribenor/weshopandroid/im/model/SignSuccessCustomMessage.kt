package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.util.Log

import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage

/**
 * 签约成功的消息
 */
class SignSuccessCustomMessage : Message {

    constructor()

    constructor(productName: String) {
        message = TIMMessage()
        val elem = TIMCustomElem()
        // The product name travels as the custom element's raw bytes in the platform default
        // charset. The desc text is fixed.
        val data = productName.toByteArray()
        elem.data = data
        elem.desc = "签约成功"
        // A non-zero result is only logged, and construction carries on.
        if (message.addElement(elem) != 0) {
            Log.d("TIM", "addElement failed")
        }
    }

    override fun getSummary(): String = "[签约成功]"

    override fun showMessage(holder: ChatMessageHolder, context: Context) {
    }

}
