/*
 * Defines the MVP contract for the group chat screen. View lists what the screen must offer:
 * showing, updating and revoking messages, voice, photo and text input actions, and the dialogs
 * for signing a product. Presenter adds nothing to BaseMvpPresenter beyond binding it to this
 * View.
 */
package com.pribenor.weshopandroid.im.group.chat

import com.pribenor.weshoplib.mvp.BaseMvpPresenter
import com.pribenor.weshoplib.mvp.BaseMvpView
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.ext.message.TIMMessageLocator
import org.json.JSONException

object ChatContract {
    interface View : BaseMvpView {
        fun showMessages(list: List<TIMMessage>)
        /**
         * ChatPresenter passes the SDK's error code and description along with the exact message
         * whose send failed.
         */
        fun sendMessageFail(code: Int, desc: String?, msg: TIMMessage)
        /**
         * ChatPresenter passes null after a send or a revoke succeeds, so null means refresh
         * without a new message to add.
         */
        fun updateView(msg: TIMMessage?)
        fun showRevokeMessage(timMessageLocator: TIMMessageLocator)

        fun startSendVoice()
        fun reqRecordAudioPermission()
        fun scrollUpToCancel(isCanCancel: Boolean)
        fun endSendVoice()
        fun cancelSendVoice()
        fun takePhoto()
        fun sendText()
        fun sendImage()
        fun hideSoftKeyboard()

        fun showProductListDialog()
        fun showVerifyAccountInfoDialog()
        /**
         * ChatPresenter calls this only after signContract returns code 200, and passes the
         * product name from the invite.
         */
        @Throws(JSONException::class)
        fun sendSignSuccessInfo(productName:String)
    }

    interface Presenter : BaseMvpPresenter<View> {
    }
}
