/*
 * Lets the user replace the bank card on a verified account and returns the new details to the
 * caller. Name and ID number start from the ProfileInfo in the arguments. The card number and bank
 * can come from a photo, which is compressed, uploaded and then read by the backend's card
 * recognition, and the bank can also be picked in OpeningBankActivity. Submit needs all five
 * fields filled, and commit also checks the phone number before sending. On a 200 answer it copies
 * the profile with the new card, bank and phone, sets it as the RESULT_OK result and pops back.
 */
package com.pribenor.weshopandroid.user.profile.fragment.accountinfo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.ValidatorUtils
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.activity.IDCardCameraActivity
import com.pribenor.weshopandroid.user.profile.activity.OpeningBankActivity
import com.pribenor.weshopandroid.user.profile.util.EmojiInputFilter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.OCRBankCardBean
import com.pribenor.weshoplib.model.ProfileInfo
import com.pribenor.weshoplib.repository.AccountInfoRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.util.enable
import kotlinx.android.synthetic.main.user_profile_fragment_modify_bank_card.*
import me.iwf.photopicker.PhotoPicker
import org.jetbrains.anko.doAsync
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * 修改银行卡: the account holder's name and ID number (filled from the profile), the new card (typed,
 * or read from a photo of it), its bank and the phone the bank holds. A change accepted by the
 * backend goes back to the caller as the updated ProfileInfo.
 */
@RuntimePermissions
class ModifyBankCardFragment : BaseSupportFragment() {

    companion object {
        /**
         * Camera and gallery both answer on this code; onActivityResult tells them apart by which
         * extra carries the path.
         */
        private const val REQUEST_CODE_BANK_CARD = 300
        private const val REQUEST_CODE_SELECT_BANK_NAME = 400

        fun getInstance(profileInfo: ProfileInfo): ModifyBankCardFragment {
            val fragment = ModifyBankCardFragment()
            fragment.arguments = Bundle().apply { putSerializable(ShowAccountInfoFragment.KEY_PROFILE_INFO, profileInfo) }
            return fragment
        }
    }

    /**
     * Read on first use from the arguments set by getInstance; the cast fails if another type was
     * stored under the key.
     */
    private val profileInfo by lazy { arguments!!.getSerializable(ShowAccountInfoFragment.KEY_PROFILE_INFO) as ProfileInfo }

    override fun getLayoutId(): Int = R.layout.user_profile_fragment_modify_bank_card

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setTitleText("修改银行卡")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        // All five inputs are linked to the commit button with the same test, isBtnEnable, which
        // checks every field at once.
        tv_commit.enable(edit_name) { isBtnEnable() }
        tv_commit.enable(edit_id_card) { isBtnEnable() }
        tv_commit.enable(edit_bank_card_num) { isBtnEnable() }
        tv_commit.enable(edit_phone) { isBtnEnable() }
        tv_commit.enable(choose_openbank) { isBtnEnable() }
        // Assigning filters replaces each field's whole filter list; the phone field gets no emoji
        // filter.
        edit_name.filters = arrayOf(EmojiInputFilter())
        edit_id_card.filters = arrayOf(EmojiInputFilter())
        edit_bank_card_num.filters = arrayOf(EmojiInputFilter())
        // Only name and ID number are prefilled; card, bank and phone are not taken from the
        // profile.
        edit_name.setText(profileInfo.realName)
        edit_id_card.setText(profileInfo.idCard)
        iv_take_bank_card.setOnClickListener { showSelectPhotoDialog() }
        choose_openbank.setOnClickListener {
            startActivityForResult(Intent(context, OpeningBankActivity::class.java), REQUEST_CODE_SELECT_BANK_NAME)
        }
        tv_commit.setOnClickListener { commit() }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera(requestCode: Int) {
        val intent = Intent(context, IDCardCameraActivity::class.java)
        intent.putExtra("IDType", IDCardCameraActivity.TYPE_BANK_CARD_FRONT)
        startActivityForResult(intent, requestCode)
    }

