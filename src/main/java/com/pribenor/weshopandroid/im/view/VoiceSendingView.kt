package com.pribenor.weshopandroid.im.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshopandroid.im.R

/**
 * The indicator over the chat while a voice message is recorded: a moving microphone level while
 * recording, a cancel sign once the finger has slid up far enough to cancel.
 */
class VoiceSendingView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val ivState: ImageView
    private val tvHint: TextView

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.im_view_voice_sending, this)
        ivState = findViewById(R.id.iv_voice_state)
        tvHint = findViewById(R.id.tv_voice_hint)
    }

    fun showRecording() {
        ivState.setImageResource(R.drawable.im_voice_recording)
        (ivState.drawable as AnimationDrawable).start()
        tvHint.text = "手指上滑，取消发送"
        tvHint.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * The finger is back below the cancel line: recording goes on.
     */
    fun scrollUpToCancel() {
        if (ivState.drawable !is AnimationDrawable) {
            showRecording()
        }
    }

    /**
     * The finger is above the cancel line: letting go now cancels.
     */
    fun loosenToCancel() {
        stopAnimation()
        ivState.setImageResource(R.drawable.im_ic_recording_cancel)
        tvHint.text = "松开手指，取消发送"
        tvHint.setBackgroundColor(Color.parseColor("#FF2439"))
    }

    fun release() {
        stopAnimation()
    }

    private fun stopAnimation() {
        (ivState.drawable as? AnimationDrawable)?.stop()
    }
}
