// Stand-in for bga-qrcode's QRCodeDecoder (cn.bingoogolapple.qrcode.zxing): reads a QR code in a
// picture with zxing core.
package cn.bingoogolapple.qrcode.zxing

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.ReaderException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

object QRCodeDecoder {

    /** The text of the QR code in [bitmap], or null when it holds none that reads. */
    @JvmStatic
    fun syncDecodeQRCode(bitmap: Bitmap): String? {
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels)))
        val hints = mapOf(DecodeHintType.TRY_HARDER to true, DecodeHintType.CHARACTER_SET to "UTF-8")
        return try {
            QRCodeReader().decode(image, hints).text
        } catch (e: ReaderException) {
            null
        }
    }
}
