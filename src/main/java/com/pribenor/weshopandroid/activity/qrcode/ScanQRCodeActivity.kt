/*
 * Reads QR codes from the camera or from a gallery image and takes an invite code from the decoded
 * text. It then asks the server for the matching recommendation and opens the product page with
 * the referring superior's details. Camera hits arrive through the QRCodeView.Delegate callback
 * onScanQRCodeSuccess. Gallery picks arrive through onActivityResult and are decoded in the
 * background. Both paths end in reqRecommendInfo. The isRequesting flag, shared by these paths,
 * blocks camera hits while a request runs and after navigating away, and onStart clears it.
 */
package com.pribenor.weshopandroid.activity.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Vibrator
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.utils.PhotoUtil
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.RecommondBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import org.jetbrains.anko.doAsync

class ScanQRCodeActivity : BaseSupportActivity(), QRCodeView.Delegate {

    /**
     * Resolved lazily on first access. That happens in onCreate after setContentView, so the view
     * already exists.
     */
    val mQRCodeView: ZXingView by lazy {
        findViewById<View>(R.id.zxingView) as ZXingView
    }

    /**
     * True while a recommendation request is running, and left true after the product page is
     * launched. Only onStart and a finished request set it back to false.
     */
    private var isRequesting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_qrcode)
        mQRCodeView.setDelegate(this)
        findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener { finish() })
        findViewById<CustomToolBar>(R.id.toolbar).setRightText("相册")
        findViewById<CustomToolBar>(R.id.toolbar).setRightOptionListener(View.OnClickListener {
            PhotoUtil.openLocalImage(this@ScanQRCodeActivity)
        })
        findViewById<Button>(R.id.btn_open_light).setOnClickListener(View.OnClickListener {
            mQRCodeView.openFlashlight()
        })
        findViewById<Button>(R.id.btn_close_light).setOnClickListener(View.OnClickListener {
            mQRCodeView.closeFlashlight()
        })
    }

    override fun onStart() {
        super.onStart()
        // Clears the flag left by an earlier navigation, so scanning works again after returning
        // from the product page.
        isRequesting = false
        mQRCodeView.startCamera()
        mQRCodeView.showScanRect()
        // Spotting for codes begins after a 500 ms delay.
        mQRCodeView.startSpotDelay(500)
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (!isRequesting) {
            vibrate()
            reqRecommendInfo(result)
        }
        // Re-arms spotting after each hit so scanning continues; hits while a request is running
        // are ignored.
        mQRCodeView.startSpotDelay(500)
    }

    /**
     * Text without "inviteCode=" only shows a toast and sends no request. For example,
     * "a=1&inviteCode=AB12" yields the code "AB12".
     */
    fun reqRecommendInfo(result: String?) {
        if (result.isNullOrEmpty() || !result.contains("inviteCode=")) {
            Toast.makeText(this@ScanQRCodeActivity, "无法识别二维码", Toast.LENGTH_SHORT).show()
        } else {
            // everything after "inviteCode=" (11 chars) is taken as the code
            val inviteCode = result.substring(result.indexOf("inviteCode=")+11,result.length)
            LogUtil.e("inviteCode",inviteCode)
            // Set before the async call so that camera hits arriving in the meantime are skipped.
            isRequesting = true
            showLoading()
            doAsync {
                // Runs off the main thread. This local result shadows the scanned-text parameter.
                val result = CommonRepo.getProductRecommendInfo(inviteCode)
                // Back on the UI thread, the loading dialog is dismissed and the flag is cleared
                // before either branch runs.
                uiThreadExt {
                    dismissLoading()
                    isRequesting = false
                    result.success {
                        // The success data is a JSON string, parsed into RecommondBean by a Gson
                        // instance that has NullStringToEmptyAdapterFactory registered.
                        val gson =
                            GsonBuilder().registerTypeAdapterFactory(
                                NullStringToEmptyAdapterFactory()
                            ).create()
                        val recommondBean = gson.fromJson(
                            this.data,
                            RecommondBean::class.java
                        )
                        // A transport success is not enough on its own. Only a body code of 200
                        // leads to navigation; any other code shows the message that ErrorCodeUtil
                        // derives from the bean.
                        if (recommondBean.code == 200) {
                            val intent = Intent(
                                this@ScanQRCodeActivity,
                                ProductDetailActivity::class.java
                            )
                            val bundle = Bundle()
                            // Passes the product id plus the recommending superior's id and name.
                            // isWithAgentId marks that the agent fields are filled.
                            bundle.putInt("productId", recommondBean.data.productId)
                            bundle.putBoolean("isWithAgentId", true)
                            bundle.putInt("agentId", recommondBean.data.superiorId)
                            bundle.putString("agentName", recommondBean.data.superiorName)
                            intent.putExtras(bundle)
                            // Set again before leaving, so hits that still arrive before onStop
                            // are ignored until onStart runs.
                            isRequesting = true
                            startActivity(intent)
                        } else
                            Toast.makeText(
                                this@ScanQRCodeActivity,
                                ErrorCodeUtil.getErrorMessage(recommondBean),
                                Toast.LENGTH_SHORT
                            ).show()
                    }
                    result.err {
                        // A failed request is wrapped with its response code and data, with null
                        // data turned into an empty string, for the error-message lookup.
                        val errorVo =
                            ErrorVo(this.responseCode, this.data ?: "")
                        Toast.makeText(
                            this@ScanQRCodeActivity,
                            ErrorCodeUtil.getNewWorkErrorMessage(errorVo),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }

        }

    }

    override fun onScanQRCodeOpenCameraError() {
        Log.e("===", "打开相机出错")
    }

    override fun onStop() {
        // Pairs with startCamera in onStart, so the camera runs only while the activity is
        // started.
        mQRCodeView.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        mQRCodeView.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is checked, so any OK result is treated as the image picked through
        // PhotoUtil.openLocalImage.
        if (resultCode == Activity.RESULT_OK) {
            val contentResolver = contentResolver
            val imgUri = data!!.data
            val bitmap: Bitmap
            // The bitmap is loaded on the calling thread; only decoding moves to the background.
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, imgUri)
            showLoading()
            doAsync {
                // A null result ends in a toast. Otherwise the decoded text takes the same path as
                // a camera hit.
                val result = QRCodeDecoder.syncDecodeQRCode(bitmap)
                uiThreadExt {
                    if (result == null) {
                        dismissLoading()
                        Toast.makeText(this@ScanQRCodeActivity, "未发现二维码", Toast.LENGTH_SHORT)
                            .show()
                    } else {
                        dismissLoading()
                        reqRecommendInfo(result)
                    }
                }
            }

        }
    }

    /**
     * A 200 ms buzz confirms an accepted camera hit.
     */
    private fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }
}
