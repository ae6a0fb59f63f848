/*
 * Maps a received SDK message to the app's message model, choosing the class by the type of its
 * first element only. Text and Face both yield TextMessage. Sound, Image and GroupTips map to
 * their own classes, and any Custom element is treated as InviteSignCustomMessage. Other types
 * return null, so callers must handle null.
 */
package com.pribenor.weshopandroid.im.manager

import com.pribenor.weshopandroid.im.model.GroupTipMessage
import com.pribenor.weshopandroid.im.model.ImageMessage
import com.pribenor.weshopandroid.im.model.InviteSignCustomMessage
import com.pribenor.weshopandroid.im.model.Message
import com.pribenor.weshopandroid.im.model.TextMessage
import com.pribenor.weshopandroid.im.model.VoiceMessage
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMMessage

object MessageFactory {

    fun getMessage(message: TIMMessage): Message? {
        // Only the first element decides; for example, a message of text followed by a face starts
        // with Text and becomes a TextMessage.
        val elemType = message.getElement(0).type
        when(elemType){
            TIMElemType.Text ->{
                return TextMessage(message)
            }
            TIMElemType.Face ->{
                return TextMessage(message)
            }
            TIMElemType.Sound ->{
                return VoiceMessage(message)
            }
            TIMElemType.Image ->{
                return ImageMessage(message)
            }
            TIMElemType.GroupTips -> return GroupTipMessage(message)
            TIMElemType.Custom -> {
                return InviteSignCustomMessage(message)
            }
            else ->{

            }
        }

        return null
    }
}
