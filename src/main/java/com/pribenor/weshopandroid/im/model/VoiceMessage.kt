package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.FileUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.MediaUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMSoundElem

import java.io.FileInputStream

/**
 * Display and playback both read element 0 and cast it to TIMSoundElem.
 */
class VoiceMessage : Message {
    val TAG = VoiceMessage::class.java.simpleName

    constructor()

    /**
     * Builds an outgoing voice message from a recorded file. The duration is shown in the bubble
     * as, for example, 5''.
     */
    constructor(duration: Long, filePath: String) {
        message = TIMMessage()
        val elem = TIMSoundElem()
        elem.path = filePath
        elem.duration = duration
        message.addElement(elem)
    }

    constructor(message: TIMMessage) {
        this.message = message
    }

    override fun getSummary(): String {
        val revokeSummary = getRevokeSummary()
        if (revokeSummary != null) {
            return revokeSummary
        }
        return "[语音]"
    }

    override fun showMessage(holder: ChatMessageHolder, context: Context) {
        if (checkRevoke(holder)) {
            return
        }
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        val imageView = ImageView(context)
        imageView.setBackgroundResource(if (isSelf()) R.drawable.im_right_voice else R.drawable.im_left_voice)
        // Expects the voice backgrounds to be AnimationDrawables. The same instance is started and
        // stopped on playback.
        val drawable = imageView.background as AnimationDrawable
        val textView = TextView(context)
        textView.setTextColor(
            context.resources.getColor(if (isSelf()) R.color.color_white else R.color.color_theme)
        )
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        val element = message.getElement(0) as TIMSoundElem
        val duration = element.duration
        Log.e("===", "videoDuration:" + duration)
        textView.text = duration.toString() + "''"
        // The icon is 14dp wide and 18dp tall, converted to pixels for the screen density.
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            18f,
            context.resources.displayMetrics
        ).toInt()
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            14f,
            context.resources.displayMetrics
        ).toInt()
        val textParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val layoutParams = LinearLayout.LayoutParams(
            width,
            height
        )
        // Own messages show the label and then the icon; others show the icon and then the label.
        // The margin before the second view is 20dp plus 6px per duration unit, so a duration of 5
        // adds 30px and widens the bubble.
        if (isSelf()) {
            layout.addView(textView)
            layoutParams.setMargins(
                SizeUtil.dip2px(context, 20f) + (duration * 6).toInt(),
                0,
                0,
                0
            )
            imageView.layoutParams = layoutParams
            layout.addView(imageView)
            val self = GlobalState.userInfo
            holder.tvNameRight.text = self?.nickName
            GlideUtil.loadAvatar(context, GlobalState.userInfo?.avatar, holder.rightAvatar)
        } else {
            val avatar = leftAvatar
            GlideUtil.loadAvatar(context, avatar, holder.leftAvatar)
            val sender = message.senderProfile
            imageView.layoutParams = layoutParams
            layout.addView(imageView)
            textParams.setMargins(
                SizeUtil.dip2px(context, 20f) + (duration * 6).toInt(),
                0,
                0,
                0
            )
            textView.layoutParams = textParams
            layout.addView(textView)
            holder.tvNameLeft.text = sender?.nickName
        }
        clearView(holder)
        getBubbleView(holder).addView(layout)
        // Tapping the bubble toggles playback.
        getBubbleView(holder).setOnClickListener {
            playAudio(drawable)
        }
        showStatus(holder)
    }

    /**
     * 播放音频
     */
    private fun playAudio(drawable: AnimationDrawable) {
        val element = message.getElement(0) as TIMSoundElem
        val tempFile = FileUtil.getTempFile(FileUtil.FileType.AUDIO)
        if (MediaUtil.isPlaying()) {
            MediaUtil.stop()
            drawable.stop()
            drawable.selectDrawable(0)
            Log.e(TAG, "voice stop play")
        } else {
            // The sound is fetched again on every play. On a fetch error nothing plays and the
            // icon stays idle.
            element.getSoundToFile(tempFile!!.absolutePath, object : TIMCallBack {
                override fun onSuccess() {
                    var fis: FileInputStream? = null
                    try {
                        fis = FileInputStream(tempFile)
                        MediaUtil.play(fis)
                        drawable.start()
                        Log.e(TAG, "voice start play")
                        // Registered after playback starts. When playback stops, it returns the
                        // icon to its first frame.
                        MediaUtil.setEventListener(object : MediaUtil.EventListener {
                            override fun onStop() {
                                drawable.stop()
                                drawable.selectDrawable(0)
                            }
                        })
                    } catch (e: Exception) {
                        Log.e(TAG, "voice play failed", e)
                        runCatching { fis?.close() }
                    }
                }

                override fun onError(code: Int, desc: String) {
                }
            })
        }
    }
}
