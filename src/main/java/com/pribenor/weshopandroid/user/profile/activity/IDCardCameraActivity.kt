/*
 * Shows a full-screen camera preview with a framing overlay for photographing a card or document,
 * then crops the captured photo to that frame and returns the saved file's path to the caller.
 * onCreate sizes the preview to 16:9 from the window's shorter side and sizes the frame from the
 * same value, then wires tap-to-focus, close and shutter. The shutter path hides the controls,
 * disables the preview, and decodes and crops the JPEG on a worker thread, using the frame's
 * position as fractions of the preview size. The path comes back as the "result" extra with
 * RESULT_OK.
 */
package com.pribenor.weshopandroid.user.profile.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.view.CustomCameraPreview
import com.pribenor.weshoplib.util.FileUtil
import com.pribenor.weshoplib.util.LogUtil

class IDCardCameraActivity : AppCompatActivity() {

    /**
     * Values of the "IDType" extra; only the first three change the hint text, while 4 and 5 keep
     * the layout's default title.
     */
    companion object {
        const val TYPE_ID_CARD_FRONT = 1
        const val TYPE_ID_CARD_BACK = 2
        const val TYPE_BANK_CARD_FRONT = 3
        const val TYPE_BUSINESS_LICENSE = 4 //营业执照
        const val TYPE_OPENING_PERMIT = 5 //开户许可证
    }

    /** 证件种类 */
    val type:Int by lazy { intent.getIntExtra("IDType", TYPE_ID_CARD_FRONT) }

    val customCameraPreview: CustomCameraPreview by lazy { findViewById(R.id.camera_surface) as CustomCameraPreview }
    val containerView: LinearLayout by lazy { findViewById(R.id.camera_crop_container) as LinearLayout }
    val cropView: ImageView by lazy { findViewById(R.id.camera_crop) as ImageView }
    val optionView: View by lazy { findViewById(R.id.camera_option) }
    val ivCloseCamera: ImageView by lazy { findViewById(R.id.camera_close) as ImageView }
    val ivTakeCamera: ImageView by lazy { findViewById(R.id.camera_take) as ImageView }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_profile_activity_idcard_camera)
        SysStatusBarUtil.hideSystemUI(this)
        val minWidth = Math.min(SizeUtil.getWindowWidth(this), SizeUtil.getWindowHeight(this))
        // The preview is minWidth tall and 16:9 wide, so with minWidth 1080 it becomes 1920x1080,
        // centered in the parent.
        customCameraPreview.layoutParams = RelativeLayout.LayoutParams((minWidth / 9f * 16f).toInt(), minWidth).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
        // The frame height is 0.75 of minWidth and its width scales that by 75/47; for minWidth
        // 1080 the frame is 810 tall and 1292 wide.
        val cropWidth = (minWidth * 0.75 * 75.0 / 47.0).toInt()
        // The container spans the full height at frame width; its left and right edges later give
        // the horizontal crop bounds.
        containerView.layoutParams = LinearLayout.LayoutParams(cropWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        cropView.layoutParams = LinearLayout.LayoutParams(cropWidth, (minWidth * 0.75).toInt())
        when(type) {
            TYPE_ID_CARD_FRONT -> {
                val tvHint = findViewById(R.id.tv_title) as TextView
                tvHint.text = "请将身份证人像面置于框内"
            }
            TYPE_ID_CARD_BACK -> {
                val tvHint = findViewById(R.id.tv_title) as TextView
                tvHint.text = "请将身份证国徽面置于框内"
            }
            TYPE_BANK_CARD_FRONT -> {
                val tvHint = findViewById(R.id.tv_title) as TextView
                tvHint.text = "请将银行卡正面置于框内"
            }
            else -> {
            }
        }
        customCameraPreview.setOnClickListener {
            customCameraPreview.focus()
        }
        ivCloseCamera.setOnClickListener {
            finish()
        }
        ivTakeCamera.setOnClickListener {
            takePhoto()
        }
    }

    private fun takePhoto() {
        // Controls are hidden and the preview disabled while the capture is processed.
        optionView.visibility = View.GONE
        customCameraPreview.isEnabled = false
        customCameraPreview.takePhoto(Camera.PictureCallback { data, camera ->
            Thread(Runnable {
                // If the callback delivers no data, nothing is decoded or saved and the activity
                // stays open.
                var bitmap: Bitmap? = null
                data?.let {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                    camera.stopPreview()
                }
                bitmap?.let {
                    //需要对bitmap进行剪切操作
                    val left = (containerView.left.toFloat() - customCameraPreview.left) / customCameraPreview.width
                    val top = cropView.top.toFloat() / customCameraPreview.height
                    val right = (containerView.right.toFloat() - customCameraPreview.left) / customCameraPreview.width
                    val bottom = cropView.bottom.toFloat() / customCameraPreview.height

                    LogUtil.e("bitmap大小","left:" + left + ",top:" + top + ",right:" + right + ",bottom:"+bottom)

                    val bm = Bitmap.createBitmap(it, (it.width * left).toInt(), (it.height * top).toInt(), ((right - left) * it.width).toInt(), ((bottom - top) * it.height).toInt())
                    val file = FileUtil.saveBitmap(bm)
                    // Both bitmaps are recycled once the crop has been written to a file.
                    if (!it.isRecycled) it.recycle()
                    if (!bm.isRecycled) bm.recycle()
                    LogUtil.e("path路径", file!!.absolutePath)
                    intent.putExtra("result", file.absolutePath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }

            }).start()
        })
    }
}
