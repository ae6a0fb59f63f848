/*
 * Lets a user finishing a QQ, WeChat or phone login confirm a nickname and avatar before login
 * completes. Third-party details come from the hosting LoginActivity's loginState and pre-fill the
 * avatar and nickname. A new avatar from the camera or gallery is compressed and uploaded in the
 * background, and the returned value is kept in uploadAvatar. Saving validates the nickname and
 * sends it with the token and uploadAvatar; a 200 code stores the token globally and asks the
 * activity to fetch user info. Camera access goes through PermissionsDispatcher, and the fragment
 * must be hosted by LoginActivity because of the casts.
 */
package com.pribenor.weshopandroid.login.fragment

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ThirdLoginInfo
import com.pribenor.weshoplib.repository.LoginRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.state.LoginState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.util.enable

import com.tendcloud.tenddata.TCAgent

import kotlinx.android.synthetic.main.login_fragment_confirm_login_info.*

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class ConfirmLoginInfoFragment : BaseFragment() {
    /**
     * Resolved lazily on first use, so it must not be read before the fragment is attached to a
     * LoginActivity; any other host fails the cast.
     */
    private val loginState: LoginState by lazy {
        (activity as LoginActivity).loginState
    }

    /**
     * Null when loginState holds no third-party info; the QQ and WX save branches then throw at
     * the non-null assertion.
     */
    private val thirdLoginInfo: ThirdLoginInfo? by lazy {
        loginState.thirdLoginInfo
    }
    /**
     * Replaced with the upload result after a successful avatar upload and sent as-is on save, so
     * an unchanged avatar sends the initial value.
     */
    var uploadAvatar = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_confirm_login_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Pre-fills only when third-party info exists, placing the cursor after the last character
        // of the nickname.
        thirdLoginInfo?.run {
            GlideUtil.loadAvatar(context!!, thirdLoginInfo?.thirdPartyAvatar, img_avatar)
            et_nickname.setText(thirdLoginInfo?.thirdPartyNickname)
            et_nickname.setSelection(et_nickname.text.toString().length)
        }

        et_nickname.requestFocus()
        // 初始化"确定"按钮可用状态
        tv_save.isEnabled = !TextUtils.isEmpty(thirdLoginInfo?.thirdPartyNickname)

        // 点击"确定"按钮
        tv_save.setOnClickListener {
            // Picks the token by login type; any tag other than these three makes the click do
            // nothing.
            when (loginState.tag) {
                "QQ" -> { // QQ登录
                    confirmLoginInfo(thirdLoginInfo!!.token)
                }
                "WX" -> { // 微信登录
                    confirmLoginInfo(thirdLoginInfo!!.token)
                }
                "phone" -> { //手机号登录
                    confirmLoginInfo(loginState.token)
                }
            }
        }

        // 点击清除按钮
        ll_delete.setOnClickListener {
            et_nickname.setText("")
        }


        img_avatar.setOnClickListener {
            showSelectPhotoDialog()
        }

        // Returns true only for an Enter key event, consuming it; IME actions with a null event
        // return false and keep default handling.
        et_nickname.setOnEditorActionListener { _, _, event ->
            event?.keyCode == KeyEvent.KEYCODE_ENTER
        }
    }

    /**
     * Called through the generated showCameraWithPermissionCheck, which runs it only once the
     * camera permission is granted.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera() {
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(context!!, this, 101)
    }

    /**
     * Runs when the user has denied the camera permission with "don't ask again", so only the
     * system settings screen can grant it.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        showPermissionSettingDialog()
    }


    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
                .setPositiveButton("设置") { _: DialogInterface?, _: Int ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", context!!.packageName, null)
                    intent.data = uri
                    // Request code 1001 makes onActivityResult re-run the permission check when
                    // the user returns from settings.
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消") { _, _ ->

                }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-$appName-权限管理中开启权限,不开启存储权限或手机权限将会关闭$appName，确定不开启吗？")
                .show()
    }

    override fun onStart() {
        super.onStart()
        // Hands isLoginBtnEnable to the shared enable helper together with the nickname field, so
        // the save button follows the current text.
        enable(tv_save, et_nickname) {
            isLoginBtnEnable()
        }
    }

    /**
     * 登录按钮可用状态
     */
    private fun isLoginBtnEnable(): Boolean {
        return et_nickname.text.isNotEmpty()
    }

    /**
     * 确认登录信息 设置昵称头像
     */
    private fun confirmLoginInfo(token: String) {
        val nickname = et_nickname.text.toString()

        // Length is counted in chars: "ab" passes, while "a" or an 11-character name is rejected
        // before any request.
        if (nickname.length < 2 || nickname.length > 10) {
            toast("昵称长度只能为2-10个字符")
            return
        }

        if (!nickname.matches(Regex("^[\u4e00-\u9fa5a-zA-Z0-9_-]+\$"))) {
            toast("昵称只能包含中文、英文、数字、\"-\"或者\"_\"")
            return
        }

        showLoading()
        doAsync {
            // Runs off the main thread and reads the nickname field a second time rather than
            // reusing the validated value.
            val response = LoginRepo.setNicknameAndAvatar(et_nickname.text.toString(), token, uploadAvatar)
            // 回到主线程
            uiThreadExt {
                this@ConfirmLoginInfoFragment.dismissLoading() // 关闭加载动画
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                    val baseVo = gson.fromJson(it.data, BaseVo::class.java)
                    // A successful HTTP response can still carry a failure code in its body; only
                    // 200 counts as success.
                    if (baseVo.code == 200) { // 登录成功

                        GlobalState.authToken = token

                        // 重新拉取用户信息
                        this@ConfirmLoginInfoFragment.showLoading()

                        (activity as LoginActivity).reqUserInfo()
                        TCAgent.onEvent(context, Const.TDEvent.REGISTER_SUCCESS)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                response.err {
                    // A null error body becomes an empty string so ErrorVo always gets text.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")

                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }


    private fun showSelectPhotoDialog() {
        SelectImageBottomSheet(context!!, object : SelectImageBottomSheet.Callback {
            override fun openCamera() {
                startCameraApp()
            }

            override fun selectGallery() {
                startGalleryApp()
            }
        }).show()
    }

    private fun startCameraApp() {
        // Generated by PermissionsDispatcher from the @NeedsPermission method; it asks for the
        // camera permission if needed.
        showCameraWithPermissionCheck()
    }


    private fun startGalleryApp() {
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(1, 1)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(context!!, this, 101)
    }

    /**
     * Forwards results to the generated handler so the annotated camera methods run once the user
     * answers the dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 1001) {
            showCameraWithPermissionCheck()
        }

        // Results for codes 233 or 666 are read as a list of selected photos, and results for code
        // 101 as a single camera path.
        if (resultCode == RESULT_OK && (requestCode == 233 || requestCode == 666)) {
            uploadGalleryImage(data)
        }
        if (resultCode == RESULT_OK && requestCode == 101) {
            uploadCameraImage(data)
        }
    }

    private fun uploadCameraImage(data: Intent?) {


        val photos = data?.getStringExtra("CAMEAR_PATH")

        showLoading()

        // The first lambda is Anko's exception handler: a failed compression or upload posts back
        // to the main thread to hide loading and show an error.
        doAsync({ Tool.mHandler.post { dismissLoading(); toast("upload_error") } }) {
            val compressImage = compZip(photos)

            uploadFile(compressImage)
        }
    }

    private fun uploadGalleryImage(data: Intent?) {
        // Throws if data is null; an empty or missing list uploads nothing and shows no loading.
        val photos = data!!.getStringArrayListExtra("SELECTED_PHOTOS")


        if (photos != null && photos.size > 0) {


            showLoading()

            doAsync({ Tool.mHandler.post { dismissLoading(); toast("upload_error") } }) {
                val compressImage = compZip(photos[0])

                uploadFile(compressImage)
            }

        }
    }

    private fun compZip(fromFile: String?): ByteArray {
        // Throws when compression returns null, which the caller's doAsync exception handler
        // catches.
        return ZipUtils.compFile(fromFile)!!
    }

    private fun uploadFile(fromFile: ByteArray?) {
        // what == 1 marks success and obj1 holds the uploaded value; both branches post to the
        // main handler because the callback may run off the UI thread.
        OSSClientHelper.uploadByteArray(fromFile!!) { msg ->
            if (msg.what == 1) {
                Tool.mHandler.post {
                    toast("上传成功")
                    dismissLoading()
                    uploadAvatar = msg.obj1.toString()
                    GlideUtil.loadAvatar(context!!, uploadAvatar, img_avatar)
                }
            } else {
                Tool.mHandler.post {
                    dismissLoading()
                    toast("upload_error")
                }
            }
        }
    }


}
