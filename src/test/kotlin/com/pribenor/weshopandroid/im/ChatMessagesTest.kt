/*
 * Checks the chat's message classes against the Tencent IM SDK: which wrapper MessageFactory
 * returns for each element type, how a text with an emoticon survives a send and a read-back, and
 * how a revoked message shows. login signs the SDK in as a named user, and lastMessageWith reads
 * the newest locally stored message of a C2C conversation. Two-party tests send as one user, then
 * log in as the other and read the same conversation from the receiving side. row builds a fresh
 * ChatMessageHolder on a bare FrameLayout for showMessage to fill.
 */
package com.pribenor.weshopandroid.im

import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.im.adapter.BaseChatAdapter
import com.pribenor.weshopandroid.im.group.chat.ChatPresenter
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshopandroid.im.manager.IMHelper
import com.pribenor.weshopandroid.im.manager.MessageFactory
import com.pribenor.weshopandroid.im.model.GroupTipMessage
import com.pribenor.weshopandroid.im.model.ImageMessage
import com.pribenor.weshopandroid.im.model.InviteSignCustomMessage
import com.pribenor.weshopandroid.im.model.TextMessage
import com.pribenor.weshopandroid.im.model.VoiceMessage
import com.pribenor.weshoplib.Tool
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMGroupTipsElem
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMSoundElem
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chat's messages over the IM stand-in: their kinds, emoticons in text, revoking. */
@RunWith(RobolectricTestRunner::class)
class ChatMessagesTest {
    @get:Rule
    val settled = Settled()

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before every test so that Tool holds the application context.
        Tool.init(context)
    }

    private fun login(user: String) {
        // Any login error fails the test through the callback instead of being dropped.
        TIMManager.getInstance().login(user, "sig", object : TIMCallBack {
            override fun onSuccess() {}
            override fun onError(code: Int, desc: String?) = fail(desc)
        })
    }

    /** The signed-in user's newest message with peer. */
    private fun lastMessageWith(peer: String): TIMMessage {
        // The callback writes last, and it is read as soon as getLocalMessage returns, so this
        // works only if the callback runs before the call returns; otherwise last!! throws.
        var last: TIMMessage? = null
        // Asks for one message with a null last message, so the read starts from the newest one.
        TIMConversationExt(TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer))
            .getLocalMessage(1, null, object : TIMValueCallBack<List<TIMMessage>> {
                override fun onSuccess(msgs: List<TIMMessage>?) {
                    last = msgs!![0]
                }
                override fun onError(code: Int, desc: String?) = fail(desc)
            })
        return last!!
    }

    /**
     * A new holder and adapter on each call, so views filled by one showMessage never carry into
     * another.
     */
    private fun row() = ChatMessageHolder.create(FrameLayout(context), BaseChatAdapter())

    @Test
    fun eachElementTypeBecomesItsMessageClass() {
        // Each element is wrapped alone in a message: text and face elements both map to
        // TextMessage, and a custom element maps to the invitation-signing message.
        val kinds = listOf(
            TIMTextElem() to TextMessage::class.java, TIMFaceElem() to TextMessage::class.java,
            TIMSoundElem() to VoiceMessage::class.java, TIMImageElem() to ImageMessage::class.java,
            TIMGroupTipsElem() to GroupTipMessage::class.java, TIMCustomElem() to InviteSignCustomMessage::class.java
        )
        for ((elem, kind) in kinds) {
            val msg = TIMMessage()
            msg.addElement(elem)
            // javaClass is compared exactly, so a subclass would fail, and a null from getMessage
            // fails at !!.
            assertEquals(kind, MessageFactory.getMessage(msg)!!.javaClass)
        }
    }

    @Test
    fun aTextWithEmoticonsRoundTripsThroughIMHelper() {
        // what ChatInput's emoticon panel types: the emoticon's number under an image
        val face = SpannableString("12")
        // The image span covers both characters, 0 to 2, so the emoticon is the span's whole text.
        face.setSpan(ImageSpan(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        login("rt_alice")
        // Sent as the first user to the second; genTextMsg turns the spanned text, with its image
        // span, into the SDK message.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "rt_bob")
            .sendMessage(IMHelper.genTextMsg(SpannableStringBuilder("你好").append(face).append("再见")), object : TIMValueCallBack<TIMMessage> {
                override fun onSuccess(msg: TIMMessage?) {}
                override fun onError(code: Int, desc: String?) = fail(desc)
            })

        // Logging in as the receiver reads the same conversation from the other side, keyed by the
        // sender's name.
        login("rt_bob")
        val message = MessageFactory.getMessage(lastMessageWith("rt_alice"))!!
        // In the summary the emoticon becomes a placeholder word, while the shown text below keeps
        // its digits under an image.
        assertEquals("你好[表情]再见", message.getSummary())
        val row = row()
        message.showMessage(row, context)
        // showMessage puts the text view first in the left message panel; its text must still be
        // spanned.
        val shown = (row.rlLeftMessage.getChildAt(0) as TextView).text as Spanned
        assertEquals("你好12再见", shown.toString())
        val image = shown.getSpans(0, shown.length, ImageSpan::class.java).single()
        // The two characters before it put the span at 2 to 4, the same place it had in the sent
        // text.
        assertEquals(2, shown.getSpanStart(image))
        assertEquals(4, shown.getSpanEnd(image))
    }

    @Test
    fun aRevokedMessageShowsAsRevoked() {
        login("rv_alice")
        val presenter = ChatPresenter()
        // initData binds the presenter to the C2C conversation with the peer, which must happen
        // before any send.
        presenter.initData(TIMConversationType.C2C, "rv_bob")
        val msg = TIMMessage()
        msg.addElement(TIMTextElem().apply { text = "晚上好" })
        presenter.sendMessage(msg)
        // Revoked right after sending; the same TIMMessage object is then shown.
        presenter.revokeMessage(msg)

        val row = row()
        TextMessage(msg).showMessage(row, context)
        // A revoked message hides the right panel and shows a system line in its place.
        assertEquals(View.GONE, row.rlPanelRight.visibility)
        assertEquals("你撤回了一条消息", row.tvSystemMessage.text.toString())
        login("rv_bob")
        // the stand-in's profiles have no nickname
        assertEquals("''撤回了一条消息", MessageFactory.getMessage(lastMessageWith("rv_alice"))!!.getSummary())
    }
}
