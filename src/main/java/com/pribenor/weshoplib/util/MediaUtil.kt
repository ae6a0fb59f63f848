package com.pribenor.weshoplib.util

import android.media.MediaPlayer
import java.io.FileInputStream

/**
 * Plays one sound at a time (a voice message); the [EventListener] hears when it stops, at its end
 * or by [stop].
 */
object MediaUtil {

    interface EventListener {
        fun onStop()
    }

    private val player = MediaPlayer()
    private var eventListener: EventListener? = null

    init {
        player.setOnCompletionListener { eventListener?.onStop() }
    }

    /** Plays the sound in [inputStream] from its start, in place of the one playing. */
    fun play(inputStream: FileInputStream) {
        player.reset()
        player.setDataSource(inputStream.fd)
        player.prepare()
        player.start()
    }

    fun stop() {
        if (player.isPlaying) {
            player.stop()
            eventListener?.onStop()
        }
    }

    fun isPlaying() = player.isPlaying

    fun setEventListener(listener: EventListener) {
        eventListener = listener
    }
}
