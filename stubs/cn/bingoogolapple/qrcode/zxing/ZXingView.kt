// Stand-in for bga-qrcode's ZXingView (cn.bingoogolapple.qrcode.zxing), the QR camera view of a
// layout; see QRCodeView: the camera is not rebuilt.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : QRCodeView(context, attrs)
