/*
 * Collects a personal account's owner name, ID number, bank card number, reserved phone and
 * opening bank, then submits them together with uploaded card images. A card photo comes from the
 * camera, which needs permission, or from the gallery. It returns through onActivityResult, is
 * compressed and uploaded, and its object key is kept in a field; uploading the ID front or bank
 * card also triggers OCR that fills the text fields. Network calls run in doAsync blocks and their
 * responses are handled back on the UI thread. A successful submit shows
 * CertificationStatusPopWindow, whose buttons end the host activity or fetch the profile and open
 * AccountInfoActivity.
 */
package com.pribenor.weshopandroid.user.profile.fragment.accountinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ValidatorUtils
import com.prirovia.common.utils.ZipUtils
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.user.profile.activity.IDCardCameraActivity
import com.pribenor.weshopandroid.user.profile.activity.OpeningBankActivity
import com.pribenor.weshopandroid.user.profile.dialog.CertificationStatusPopWindow
import com.pribenor.weshopandroid.user.profile.util.EmojiInputFilter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ImproveProfileBean
import com.pribenor.weshoplib.model.ImproveProfileInfo
import com.pribenor.weshoplib.model.OCRBankCardBean
import com.pribenor.weshoplib.model.OCRIDCardBean
import com.pribenor.weshoplib.model.ProfileBean
import com.pribenor.weshoplib.repository.AccountInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.enable
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.OSSClientHelper


import kotlinx.android.synthetic.main.user_profile_fragment_to_private_account_ino.*

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * 完善账户信息
 */
@RuntimePermissions
class CommitPersonalAccountInfoFragment : BaseSupportFragment() {

