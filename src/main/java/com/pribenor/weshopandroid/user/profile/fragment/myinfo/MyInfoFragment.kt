/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, region, signature, phone,
 * email, WeChat binding and a link to the address list. On creation it fetches the user from
 * UserInfoRepo on a background thread, caches the result in GlobalState.userInfo, then fills each
 * row and attaches click handlers. Most edits follow one path: show loading, call UserInfoRepo
 * inside doAsync, switch back to the UI thread, parse the JSON body with Gson, then act on code
 * 200 or toast an error. Results return through onActivityResult for WeChat and the photo picker,
 * through onFragmentResult for child fragments, and through the generated permission callbacks for
 * the camera.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.wxapi.WXEntryActivity
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.util.cityutil.CitysListener
import com.pribenor.weshoplib.util.cityutil.ProvinceAndCityBean
import com.pribenor.weshoplib.util.cityutil.ShowCityUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarafen.android.modularization.call

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.user_profile_dialog_select_sex.view.*
import kotlinx.android.synthetic.main.user_profile_fragment_my_info.*

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MyInfoFragment : BaseSupportFragment() {
    /**
     * Assigned once in onActivityCreated; reading it before that throws IllegalStateException from
     * Delegates.notNull.
     */
    private var showCityUtil: ShowCityUtils by Delegates.notNull()
    /**
     * Activity request code for the WeChat authorization screen, checked in onActivityResult; it
     * differs from the picker code 101 and the settings code 1001.
     */
    val REQUEST_WX = 1

    override fun getLayoutId(): Int = R.layout.user_profile_fragment_my_info

    /**
     * Runs after the view exists, so the synthetic view properties are usable. showCityUtil is set
     * before reqUserInfo, and the location handler that uses it is only attached after a
     * successful load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                _mActivity.onBackPressed()
            }
        })
        showCityUtil = ShowCityUtils(context)
        initView()
        reqUserInfo()
    }

    /**
     * Gives every row its label with an empty value, so the screen has structure before the
     * network answer arrives; updateUserInfo replaces the values later.
     */
    private fun initView() {

        item_location.setTextViewName("地区", "")
        item_signature.setTextViewName("签名", "")
        item_phone_num.setTextViewName("已绑手机号", "")
        item_email.setTextViewName("绑定邮箱", "")
        item_wx.setTextViewName("绑定微信", "")


        item_receiving_address.setTextViewName("收货地址", "")
        // Reads the cached user, which at this point can still be whatever an earlier screen
        // stored; with a null cache the address row stays visible.
        if (GlobalState.userInfo?.agentType == "FACTORY")
            item_receiving_address.visibility = View.GONE

    }


    private fun reqUserInfo() {
        showLoading()
        doAsync {
            val response = UserInfoRepo.getUserInfo()
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory()
                    ).create()

                    val bean = gson.fromJson(it.data, UserBean::class.java)
                    if (bean.code == 200) {

                        // The answer can arrive after the user has left the screen; nothing is
                        // updated then, and that includes the cache write inside updateUserInfo.
                        if (isVisible)
                            this@MyInfoFragment.updateUserInfo(bean.data)

                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }

                response.err {
                    // A failed request may carry no body, so null data becomes an empty string
                    // before ErrorCodeUtil picks the message.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }

            }
        }
    }


    /**
     * Order matters: the cache is written first because showArea reads the region from
     * GlobalState.userInfo instead of the argument. initOnclickEvent runs last, so the avatar,
     * sex, signature, location and address rows only react to taps after a successful load; a
     * reload replaces those listeners rather than stacking them.
     */
    private fun updateUserInfo(userInfo: UserInfo) {
        updateCaheUserInfo(userInfo)
        showAvatarAndNickname(userInfo)
        this.showPhoneNum(userInfo.phone)
        this.showSignature(userInfo.signature)
        this.showEmailItem(userInfo)
        this.showUserSex(userInfo)
        this.showArea()
        this.showBindWx(userInfo)
        this.initOnclickEvent()
    }

    private fun showArea() {
        // A missing province or city shows the fill-in prompt in the default colour, even when a
        // district is present.
        if (GlobalState.userInfo?.provinceName.isNullOrEmpty() || GlobalState.userInfo?.cityName.isNullOrEmpty()) {
            item_location.setTextViewName("地区", "去填写")
        } else if (GlobalState.userInfo?.provinceName == GlobalState.userInfo?.cityName) {
            // Province and city share a name, so the city is skipped: province A, city A, district
            // B shows as AB instead of AAB.
            item_location.setTextViewName(
                "地区",
                GlobalState.userInfo?.provinceName + GlobalState.userInfo?.districtName,
                R.color.color_gray_666666
            )
        } else {
            // Province, city and district are joined with no separator: P, C and D give PCD.
            item_location.setTextViewName(
                "地区",
                "${GlobalState.userInfo?.provinceName}${GlobalState.userInfo?.cityName}${GlobalState.userInfo?.districtName}",
                R.color.color_gray_666666
            )
        }
    }

    private fun showSignature(signature: String) {
        if (signature == "") {
            item_signature.setTextViewName("签名", "去填写")
        } else {
            item_signature.setTextViewName("签名", signature, R.color.color_gray_666666)
        }
    }

    /**
     * A bound number only changes the text and attaches no handler in that branch; binding starts
     * BindPhoneFragment, and its answer arrives in onFragmentResult under REQUEST_BINDING_PHONE.
     */
    private fun showPhoneNum(phone: String) {
        if (phone.length > 0) {
            item_phone_num.setTextViewName("已绑手机号", phone, R.color.color_gray_666666)
        } else {
            item_phone_num.setTextViewName("手机号", "去绑定")
            item_phone_num.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startForResult(BindPhoneFragment(), REQUEST_BINDING_PHONE)
                }
            })
        }
    }

    /**
     * isBindWeixin 0 means unbound and makes the row start WeChat authorization; any other value
     * shows the stored WeChat nickname and sets no handler here.
     */
    private fun showBindWx(userInfo: UserInfo) {

        if (userInfo.isBindWeixin == 0) {
            item_wx.setTextViewName("绑定微信", "去绑定")
            item_wx.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    reqWxLoginInfo()
                }
            })
        } else {
            item_wx.setTextViewName("绑定微信", userInfo.weixinNickname, R.color.color_gray_666666)
        }
    }

    /**
     * Stops with a toast when the WeChat app is missing. Otherwise WXEntryActivity runs in login
     * mode, and its answer, a code extra on RESULT_OK, comes back to onActivityResult under
     * REQUEST_WX.
     */
    private fun reqWxLoginInfo() {
        val api = WXAPIFactory.createWXAPI(activity, "")
        if (!api.isWXAppInstalled) {
            toast("您还未安装微信客户端")
            return
        }
        val intent = Intent(activity, WXEntryActivity::class.java)
        intent.putExtra("OPTYPE", WXEntryActivity.OPTYPE_LOGIN)
        startActivityForResult(intent, REQUEST_WX)
    }

    private fun showAvatarAndNickname(userInfo: UserInfo) {

        // context!! throws if the fragment has been detached by the time this runs.
        GlideUtil.loadAvatar(context!!, userInfo.avatar, iv_avatar)

        tv_name.text = userInfo.nickName

    }


    /**
     * Replaces the shared cached user object; the region, sex and avatar edits below later change
     * fields of this same object.
     */
    private fun updateCaheUserInfo(userInfo: UserInfo) {
        GlobalState.userInfo = userInfo
    }

    private fun initOnclickEvent() {

        ll_avatar.setOnClickListener {
            showSelectPhotoDialog()
        }

        ll_sex.setOnClickListener {
            showSelectSexBottomSheet()
        }

        item_signature.setOnClickListener {
            // The new signature comes back in onFragmentResult under
            // REQUEST_CODE_MODIFY_SIGNATURE.
            startForResult(InputSignatureFragment.getInstance(false), REQUEST_CODE_MODIFY_SIGNATURE)
        }

        item_location.setOnClickListener {
            showCitySelector()
        }


        item_receiving_address.setOnClickListener {
            // Uses start, not startForResult, so the address list returns nothing to this
            // fragment.
            start(MyAddressListFragment.newInstance(false))
        }
    }


    /**
     * Reached only through the generated showCameraWithPermissionCheck once CAMERA is granted.
     * Opens the camera with a 1:1 crop and request code 101, the same code the gallery uses, so
     * both results end in the 101 branch of onActivityResult.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera() {
        PhotoPicker.builder().setOpenCamera(true).setCrop(true).setCropXY(1, 1)
            .setCropColors(R.color.color_theme, R.color.color_theme)
            .start(context!!, this@MyInfoFragment, 101)
    }

    /**
     * Called by the generated permission code when CAMERA was denied with do-not-ask-again; the
     * only way forward is system settings.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        showPermissionSettingDialog()
    }

    /**
     * Opens this app's details page in system settings through a package URI built from its own
     * package name. Request code 1001 has no branch in onActivityResult. The cancel button only
     * closes the dialog, and setCancelable(false) blocks closing it by back press or outside tap.
     */
    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
            .setPositiveButton("设置", DialogInterface.OnClickListener { dialog, which ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context!!.packageName, null)
                startActivityForResult(intent, 1001)
            })

            .setNegativeButton("取消", DialogInterface.OnClickListener { dialog, which ->
            })

            .setCancelable(false)

            .setMessage("请在“设置”-应用-$appName-权限管理中开启权限,不开启存储权限或手机权限将会关闭" + appName + "，确定不开启吗？")

            .show()
    }

    /**
     * The chosen region is shown and cached only after setUserRegion answers 200; on any other
     * answer the row and the cache keep the old region.
     */
    private fun showCitySelector() {
        showCityUtil.showCitys(object : CitysListener {
            override fun getPlaceData(bean: ProvinceAndCityBean?) {

                // Copied before the background call so the UI-thread block can use them after the
                // request; bean!! throws if the selector passes null.
                var provinceName = bean!!.provinceName
                var cityName = bean.cityName
                var provinceCode = bean.provinceCode
                var cityCode = bean.cityCode
                var districtName = bean.countyName
                var districtId = bean.countyCode
                showLoading()
                doAsync {
                    // Sends names and codes exactly as the selector delivers them, county fields
                    // included.
                    val response = UserInfoRepo.setUserRegion(
                        bean.provinceName,
                        bean.cityName,
                        bean.provinceCode,
                        bean.cityCode,
                        bean.countyName,
                        bean.countyCode
                    )
                    uiThreadExt {
                        dismissLoading()
                        response.success {
                            val gson = GsonBuilder().registerTypeAdapterFactory(
                                NullStringToEmptyAdapterFactory()
                            ).create()

                            val bean = gson.fromJson(it.data, BaseVo::class.java)
                            if (bean.code == 200) {
                                toast(msg = "地址设置成功")

                                // Same rule as showArea: equal province and city names show
                                // province plus district only.
                                if (provinceName == cityName) {
                                    item_location.setTextViewName(
                                        "地区",
                                        "${provinceName}${districtName}",
                                        R.color.color_gray_666666
                                    )
                                } else {
                                    item_location.setTextViewName(
                                        "地区",
                                        "${provinceName}${cityName}${districtName}",
                                        R.color.color_gray_666666
                                    )
                                }
                                // The cached region changes only after the server answers 200. The
                                // code fields are strings; a city with no county gives an empty
                                // county code, cached as -1 (none).
                                GlobalState.userInfo?.provinceName = provinceName
                                GlobalState.userInfo?.cityName = cityName
                                // Codes arrive as strings: "12" becomes 12 here, while a
                                // non-numeric code throws NumberFormatException in this block.
                                GlobalState.userInfo?.provinceId = provinceCode.toInt()
                                GlobalState.userInfo?.cityId = cityCode.toInt()
                                GlobalState.userInfo?.districtName = districtName
                                GlobalState.userInfo?.districtId = districtId.toIntOrNull() ?: -1

                            } else {
                                toast(ErrorCodeUtil.getErrorMessage(bean))
                            }
                        }

                        response.err {
                            dismissLoading()
                            val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                            toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                        }
                    }
                }
            }

        })
    }

    /**
     * emailStatus 0 shows the bind prompt, 1 the bound address, 2 the address greyed with a
     * waiting-for-verification mark; other values leave the row unchanged. The handler is set for
     * every status, so a bound email also opens BindEmailFragment.
     */
    private fun showEmailItem(userInfo: UserInfo) {
        when (userInfo.emailStatus) {
            0 -> {
                item_email.setTextViewName("绑定邮箱", "去绑定", R.color.color_gray_333333)
            }
            1 -> {
                item_email.setTextViewName("绑定邮箱", userInfo.email, R.color.color_gray_333333)
            }
            2 -> {
                item_email.setTextViewName("绑定邮箱", userInfo.email, R.color.color_BCBEC4)
                item_email.showWaitForVerification()
            }
        }

        item_email.setOnClickListener {
            startForResult(BindEmailFragment(), REQUEST_BINDING_EMAIL)
        }
    }

    /**
     * Accepts null: a null user, like any sex other than 0 or 1, falls to the last branch and
     * shows the female tag.
     */
    fun showUserSex(userInfo: UserInfo?) {

        when {
            userInfo?.sex == 0 -> {
                tv_sex.text = "去选择"
                tv_sex.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_333333))
                tv_sex.setCompoundDrawables(null, null, null, null)
            }
            userInfo?.sex == 1 -> {
                val drawable =
                    ContextCompat.getDrawable(context!!, R.mipmap.user_profile_ic_boy_tag)
                // setCompoundDrawables draws nothing unless the drawable has bounds, so they are
                // set to its minimum size first.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_sex.setCompoundDrawables(drawable, null, null, null);
                tv_sex.text = "男"
                tv_sex.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_666666))
            }
            else -> {
                val drawable =
                    ContextCompat.getDrawable(context!!, R.mipmap.user_profile_ic_girl_tag)
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_sex.setCompoundDrawables(drawable, null, null, null);
                tv_sex.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_666666))
                tv_sex.text = "女"
            }
        }
    }

    /**
     * Tapping a choice sends the update and closes the sheet at once, before the server answers.
     */
    private fun showSelectSexBottomSheet() {

        val bottomSheet = BottomSheetDialog(context!!)

        val view = LayoutInflater.from(context!!)
            .inflate(R.layout.user_profile_dialog_select_sex, null)
        view.tvSelectBoy.setOnClickListener {
            // Sex goes out as a string: 1 for the boy row, 2 for the girl row; showUserSex draws 2
            // through its else branch.
            toUpdateUserSex("1")
            bottomSheet.dismiss()
        }
        view.tvSelectGirl.setOnClickListener {
            toUpdateUserSex("2")
            bottomSheet.dismiss()
        }

        bottomSheet.setContentView(view)
        bottomSheet.show()
    }

    /**
     * On 200 the sex from the response, not the value sent, is written to the cached user and
     * redrawn; GlobalState.userInfo!! throws if no user is cached.
     */
    private fun toUpdateUserSex(sex: String) {
        showLoading()
        doAsync {
            val response = UserInfoRepo.updateUserSex(sex)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory()
                    ).create()

                    val bean = gson.fromJson(it.data, UserBean::class.java)
                    if (bean.code == 200) {
                        GlobalState.userInfo?.sex = bean.data.sex
                        showUserSex(GlobalState.userInfo!!)
                        toast("更改成功")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }

            }
        }
    }

    /**
     * Both choices lead to PhotoPicker with request code 101; the camera choice passes the
     * permission check first.
     */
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
        // Generated by PermissionsDispatcher: it requests CAMERA when needed and calls showCamera
        // only once it is granted.
        showCameraWithPermissionCheck()
    }

    private fun startGalleryApp() {
        // Photo Picker
        PhotoPicker.builder().setPhotoCount(1).setPreviewEnabled(false).setCrop(true)
            .setCropXY(1, 1).setCropColors(R.color.color_theme, R.color.color_theme)
            .start(context!!, this@MyInfoFragment, 101)
    }

    /**
     * Hands the grant result to the generated two-argument extension, which calls showCamera or
     * cameraNeverAskAgain; without it the camera would not open after the permission prompt.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(
            requestCode,
            grantResults
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the WeChat authorization result carries a login code
        if (requestCode == REQUEST_WX) {
            if (resultCode == Activity.RESULT_OK) {
                // data!! throws if the activity reported RESULT_OK without an intent.
                bindWxCode(data!!.getStringExtra("code"))
            } else if (resultCode == Activity.RESULT_CANCELED) {
                toast("取消微信授权")
            } else if (resultCode == WXEntryActivity.WX_NO_INSTALLED) {
                toast("未安装微信客户端")
            } else {
                toast("微信授权失败")
            }
        }

        // Request code 101 from either the camera or the gallery goes to uploadCameraImage, which
        // reads the path extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            uploadCameraImage(data)
        }
    }

    /**
     * Sends the WeChat authorization code to the server. Code 200 disables the row and reloads the
     * profile so showBindWx shows the nickname; code 4000 asks module_im and module_login to log
     * out through call; other codes toast the server message.
     */
    private fun bindWxCode(code: String?) {
        showLoading()
        doAsync {
            val response = UserInfoRepo.bindWx(code!!)
            uiThreadExt {
                dismissLoading()
                // Read before success/err are checked; a null body is logged as empty in either
                // outcome.
                val data = response.data ?: ""
                LogUtil.e("bind_wx_data", data)
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory()
                    ).create()
                    val bean = gson.fromJson(it.data, BaseVo::class.java)
                    if (bean.code == 200) {
                        val bean = gson.fromJson(it.data, BaseVo::class.java)
                        toast("绑定成功")
                        item_wx.isEnabled = false
                        reqUserInfo()
                    } else if (bean.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }

            }
        }
    }

    /**
     * Only RESULT_OK results act. Signature and phone are written from the returned bundle without
     * touching the cache; email triggers a full reload, so showEmailItem redraws from the status
     * the server now reports.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        when {
            resultCode == Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_CODE_MODIFY_SIGNATURE -> {

                        val signature = data?.getString("signature")
                        item_signature.setTextViewName("签名", signature, R.color.color_gray_666666)

                    }
                    REQUEST_BINDING_PHONE -> {
                        val phoneNum = data?.getString(BindPhoneFragment.KEY_RESULT_PHONE)
                        item_phone_num.setTextViewName("已绑手机号", phoneNum, R.color.color_gray_666666)
                    }
                    REQUEST_BINDING_EMAIL -> {
                        reqUserInfo()
                    }
                }
            }
        }
    }

    /**
     * The first doAsync argument is the exception handler: a throw in the block, such as a !! in
     * compZip or uploadFile, posts dismissLoading and an error toast to the main thread through
     * Tool.mHandler.
     */
    private fun uploadCameraImage(data: Intent?) {
        val filePath = data?.getStringExtra("CAMEAR_PATH")!!

        LogUtil.e("filepath", filePath)

        showLoading()
        doAsync({ Tool.mHandler.post { dismissLoading(); toast("upload_error") } }) {
            // Compression and upload run on the background thread started here. Loading is
            // dismissed in the avatar-update handler, or on a failed compression or upload.
            val returnZip = compZip(filePath)
            uploadFile(returnZip)
        }
    }

    /**
     * Same flow as uploadCameraImage for a list of selected photos: only the first path is
     * compressed and uploaded, and a null or empty list does nothing.
     */
    private fun uploadGalleryImage(data: Intent?) {
        val photos = data!!.getStringArrayListExtra("SELECTED_PHOTOS")
        if (photos != null && photos.size > 0) {
            showLoading()
            doAsync({ Tool.mHandler.post { dismissLoading(); toast("upload_error") } }) {
                val returnZip = compZip(photos[0])
                uploadFile(returnZip)
            }
        }
    }

    /**
     * Asserts the compressed bytes are non-null; a null result throws inside the caller's doAsync
     * block and reaches its exception handler.
     */
    private fun compZip(fited: String) = ZipUtils.compFile(fited)!!

    /**
     * msg.what 1 counts as a finished upload, and msg.obj1 is passed as text to updateUserAvatar,
     * called directly inside the callback. Any other value posts an error toast. View work in both
     * branches goes through Tool.mHandler.post, and both branches dismiss loading.
     */
    private fun uploadFile(file: ByteArray?) {
        OSSClientHelper.uploadByteArray(file!!) { msg ->
            if (msg.what == 1) {

                val response = UserInfoRepo.updateUserAvatar(msg.obj1.toString())
                Tool.mHandler.post {
                    dismissLoading()
                    response.success {
                        val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory()
                        ).create()

                        val bean = gson.fromJson(it.data, UserBean::class.java)
                        if (bean.code == 200) {
                            toast("上传成功")
                            // The cache and the shown image take the avatar from the server
                            // response, not from the uploaded value.
                            GlobalState.userInfo?.avatar = bean.data.avatar
                            GlideUtil.loadAvatar(context!!, bean.data.avatar, iv_avatar)
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(bean))
                        }
                    }

                    response.err {
                        val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    }

                }

            } else {
                Tool.mHandler.post {
                    dismissLoading()
                    toast("upload_error")
                }
            }
        }
    }


    /**
     * Child-fragment request codes matched in onFragmentResult; they must stay distinct from each
     * other.
     */
    companion object {
        const val REQUEST_CODE_MODIFY_SIGNATURE = 100 // 修改签名
        const val REQUEST_BINDING_PHONE = 200 // 绑定手机号码
        const val REQUEST_BINDING_EMAIL = 300 // 绑定邮箱
    }


}
