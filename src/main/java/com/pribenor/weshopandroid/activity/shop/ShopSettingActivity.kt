/*
 * Lets the user set the shop's mini program cover image and announcement. On creation it loads the
 * saved values in the background. If an image is stored, it shows that image and the notice. The
 * camera or gallery picker returns a 5:2 cropped image to onActivityResult under request code 101.
 * That image is compressed and uploaded, and the returned address is kept in miniProgramImgUrl.
 * Saving sends that address with the announcement text. Camera access goes through the permission
 * check generated from the annotations.
 */
package com.pribenor.weshopandroid.activity.shop

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MiniProgramBean
import com.pribenor.weshoplib.repository.ShopRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.quarafen.android.modularization.call

import kotlinx.android.synthetic.main.activity_shop_setting.*

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * 店铺设置
 */
@RuntimePermissions
class ShopSettingActivity : BaseSupportActivity() {

    /**
     * Address of the cover image, filled either by the initial load or by a finished upload. While
     * it is empty, saveMiniProgramInfo refuses to save.
     */
    var miniProgramImgUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_setting)

        toolbar.setBackListener(View.OnClickListener {
            finish()
        })
        ll_add_image.setOnClickListener {
            SelectImageBottomSheet(this, object : SelectImageBottomSheet.Callback {
                override fun openCamera() {
                    // showCameraWithPermissionCheck is generated from the @NeedsPermission
                    // annotation on showCamera. It asks for CAMERA first and calls showCamera only
                    // once the permission is granted.
                    this@ShopSettingActivity.showCameraWithPermissionCheck()
                }

                override fun selectGallery() {
                    startGalleryApp()
                }
            }).show()
        }

        // Runs after setContentView, so the views that its callback fills already exist.
        reqMyMiniProgramInfo()


        tv_save.setOnClickListener {
            saveMiniProgramInfo()
        }
    }

    //保存小程序信息
    private fun saveMiniProgramInfo() {
        if (miniProgramImgUrl.length == 0) {
            toast("请给店铺选一张图片吧")
            return
        }

        showLoading()

        // The repository call runs on a background thread. uiThreadExt moves back to the UI thread
        // before the loading dialog and toasts are touched.
        doAsync {
            var response = ShopRepo.saveMiniProgram(edit_shop_announcement
                    .text.toString(), miniProgramImgUrl)
            uiThreadExt {
                dismissLoading()
                // The body is first read as BaseVo only to check its code. Code 200 means saved.
                // Code 4000 logs out both the im and login modules through call. Any other code is
                // turned into a message by ErrorCodeUtil.
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val result = gson.fromJson(data, BaseVo::class.java)
                        toast("保存成功")

                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                // Transport failures carry the HTTP code and body. A null body becomes an empty
                // string before the network error message is looked up.
                response.err {
                    val vo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    private fun reqMyMiniProgramInfo() {
        showLoading()

        doAsync {
            var response = ShopRepo.getMiniProgram()
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()

                    val vo = gson.fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {

                        // The same body is parsed a second time as MiniProgramBean to reach its
                        // data fields.
                        val bean = gson.fromJson(data, MiniProgramBean::class.java)

                        if (bean.data != null) {
                            // The image, the address and the notice are applied only when signImg
                            // is non-empty. A stored notice without an image is therefore not
                            // shown, and the add-image placeholder stays visible.
                            if (bean.data?.signImg?.isNotEmpty()!!) {

                                GlideUtil.loadImage(this@ShopSettingActivity, bean.data!!.signImg, iv_cover)
                                miniProgramImgUrl = bean.data!!.signImg!!

                                edit_shop_announcement.setText(bean.data!!.notice)
                                iv_add_image.visibility = View.GONE
                                tv_add_image.visibility = View.GONE
                            }
                        }

                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    val vo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera() {
        // Uses request code 101, the same as the gallery picker, so onActivityResult handles both
        // sources with one branch.
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(5, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(this@ShopSettingActivity, 101)
    }

    internal fun startGalleryApp() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(5, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(this, 101)
    }

    /**
     * Called by the generated dispatcher when CAMERA was denied with "never ask again". In that
     * state the system dialog can no longer be shown.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        // 无法再次弹出权限对话框
        // 弹出自定义对话框
        showPermissionSettingDialog()
    }

    private fun showPermissionSettingDialog() {
        val name = this.resources.getString(R.string.app_name)
        AlertDialog.Builder(this)
                .setPositiveButton("设置") { _, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", this.packageName, null)
                    intent.data = uri
                    // onActivityResult only reacts to code 101, so coming back from settings with
                    // code 1001 triggers nothing in this activity.
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消") { _, _ ->
                }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-" + name + "-权限管理中开启权限,不开启存储权限或手机权限将会关闭" + name + "，确定不开启吗？")
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the generated dispatcher, which calls either showCamera or
        // cameraNeverAskAgain.
        onRequestPermissionsResult(requestCode, grantResults)

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored, so miniProgramImgUrl keeps its
        // previous value.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            uploadCameraImage(data)
        }
    }

    private fun uploadCameraImage(data: Intent?) {
        // The picker returns the cropped file path under the extra key "CAMEAR_PATH", spelled as
        // it stands.
        val filePath = data?.getStringExtra("CAMEAR_PATH")
        LogUtil.e("filepath", filePath!!)
        showLoading()
        // The first lambda passed to doAsync handles exceptions. If compression or upload throws,
        // it posts to the main handler to dismiss the loading dialog and show a toast.
        doAsync({ Tool.mHandler.post { dismissLoading(); toast("upload_error") } }) {
            val file = compZip(filePath)
            uploadFile(file)
        }
    }

    //压缩文件
    private fun compZip(filePath: String): ByteArray {
        // ZipUtils.compFile reads the file at the given path and returns the compressed bytes to
        // be uploaded.
        val file = ZipUtils.compFile(filePath)
        return file!!
    }

    //上传文件
    private fun uploadFile(file: ByteArray?) {
        // In the upload callback, msg.what equal to 1 means success, and msg.obj1 then holds the
        // uploaded image address. That address becomes the value later sent by
        // saveMiniProgramInfo. The view updates are posted to Tool.mHandler so they run on that
        // handler's thread.
        OSSClientHelper.uploadByteArray(file!!) { msg ->
            if (msg.what == 1) {
                Tool.mHandler.post {
                    dismissLoading()
                    miniProgramImgUrl = msg.obj1.toString()
                    toast("上传成功")
                    GlideUtil.loadImage(this, miniProgramImgUrl, iv_cover)
                    iv_add_image.visibility = View.GONE
                    tv_add_image.visibility = View.GONE
                }
            } else {
                Tool.mHandler.post { dismissLoading() }
                toast("upload_error")
            }
        }
    }

}
