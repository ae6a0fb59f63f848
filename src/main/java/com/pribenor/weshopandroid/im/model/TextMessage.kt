package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.GlideUtil
import com.tencent.imsdk.TIMElem
import com.tencent.imsdk.TIMElemType
import com.tencent.imsdk.TIMFaceElem
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem

import java.io.IOException

/**
 * Only text and face elements are summarised or drawn. Other element types are skipped.
 */
class TextMessage : Message {
    constructor(message: TIMMessage) {
        this.message = message
    }

    /**
     * A revoked message returns its revoke summary. Otherwise faces become "[表情]", so text "hi"
     * followed by one face gives "hi[表情]".
     */
    override fun getSummary(): String {
        val revokeSummary = getRevokeSummary()
        if (revokeSummary != null) {
            return revokeSummary
        }
        var summary = StringBuilder()
        // elementCount is a Long, so the index is narrowed for getElement.
        for (i in 0 until message.elementCount) {
            val element = message.getElement(i.toInt())
            when (element.type) {
                TIMElemType.Text -> {
                    val textElement = message.getElement(i.toInt()) as TIMTextElem
                    summary.append(textElement.text)
                }
                TIMElemType.Face -> {
                    summary.append("[表情]")
                }
                else -> {}
            }
        }
        return summary.toString()
    }

    /**
     * 消息界面显示
     */
    override fun showMessage(holder: ChatMessageHolder, context: Context) {
        // A revoked message has its view handled by checkRevoke, and nothing below runs.
        if (checkRevoke(holder)) {
            return
        }
        clearView(holder)
        val textView = TextView(context)
        val layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textView.gravity = Gravity.CENTER
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        textView.setTextColor(context.resources.getColor(if (isSelf()) R.color.color_white else R.color.color_gray_838383))
        val elementList = arrayListOf<TIMElem>()
        var containText = false
        for (i in 0 until message.elementCount) {
            val element = message.getElement(i.toInt())
            elementList.add(element)
            when (element.type) {
                TIMElemType.Text -> {
                    containText = true
                }
                else -> {}
            }
        }
        val string = getString(elementList, context)
        // Only messages with no text element at all get the leading space before their face
        // images.
        if (!containText) {
            string.insert(0, " ")
        }
        textView.text = string
        if (isSelf()) {
            val self = GlobalState.userInfo
            GlideUtil.loadAvatar(context, self?.avatar, holder.rightAvatar)
            holder.tvNameRight.text = self?.nickName
        } else {
            //设置对方的头像
            val selfAvatar = leftAvatar
            GlideUtil.loadAvatar(context, selfAvatar, holder.leftAvatar)
            val sender = message.senderProfile
            // The left name is set only when a sender profile exists. Otherwise the label keeps
            // its previous text.
            if (sender != null) {
                holder.tvNameLeft.text = sender?.nickName
            }
        }
        val container = getBubbleView(holder)
        container.addView(textView, layoutParams)
        showStatus(holder)
    }

    /**
     * Text elements are appended as they are. Each face appends its index digits and covers them
     * with an ImageSpan, so face 12 adds "12" with one image spanning two characters.
     */
    private fun getString(elems: ArrayList<TIMElem>, context: Context): SpannableStringBuilder {
        val stringBuilder = SpannableStringBuilder()
        for (elem in elems) {
            when (elem.type) {
                TIMElemType.Text -> {
                    val textElement = elem as TIMTextElem
                    stringBuilder.append(textElement.text)
                }
                TIMElemType.Face -> {
                    val faceElement = elem as TIMFaceElem
                    val index = stringBuilder.length
                    try {
                        // Faces load from assets at emoticon/<index>.png. An IOException, such as
                        // a missing asset, is caught, so that face is dropped and the rest still
                        // render.
                        val inputStream =
                            context.assets.open(String.format("emoticon/%d.png", faceElement.index))
                        if (inputStream != null) {
                            val bitmap = BitmapFactory.decodeStream(inputStream)
                            val matrix = Matrix()
                            val width = bitmap.width
                            val height = bitmap.height
                            // Scales 1.3x, so a 40x40 asset is drawn at 52x52.
                            matrix.postScale(1.3f, 1.3f)
                            val resize = Bitmap.createBitmap(
                                bitmap, 0, 0, width,
                                height, matrix, true
                            )
                            val span = ImageSpan(context, resize, ImageSpan.ALIGN_BASELINE)
                            stringBuilder.append(faceElement.index.toString())
                            // The span covers exactly the digits just appended: it ends at the
                            // start index plus the digit count.
                            stringBuilder.setSpan(
                                span,
                                index,
                                index + faceElement.index.toString().length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            inputStream.close()
                        }
                    } catch (e: IOException) {
                    }

                }
                else -> {

                }
            }
        }
        return stringBuilder
    }
}
