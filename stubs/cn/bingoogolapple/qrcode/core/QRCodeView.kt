// Stand-in for bga-qrcode's QRCodeView (cn.bingoogolapple.qrcode.core), the camera view that scans QR
// codes. The camera is a device that is not rebuilt: starting it tells the delegate that it can't
// open, and the view shows only its scan frame.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

abstract class QRCodeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** Hears what the scan found, or that the camera can't open. */
    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)

        fun onScanQRCodeOpenCameraError()
    }

    private var mDelegate: Delegate? = null
    private var scanRectShown = false
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 4f
        color = Color.WHITE
    }

    fun setDelegate(delegate: Delegate?) {
        mDelegate = delegate
    }

    fun startCamera() {
        mDelegate?.onScanQRCodeOpenCameraError()
    }

    /** Shows the square frame that the code is to be held in. */
    fun showScanRect() {
        scanRectShown = true
        invalidate()
    }

    // With no camera open there is nothing to stop, scan or light.
    fun stopCamera() {
    }

    fun startSpotDelay(delay: Int) {
    }

    fun openFlashlight() {
    }

    fun closeFlashlight() {
    }

    fun onDestroy() {
        mDelegate = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (scanRectShown) {
            val side = minOf(width, height) * 2 / 3f
            val left = (width - side) / 2
            val top = (height - side) / 2
            canvas.drawRect(left, top, left + side, top + side, framePaint)
        }
    }
}