    /**
     * Runs when camera permission was denied with "don't ask again". The dialog can be left only
     * by a button, and "设置" opens this app's details page in system settings.
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
            .setPositiveButton("设置") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", context!!.packageName, null)
                startActivity(intent)
            }
            .setNegativeButton("取消") { _, _ -> }
            .setCancelable(false)
            .setMessage("请在“设置”-应用-$appName-权限管理中开启相机权限")
            .show()
    }

    private fun showSelectPhotoDialog() {
        SelectImageBottomSheet(context!!, object : SelectImageBottomSheet.Callback {
            override fun openCamera() {
                // Goes through the generated check, which asks for camera permission first if
                // needed.
                showCameraWithPermissionCheck(REQUEST_CODE_BANK_CARD)
            }

            override fun selectGallery() {
                PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setPreviewEnabled(true)
                    .setCrop(false)
                    .start(context!!, this@ModifyBankCardFragment, REQUEST_CODE_BANK_CARD)
            }
        }).show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant results to the generated PermissionsDispatcher code, which then calls
        // showCamera or cameraNeverAskAgain.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are dropped for both request codes.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            // the camera screen answers one path under "result", the gallery a list
            REQUEST_CODE_BANK_CARD -> {
                // The camera's single "result" path is used first; otherwise the first of the
                // gallery's "SELECTED_PHOTOS". With neither, nothing is uploaded.
                val path = data.getStringExtra("result") ?: data.getStringArrayListExtra("SELECTED_PHOTOS")?.firstOrNull()
                if (path != null) uploadBankCard(path)
            }
            // The bank chosen in OpeningBankActivity comes back as "bankname" and overwrites any
            // bank filled in by recognition.
            REQUEST_CODE_SELECT_BANK_NAME -> choose_openbank.setText(data.getStringExtra("bankname"))
        }
    }

    /** Uploads the card's photo and has the backend read its number and bank. */
    private fun uploadBankCard(path: String) {
        // The loading shown here stays up through upload and recognition. It is dismissed on an
        // upload failure or in ocrBankCard's result block.
        showLoading()
        // The first lambda is anko's exception handler. Any exception in the task, such as
        // ZipUtils.compFile returning null and failing !!, leads to the same dismiss and "上传失败" as
        // a failed upload.
        doAsync({ Tool.mHandler.post { dismissLoading(); toast("上传失败") } }) {
            OSSClientHelper.uploadByteArray(ZipUtils.compFile(path)!!) { msg ->
                Tool.mHandler.post {
                    // what == 1 continues with obj1's text as the image URL; any other value is
                    // treated as a failed upload.
                    if (msg.what == 1) {
                        ocrBankCard(msg.obj1.toString())
                    } else {
                        dismissLoading()
                        toast("上传失败")
                    }
                }
            }
        }
    }

    private fun ocrBankCard(imgUrl: String) {
        doAsync {
            val response = AccountInfoRepo.ocrBankCard(imgUrl)
            uiThreadExt {
                dismissLoading()
                // success means the call came back; whether the card was read depends on the code
                // in the body.
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<OCRBankCardBean>())
                        .create().fromJson(data, OCRBankCardBean::class.java)
                    if (bean.code == 200) {
                        // On code 200 the recognized number and issuer fill the card and bank
                        // fields, replacing whatever was typed there.
                        edit_bank_card_num.setText(bean.data.cardNumber)
                        choose_openbank.setText(bean.data.issuer)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    private fun commit() {
        val accountName = edit_name.text.toString()
        val idCard = edit_id_card.text.toString()
        val bankAccount = edit_bank_card_num.text.toString()
        val bankName = choose_openbank.text.toString()
        val reservedPhone = edit_phone.text.toString()
        // Only the phone is checked here; the other four fields need only be non-empty, which
        // isBtnEnable already requires. A failed check shows a toast and sends nothing.
        if (!ValidatorUtils.isPhoneNumber(reservedPhone)) {
            toast("请输入正确的手机号")
            return
        }
        showLoading()
        doAsync {
            val response = AccountInfoRepo.modifyBankAccount(accountName, idCard, bankAccount, bankName, reservedPhone)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        toast("修改成功")
                        // Only card, bank and reserved phone are copied into the result. Name and
                        // ID number keep the profile's values even if they were edited in the
                        // form.
                        val changed = profileInfo.copy(settleBankAccount = bankAccount, bankName = bankName, bankReservedPhone = reservedPhone)
                        // Returned under KEY_PROFILE_INFO so
                        // ShowAccountInfoFragment.onFragmentResult can read it; the result is set
                        // before pop.
                        setFragmentResult(Activity.RESULT_OK, Bundle().apply { putSerializable(ShowAccountInfoFragment.KEY_PROFILE_INFO, changed) })
                        pop()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    /**
     * True only when all five fields hold at least one character; whitespace counts as text.
     */
    private fun isBtnEnable(): Boolean = edit_name.text.isNotEmpty() && edit_id_card.text.isNotEmpty()
            && edit_bank_card_num.text.isNotEmpty() && edit_phone.text.isNotEmpty() && choose_openbank.text.isNotEmpty()
}
