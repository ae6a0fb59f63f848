package com.pribenor.weshopandroid.user.profile.view

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.pribenor.weshoplib.util.LogUtil
import java.io.IOException

/**
 * The back camera's preview, open while the surface exists. Preview and picture take the supported
 * size closest to the view's shape, so a picture can be cropped where the preview shows the frame.
 */
class CustomCameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    SurfaceView(context, attrs, defStyleAttr), SurfaceHolder.Callback {

    private var camera: Camera? = null

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera = try {
            Camera.open()?.also { camera = it }?.apply { setPreviewDisplay(holder) }
        } catch (e: IOException) {
            LogUtil.e("CustomCameraPreview", "preview: $e")
            camera?.release()
            null
        } catch (e: RuntimeException) {
            // in use by another app, or no camera permission
            LogUtil.e("CustomCameraPreview", "open: $e")
            camera?.release()
            null
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        val camera = camera ?: return
        camera.stopPreview()
        val parameters = camera.parameters
        closest(parameters.supportedPreviewSizes, width, height)?.let { parameters.setPreviewSize(it.width, it.height) }
        closest(parameters.supportedPictureSizes, width, height)?.let { parameters.setPictureSize(it.width, it.height) }
        camera.parameters = parameters
        camera.startPreview()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    /** Focuses on what the preview shows now. */
    fun focus() {
        try {
            camera?.autoFocus(null)
        } catch (e: RuntimeException) {
            // the preview is not running
            LogUtil.e("CustomCameraPreview", "focus: $e")
        }
    }

    /** Takes a picture; [callback] gets it as JPEG data. */
    fun takePhoto(callback: Camera.PictureCallback) {
        camera?.takePicture(null, null, callback)
    }

    /** Of [sizes], the one whose shape is nearest [width] x [height], the largest of those. */
    private fun closest(sizes: List<Camera.Size>?, width: Int, height: Int): Camera.Size? {
        if (sizes.isNullOrEmpty() || width == 0 || height == 0) return null
        val ratio = width.toDouble() / height
        return sizes.minWith(compareBy<Camera.Size> { Math.abs(it.width.toDouble() / it.height - ratio) }
            .thenByDescending { it.width * it.height })
    }
}
