package com.pribenor.weshopandroid

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * The text of the QR code this picture is, read as a pure code (upright, filling the picture but its quiet zone), as the
 * codes the screens show are. The app's QRCodeDecoder looks for a code anywhere in a photo, and misses ~2% of such
 * 240x240 codes (zxing 3.3.3's finder-pattern search), depending on the text, which holds a random uuid.
 */
fun Bitmap.qrText(): String {
    val pixels = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }
    val hints = mapOf(DecodeHintType.PURE_BARCODE to true, DecodeHintType.CHARACTER_SET to "UTF-8")
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(width, height, pixels))), hints).text
}
