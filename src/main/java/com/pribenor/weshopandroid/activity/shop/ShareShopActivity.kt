/*
 * Builds a shop poster and shares it as an image through ShareUtil. On create, the shop's
 * mini-program code comes from a per-user cached PNG or a background download, and the cover
 * starts as a bundled image. A cover picked from the camera or gallery comes back through
 * onActivityResult with request code 101 and replaces it. Either share button draws a 750x1136
 * poster, writes it to a fixed PNG path and passes that path to shareWx. Camera access goes
 * through the permission dispatcher, so onRequestPermissionsResult must forward results to it.
 */
package com.pribenor.weshopandroid.activity.shop

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.View

import com.prirovia.common.http.IDownload
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_share_shop.*

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ShareShopActivity:BaseSupportActivity(){

    /**
     * Drawn into the poster's top band; set to the head_bg resource in onCreate and replaced by
     * each picked image.
     */
    private var coverBitmap: Bitmap? = null
    /**
     * Null until the cached file is decoded or the download finishes; generateShopPoster makes no
     * poster while it is null.
     */
    private var miniProgramBitmap: Bitmap? = null
    /**
     * Passed to generateShopPoster; shareWx turns TYPE_TIMELINE_SHARE into 1 and any other value
     * into 0 for ShareUtil.
     */
    val TYPE_WX_SHARE = 1
    val TYPE_TIMELINE_SHARE = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share_shop)

        SysStatusBarUtil.setDarkBar(this)

        toolbar.setBackListener(View.OnClickListener {
            finish()
        })

        toolbar.setTitleText("${GlobalState.userInfo?.nickName}的商铺")

        // The file name holds the user id, so each account caches its own code; the !! means
        // userInfo must already be set when this screen opens.
        val imgPath = Const.FilePath.IMAGE_PATH+"/shopMiniProgramCode${GlobalState.userInfo!!.id}.png"

        // Only a missing file starts a download; an existing file is reused as is.
        if (File(imgPath).exists()){
            miniProgramBitmap = BitmapFactory.decodeFile(imgPath)
            iv_mimi_progress_code.setImageBitmap(miniProgramBitmap)
        }else{
            reqMyShopMiniProgramCode()
        }



        coverBitmap = BitmapFactory.decodeResource(resources, R.mipmap.head_bg)

        // The sheet sends camera through the permission check and gallery straight to the picker;
        // both results return with request code 101.
        ll_cover.setOnClickListener {
            SelectImageBottomSheet(this,object :SelectImageBottomSheet.Callback{

                override fun openCamera() {
                    startCameraApp()
                }

                override fun selectGallery() {
                    startGalleryApp()
                }

            }).show()
        }

        iv_wx_share.setOnClickListener {
            generateShopPoster(TYPE_WX_SHARE)
        }

        iv_timeline_share.setOnClickListener {
            generateShopPoster(TYPE_TIMELINE_SHARE)
        }
    }

    /**
     * Creates the image directory if needed, then downloads the code into the same per-user path
     * on a background thread; if there was no cached file, sharing can only succeed after onFinish
     * has decoded it.
     */
    private fun reqMyShopMiniProgramCode(){

        val imgPath = Const.FilePath.IMAGE_PATH+"/shopMiniProgramCode${GlobalState.userInfo?.id}.png"
        val file = File(Const.FilePath.IMAGE_PATH)
        if (!file.exists()){
            file.mkdirs()
        }

        doAsync {
            CommonRepo.getShopMiniProgramCode(imgPath,1,object :IDownload{
                override fun onProgress(percent: Long, total: Long) {
                    LogUtil.e("percent:",percent.toString())
                }

                override fun onFinish() {

                    //刷新
                    LogUtil.e("miniProgress_load","onFinish")
                    // The view must be updated on the UI thread, so decoding and display are
                    // wrapped here.
                    uiThreadExt {
                        miniProgramBitmap = BitmapFactory.decodeFile(imgPath)
                        iv_mimi_progress_code.setImageBitmap(miniProgramBitmap)
                    }
                }

                override fun onError(e: Exception) {
                    LogUtil.e("miniProgress_load","onError")
                    toast("小程序生成失败")
                }

            })
        }
    }

    /**
     * Draws on a white RGB_565 canvas from top to bottom; with CENTER alignment, each drawText x
     * of width/2 = 375 is the middle of the string.
     */
    private fun generateShopPoster(shareType: Int){

        val mPaint = Paint()
        mPaint.isAntiAlias = true//设置画笔的锯齿效果
        mPaint.textSize = 34f
        mPaint.textAlign = Paint.Align.CENTER

        val mHintPaint = Paint()
        mHintPaint.isAntiAlias = true
        mHintPaint.textSize = 28f
        mHintPaint.color = ContextCompat.getColor(this,R.color.color_gray_999999)
        mHintPaint.textAlign = Paint.Align.CENTER

        val bmp:Bitmap
        bmp= Bitmap.createBitmap(750, 1136, Bitmap.Config.RGB_565)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)

        canvas.drawText("${GlobalState.userInfo?.nickName}的商铺",(bmp.width/2).toFloat(),66f,mPaint)


        coverBitmap?.run {
            // Scales the whole cover into a 750x412 box between y 88 and 500, so a 3:2 crop such
            // as 600x400 is stretched to fit.
            canvas.drawBitmap(this,Rect(0,0,width,height), Rect(0, 88, 750, 500),mPaint)
        }

        val adTitle = edit_ad_title.text.toString()
        // An empty title falls back to the default slogan; whitespace-only text is not empty and
        // is drawn as is.
        canvas.drawText(if (adTitle.isEmpty()) "欢迎光临我的“小黄鱼”商铺，优惠多多哦！" else adTitle ,(bmp.width/2).toFloat(),668f,mPaint)


        canvas.drawText("长按图片识别小程序码，立享优惠" ,(bmp.width/2).toFloat(),830f,mHintPaint)



        // Requires the code to be loaded, from the cached file or a finished download; while it is
        // null, a toast shows and no poster is made.
        val codeBitmap = miniProgramBitmap
        if (codeBitmap == null) {
            toast("小程序生成失败")
            return
        }
        codeBitmap.run {

            // Scales the code into a 200x200 square spanning x 276 to 476 and y 888 to 1088, below
            // the hint line at y 830.
            canvas.drawBitmap(this,Rect(0,0,width,height), Rect(276, 888,476, 1088),mPaint)

        }



        // A fixed name, so each share overwrites the previous poster.
        val filePath = Const.FilePath.IMAGE_PATH+"/shopPoster.png"
        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(filePath)
            // An exception from opening the stream, compressing or sharing ends in the catch with
            // a toast; the stream is closed in finally either way.
            bmp.compress(Bitmap.CompressFormat.PNG,100,fOut)
            //调起微信分享
            shareWx(filePath,shareType)
        }catch (e: Exception) {
            e.printStackTrace()
            toast("分享失败")
        }finally {
            fOut?.flush()
            fOut?.close()
        }
    }

    /**
     * Sends the saved image path on with 1 for the timeline type and 0 for every other type.
     */
    private fun shareWx(shareFilePath:String,shareType:Int){
        if (shareType == TYPE_TIMELINE_SHARE){
            ShareUtil.instance.shareWxImage(this,1,shareFilePath)
        }else{
            ShareUtil.instance.shareWxImage(this,0,shareFilePath)
        }
    }




    /**
     * Reached only through the dispatcher once camera permission is held; it uses the same 3:2
     * crop and request code 101 as the gallery, so onActivityResult handles both in the same way.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera(){
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(3, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(this,101)
    }


    /**
     * The dispatcher calls this when camera permission is denied and no rationale can be shown.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain(){
        showPermissionSettingDialog()
    }

    /**
     * Cannot be dismissed by tapping outside; the positive button opens this app's details page in
     * system settings.
     */
    private fun showPermissionSettingDialog(){

        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(this)
                .setPositiveButton("设置", DialogInterface.OnClickListener { _, _ ->
                    var intent =  Intent (Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.data = Uri .fromParts("package", packageName, null)
                    startActivityForResult(intent,1001)
                })
                .setNegativeButton("取消",DialogInterface.OnClickListener { dialog, which ->  })
                .setCancelable(false)
                .setMessage("请在“设置”-应用-" + appName +"-权限管理中开启权限,不开启存储权限或手机权限将会关闭" + appName + "，确定不开启吗？")
                .show()
    }


    /**
     * Single photo, no preview, same crop and request code as the camera; no permission check is
     * made on this path.
     */
    internal fun startGalleryApp(){
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(3, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(this,101)

    }



    internal fun startCameraApp(){
        showCameraWithPermissionCheck()
    }


    /**
     * Forwarding is required, since the two-argument extension is what acts on the camera request
     * code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or another request code leaves the current cover unchanged.
        if(resultCode == Activity.RESULT_OK && requestCode == 101){
            uploadCameraImage(data)
        }
    }

    /**
     * Both camera and gallery results carry the image path in the "CAMEAR_PATH" extra; the decoded
     * image becomes the cover, and the placeholder icon and text are hidden.
     */
    private fun uploadCameraImage(data: Intent?){
        val filePath = data?.getStringExtra("CAMEAR_PATH")

        LogUtil.e("filepath",filePath!!)

        coverBitmap = BitmapFactory.decodeFile(filePath)
        iv_cover.setImageBitmap(coverBitmap)
        iv_cover.visibility = View.VISIBLE
        tv_plus_desc.visibility = View.GONE
        iv_plus.visibility = View.GONE

    }
}