    /**
     * Created after a successful submit. onStop, onStart and reqAccountInfo reuse this same
     * instance to hide and reshow the status popup.
     */
    var popupWindow: CertificationStatusPopWindow? = null
    /**
     * Set in onStop when the popup was visible and cleared in onStart, so the popup is reshown
     * only once per stop/start cycle.
     */
    private var reshowPopupOnStart = false
    override fun getLayoutId(): Int = R.layout.user_profile_fragment_to_private_account_ino
    /**
     *  银行ID
     * */
    var bankId = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Toolbar back finishes the whole host activity rather than popping this fragment.
        toolbar.setBackListener { activity!!.finish() }
        initView()
    }

    /**
     * Returning true marks the back press as handled after the host activity has been finished.
     */
    override fun onBackPressedSupport(): Boolean {
        activity!!.finish()
        return true
    }

    /**
     * Each code names one image slot or the bank chooser. Camera and gallery reuse the same code
     * for a slot, so both paths land in the same onActivityResult branch.
     */
    val REQUEST_CODE_ID_CARD_FRONT = 100
    val REQUEST_CODE_ID_CARD_BACK = 200
    val REQUEST_CODE_BANK_CARD = 300
    val REQUEST_CODE_SELECT_BANK_NAME = 400

    /**
     * Object keys from uploadFile, empty until an upload succeeds. postAccountInfo sends them as
     * they are, so a slot never uploaded is posted as an empty string.
     */
    var idCardFrontImg = ""
    var idCardBackImg = ""
    var bankCardFrontImg = ""
    /**
     * Runs only through the generated showCameraWithPermissionCheck once CAMERA is granted.
     * cameraType tells the camera activity which card frame to use, and requestCode routes its
     * result.
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera(cameraType: Int, requestCode: Int) {
        val intent = Intent(context, IDCardCameraActivity::class.java)
        intent.putExtra("IDType", cameraType)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Called by PermissionsDispatcher after a denial with never-ask-again, when the settings
     * screen is the only way left to grant the permission.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        showPermissionSettingDialog()
    }

    /**
     * Non-cancelable, so the user must pick a button. Request code 1001 has no branch in
     * onActivityResult, so returning from settings changes nothing here.
     */
    private fun showPermissionSettingDialog() {
        val appname = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
                .setPositiveButton("设置") { dialog, which ->
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )
                    // A "package" URI with this app's package name opens the details page for this
                    // app.
                    intent.data = Uri.fromParts("package", context!!.packageName, null)
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消", { dialog, which -> })
                .setCancelable(false)
                .setMessage("请在“设置”-应用-$appname-权限管理中开启权限,不开启存储权限或手机权限将会关闭" + appname + "，确定不开启吗？")
                .show()
    }

    /**
     * Each enable call binds the commit button to one field, so isBtnEnable is re-evaluated for
     * it. Name, ID number and bank card get the emoji filter; phone and the bank field do not.
     */
    private fun initView() {

        tv_commit.enable(edit_name) { isBtnEnable() }
        edit_name.filters = arrayOf(EmojiInputFilter())

        tv_commit.enable(edit_id_card) { isBtnEnable() }
        edit_id_card.filters = arrayOf(EmojiInputFilter())

        tv_commit.enable(edit_bank_card_num) { isBtnEnable() }
        edit_bank_card_num.filters = arrayOf(EmojiInputFilter())

        tv_commit.enable(edit_phone) { isBtnEnable() }
        tv_commit.enable(choose_openbank) { isBtnEnable() }

        // Disabled on tap so a second tap cannot send a duplicate request. postAccountInfo turns
        // it back on when the server rejects the data or the request fails.
        tv_commit.setOnClickListener {
            tv_commit.isEnabled = false
            commitPrivateAccountInfo() }
        iv_take_id_card.setOnClickListener {
            showSelectPhotoDialog(REQUEST_CODE_ID_CARD_FRONT, IDCardCameraActivity.TYPE_ID_CARD_FRONT)
        }
        iv_take_bank_card.setOnClickListener {
            showSelectPhotoDialog(REQUEST_CODE_BANK_CARD, IDCardCameraActivity.TYPE_BANK_CARD_FRONT)
        }
        // The chosen bank comes back under REQUEST_CODE_SELECT_BANK_NAME.
        choose_openbank.setOnClickListener {
            startActivityForResult(Intent(context, OpeningBankActivity::class.java), REQUEST_CODE_SELECT_BANK_NAME) }

    }

    private fun commitPrivateAccountInfo() {
        val userName = edit_name.text.toString()
        val idNumber = edit_id_card.text.toString()
        val bankAccount = edit_bank_card_num.text.toString()
        val bankName = choose_openbank.text.toString()
        val phone = edit_phone.text.toString()
        // Only the phone format is checked here; the other fields merely need to be non-empty,
        // which the button state already enforces.
        if (!ValidatorUtils.isPhoneNumber(phone)) {
            toast("请输入正确的手机号")
            return
        }
        postAccountInfo(
            userName,
            idNumber,
            bankAccount,
            phone,
            bankName
        )
    }

    /**
     * 私人账户完善账户信息　post
     *
     *
     * ownerName 姓名
     * idCard 身份证号
     * bankCardNumber 银行卡号
     * phone 预留手机号
     * bankName 开户银行
     */
    private fun postAccountInfo(
        ownerName: String,
        idCard: String,
        bankCardNumber: String,
        phone: String,
        bankName: String
    ) {
        // The HTTP call runs in the background. The body is parsed with a Gson whose adapter turns
        // null strings into empty ones, and its own code of 200, not transport success alone,
        // decides success.
        showLoading()
        doAsync {
            val response = AccountInfoRepo.postPrivateAccountInfo(
                idCardFrontImg,
                idCardBackImg,
                bankCardFrontImg,
                ownerName,
                idCard,
                bankCardNumber,
                phone,
                bankName
            )
            uiThreadExt {
                dismissLoading()
                response.success {
                    val improveProfileBean = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory<ImproveProfileBean>()
                    ).create().fromJson(data, ImproveProfileBean::class.java)
                    // On success the cached global user gets the new authentication status so
                    // other screens read it. Any other code re-enables the button and keeps the
                    // form editable.
                    if (improveProfileBean.code == 200) {
                       showCertificationStatusPopWindow(improveProfileBean.data)
                        GlobalState.userInfo?.authenticationStatus = improveProfileBean.data.authenticationStatus
                    }else{
                        tv_commit.isEnabled = true
                        toast(ErrorCodeUtil.getErrorMessage(improveProfileBean))
                    }
                }
                response.err {
                    // A transport failure is wrapped with its response code and raw body, an empty
                    // string when there is none, to build the toast text.
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    tv_commit.isEnabled = true
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }


    /**
     * Builds a fresh popup centered in the window, using tv_commit only as the anchor view. Cancel
     * finishes without a result. Back returns RESULT_OK with the status. View and modify both go
     * to reqAccountInfo.
     */
    fun showCertificationStatusPopWindow(data: ImproveProfileInfo) {
        val certificationStatus = data.authenticationStatus
        popupWindow = CertificationStatusPopWindow(context!!)
        popupWindow!!.showAtLocation(tv_commit, Gravity.CENTER, 0, 0)
        popupWindow!!.initCertificationStatus(certificationStatus)
        popupWindow!!.setEventCallBack(object : CertificationStatusPopWindow.EventCallBack {
            override fun callback(msg: Int) {
                when (msg) {
                    CertificationStatusPopWindow.MSG_LEFT_BTN_CANCLE -> {
                        activity!!.finish()
                        popupWindow?.dismiss()
                    }
                    CertificationStatusPopWindow.MSG_LEFT_BTN_BACK -> {
                        val intent = Intent()
                        intent.putExtra("authenticationStatus", data.authenticationStatus)
                        activity!!.setResult(Activity.RESULT_OK, intent)
                        activity!!.finish()
                        popupWindow?.dismiss()
                    }
                    CertificationStatusPopWindow.MSG_RIGHT_BTN_VIEW_PROFILE -> {
                        // The request is asynchronous, so the following dismiss hides the popup
                        // before the response arrives; reqAccountInfo reshows it on failure.
                        reqAccountInfo()
                        popupWindow?.dismiss()
                    }
                    CertificationStatusPopWindow.MSG_RIGHT_BTN_MODIFY_PROFILE -> {
                        reqAccountInfo()
                        popupWindow?.dismiss()
                    }
                }
            }
        })
    }

    /**
     * Records whether the popup was visible before dismissing it, so onStart can show it again.
     */
    override fun onStop() {
        super.onStop()
        reshowPopupOnStart = popupWindow?.isShowing == true
        popupWindow?.dismiss()
    }

    override fun onStart() {
        super.onStart()
        if (reshowPopupOnStart) {
            reshowPopupOnStart = false
            popupWindow?.showAtLocation(tv_commit, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * 查询私人账户信息
     */
    private fun reqAccountInfo() {
        // On code 200 the host activity gets RESULT_OK with the fresh status and finishes, then
        // AccountInfoActivity starts as a "private" account with the profile. Any failure reshows
        // the popup that the callback dismissed.
        showLoading()
        doAsync {
            val response = AccountInfoRepo.getProfileInfo()
            uiThreadExt {
                dismissLoading()
                response.success {
                    val baseVo = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory<ProfileBean>()
                    ).create().fromJson(data, ProfileBean::class.java)
                    if (baseVo.code == 200) {
                        val intent = Intent()
                        intent.putExtra("authenticationStatus", baseVo.data.authenticationStatus)
                        activity!!.setResult(Activity.RESULT_OK, intent)
                        activity!!.finish()
                        val accountInfoIntent = Intent(context, AccountInfoActivity::class.java)
                        accountInfoIntent.putExtra("accountNature", "private")
                        accountInfoIntent.putExtra("profileInfo", baseVo.data)
                        startActivity(accountInfoIntent)
                    } else {
                        LogUtil.e("查询账户信息", baseVo.message)
                        toast(baseVo.message)
                        // Restores the popup so the user can still choose an action after a failed
                        // query.
                        popupWindow?.showAtLocation(tv_commit, Gravity.CENTER, 0, 0)
                    }
                }
                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    popupWindow?.showAtLocation(tv_commit, Gravity.CENTER, 0, 0)
                }
            }
        }
    }


    /**
     * Bottom sheet offering camera, gallery or cancel. The camera path goes through the permission
     * check, and both paths carry the same requestCode.
     */
    private fun showSelectPhotoDialog(requestCode: Int, cameraType: Int) {
        val context = context!!
        val dialog = BottomSheetDialog(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_image, null)
        view.findViewById<TextView>(R.id.tvSelectCamera).setOnClickListener {
            showCameraWithPermissionCheck(cameraType, requestCode)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvSelectGallery).setOnClickListener {
            startGalleryApp(requestCode)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * 调用相册挑选图片
     */
    private fun startGalleryApp(requestCode: Int) {
        // PhotoPicker with one photo and no crop. Its result arrives in onActivityResult as a
        // "SELECTED_PHOTOS" list instead of the camera's "result" path.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(true)
                .setCrop(false)
                .setCropColors(R.color.colorPrimary, R.color.colorPrimaryDark)
                .start(context!!, this, requestCode)
    }

    /**
     * Forwards to the generated overload, which calls showCamera or cameraNeverAskAgain depending
     * on the grant.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        if (requestCode == REQUEST_CODE_ID_CARD_FRONT || requestCode == REQUEST_CODE_ID_CARD_BACK || requestCode == REQUEST_CODE_BANK_CARD) {
            showLoading()
            // The first lambda handles exceptions thrown in the background block, such as compZip
            // throwing on a null result, by dismissing loading and toasting on the main handler.
            doAsync({ Tool.mHandler.post { dismissLoading(); toast("上传失败") } }) {
                if (data != null) {
                    // The camera activity returns a file path under "result". When it is absent,
                    // the gallery's list is used and only its first entry is compressed.
                    val url = data.getStringExtra("result")
                    if (url != null) {
                        val byteArray = compZip(url)
                        // requestCode passes through unchanged, and uploadFile decides which image
                        // field the key fills.
                        when (requestCode) {
                            REQUEST_CODE_ID_CARD_FRONT -> {
                                uploadFile(byteArray, REQUEST_CODE_ID_CARD_FRONT)
                            }
                            REQUEST_CODE_ID_CARD_BACK -> {
                                uploadFile(byteArray, REQUEST_CODE_ID_CARD_BACK)
                            }
                            REQUEST_CODE_BANK_CARD -> {
                                uploadFile(byteArray, REQUEST_CODE_BANK_CARD)
                            }
                        }
                    } else {
                        val photos = data.getStringArrayListExtra(
                            "SELECTED_PHOTOS"
                        )
                        if (photos != null && photos.size > 0) {
                            var byteArray = compZip(photos.get(0))
                            when (requestCode) {
                                REQUEST_CODE_ID_CARD_FRONT -> {
                                    uploadFile(byteArray, REQUEST_CODE_ID_CARD_FRONT)
                                }
                                REQUEST_CODE_ID_CARD_BACK -> {
                                    uploadFile(byteArray, REQUEST_CODE_ID_CARD_BACK)
                                }
                                REQUEST_CODE_BANK_CARD -> {
                                    uploadFile(byteArray, REQUEST_CODE_BANK_CARD)
                                }
                            }


                        }
                    }
                }

            }
        } else if (requestCode == REQUEST_CODE_SELECT_BANK_NAME) {
            // The bank chooser returns a display name for the bank field and an id kept in bankId.
            var bankName = data!!.getStringExtra("bankname")
            bankId = data.getStringExtra("bankId")
            choose_openbank.setText(bankName)
        }
    }

    private fun compZip(fromFile: String): ByteArray {
        // Throws if ZipUtils returns null. The exception is caught by the doAsync error handler in
        // onActivityResult, which shows the upload failure toast.
        return ZipUtils.compFile(fromFile)!!
    }

    private fun uploadFile(byteArray: ByteArray, code: Int) {
        // The upload callback is posted to the main handler before it touches views. It also
        // dismisses the loading indicator that onActivityResult showed.
        OSSClientHelper.uploadByteArray(byteArray) {
            Tool.mHandler.post {
                dismissLoading()

                // Skips all UI work once the fragment is no longer visible.
                if (!isVisible)
                    return@post

                // what == 1 marks success, with the object key in obj1. For example, a bank card
                // upload stores the key in bankCardFrontImg and starts bank-card OCR. An ID front
                // upload starts ID OCR with side 0, and an ID back upload is only stored.
                if (it.what == 1) {


                    // The string template turns obj1 into text; a null obj1 would be stored as
                    // "null".
                    val objectKey = "${it.obj1}"
                    when (code) {
                        REQUEST_CODE_ID_CARD_FRONT -> {
                            idCardFrontImg = objectKey
                            ocrIdCard(idCardFrontImg, 0)
                        }
                        REQUEST_CODE_ID_CARD_BACK ->
                            idCardBackImg = objectKey
                        REQUEST_CODE_BANK_CARD -> {
                            bankCardFrontImg = objectKey
                            ocrBankCard(bankCardFrontImg)
                        }
                    }

                    LogUtil.e("上传身份证地址", "${it.obj1}")
                } else toast("上传失败")
            }
        }
    }

    /**
     *
     * 识别银行卡
     * */
    fun ocrBankCard(bankCardFrontImg: String) {
        // Shows no loading indicator. On code 200 it overwrites the card number and bank fields
        // with the recognized values; other codes change nothing.
        doAsync {
            val response = AccountInfoRepo.ocrBankCard(bankCardFrontImg)
            uiThreadExt {
                response.success {
                    val ocrBankCardBean =
                        GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<OCRBankCardBean>())
                            .create()
                            .fromJson(data, OCRBankCardBean::class.java)
                    if (ocrBankCardBean.code == 200) {
                        edit_bank_card_num.setText(ocrBankCardBean.data.cardNumber)
                        choose_openbank.setText(ocrBankCardBean.data.issuer)
                    }
                }
                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     *
     * 识别身份证
     * */
    fun ocrIdCard(idCardFrontImg: String, side: Int) {
        // side is passed through to the repository unchanged. On code 200 the name and ID number
        // fields are overwritten. A failed response only dismisses the loading indicator, with no
        // message.
        showLoading()
        doAsync {
            val response = AccountInfoRepo.ocrIdCard(idCardFrontImg, side)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val idCardBean =
                        GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<OCRIDCardBean>())
                            .create()
                            .fromJson(data, OCRIDCardBean::class.java)
                    if (idCardBean.code == 200) {
                        edit_name.setText(idCardBean.data.name)
                        edit_id_card.setText(idCardBean.data.idNo)
                    }
                }


            }
        }


    }

    /**
     * All five fields must be non-empty. Whitespace counts as content, so a name of "  " passes
     * this check.
     */
    private fun isBtnEnable(): Boolean =
            edit_name.text.isNullOrEmpty().not()
                    && edit_id_card.text.isNullOrEmpty().not()
                    && edit_bank_card_num.text.isNullOrEmpty().not()
                    && edit_phone.text.isNullOrEmpty().not()
                    && choose_openbank.text.isNullOrEmpty().not()
}
