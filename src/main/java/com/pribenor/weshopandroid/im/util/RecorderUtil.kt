package com.pribenor.weshopandroid.im.util

import android.media.MediaRecorder
import android.util.Log
import com.pribenor.weshoplib.Tool
import java.io.File

/**
 * Records the microphone with MediaRecorder (AAC) into a new file in the app's files dir. After
 * stopRecording, fileName is that file and timeInterval its length in whole seconds (0 when
 * nothing was recorded).
 */
class RecorderUtil {
    private var recorder: MediaRecorder? = null
    private var startTime = 0L

    var fileName: String = ""
        private set
    var timeInterval: Long = 0
        private set

    fun startRecording() {
        fileName = File(Tool.context.filesDir, "voice_${System.currentTimeMillis()}.m4a").absolutePath
        val mediaRecorder = MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setOutputFile(fileName)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (e: Exception) {
            // no microphone to be had: nothing is recorded, and stopRecording gives 0 s
            Log.e("RecorderUtil", "start failed", e)
            mediaRecorder.release()
            return
        }
        recorder = mediaRecorder
        startTime = System.currentTimeMillis()
    }

    fun stopRecording() {
        val mediaRecorder = recorder
        recorder = null
        timeInterval = 0
        if (mediaRecorder == null) return
        try {
            mediaRecorder.stop()
            timeInterval = (System.currentTimeMillis() - startTime) / 1000
        } catch (e: RuntimeException) {
            // stop() fails when no audio was taken yet (released at once)
            Log.e("RecorderUtil", "stop failed", e)
        }
        mediaRecorder.release()
    }
}
