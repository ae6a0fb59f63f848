/*
 * Provides the screen for creating or editing a counter, which has a title, a description, a
 * banner image, a discount and a set of selected products. When newInstance gets a real id, the
 * presenter loads that counter and showDefaultView fills the form; with -1 the form starts empty.
 * Products picked in SelectProductsFragment come back through onFragmentResult, are drawn into
 * fbl_container, and their ids go to reqCurPolicy, whose reply in showCurPolicy sets earnMoney,
 * the ceiling the discount watcher enforces. The banner URL comes from CounterBannerDialog, or
 * from a photo that is compressed and uploaded on a background thread, and saveSmallCounter sends
 * everything to the presenter.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.createcounter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.flexbox.FlexboxLayout
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.counter.selectProducts.SelectProductsFragment
import com.pribenor.weshopandroid.state.SelectProductsState
import com.pribenor.weshopandroid.view.dialog.CounterBannerDialog
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.CounterInfo
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.util.DefaultTextWatcher
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.Tool

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.fragment_create_counter.*
import kotlinx.android.synthetic.main.item_selected_products.view.*

import org.jetbrains.anko.doAsync

import me.iwf.photopicker.PhotoPicker

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * PermissionsDispatcher uses this annotation to supply showCameraWithPermissionCheck and the
 * two-argument onRequestPermissionsResult called below.
 */
@RuntimePermissions
class CreateCounterFragment : BaseMvpSupportFragment<CreateCounterContract.View, CreateCounterPresenter>(),
        CreateCounterContract.View {

    override var mPresenter: CreateCounterPresenter = CreateCounterPresenter()

    /**
     * Upper limit for the discount field. showCurPolicy sets it, calculateTotalEarnMoney resets it
     * to 0 until the reply arrives, and showDefaultView first fills it with the sum of product
     * prices.
     */
    private var earnMoney = 0f

    /**
     * Current product selection. Its order fixes the order of the comma-joined id string, and it
     * is handed to SelectProductsFragment to preselect items.
     */
    val list = ArrayList<SelectProductsState.MySelectedCounterInfo>()

    /**
     * Stays empty until a banner is picked or uploaded, and saveSmallCounter refuses to save while
     * it is empty.
     */
    var bannerUrl = ""

    companion object {
        /**
         * Pass -1 to create a new counter; any other id puts the screen in edit mode.
         */
        fun newInstance(counterId: Long): CreateCounterFragment {
            return CreateCounterFragment().apply {
                val bundle = Bundle()
                bundle.putLong("counterId", counterId)
                arguments = bundle
            }
        }
    }

    /**
     * Read on first use. The value falls back to -1 if the key is absent, and the call throws if
     * the fragment was built without arguments.
     */
    private val counterId: Long by lazy {
        arguments!!.getLong("counterId", -1L)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_create_counter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (counterId != -1L) {
            mPresenter.getCounterInfo(counterId.toString())
        }

        toolbar.setBackListener {
            activity!!.onBackPressed()
        }
        fl_banner.setOnClickListener {
            showCounterBannerDialog()
        }
        ll_select_products.setOnClickListener {
            // Request code 1000 is the one onFragmentResult matches to take the new selection.
            startForResult(SelectProductsFragment.newInstance(list), 1000)
        }

        tv_save.setOnClickListener {
            saveSmallCounter()
        }
        edit_discount_price.addTextChangedListener(object : DefaultTextWatcher() {

            // Each setText below runs this watcher again on the rewritten text, so every rule must
            // leave text that passes the earlier rules.
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (s == null) {
                    throw NullPointerException()
                }
                val length = s.length
                if (length == 0) {
                    return
                }
                //必保留两位小数
                if (s.toString().contains(".") && s.length - 1 - s.toString().indexOf(".") > 2) {
                    s.toString().subSequence(0, s.toString().indexOf(".") + 3).apply {
                        edit_discount_price.setText(this)
                        edit_discount_price.setSelection(this.length)
                    }
                }

                //第一个字符为0，第二个字符不能为数字
                if (s.toString().trim().substring(0) == ".") {
                    edit_discount_price.setText("0$s")
                    edit_discount_price.setSelection(2)
                    return
                }
                // A leading zero may only be followed by a dot: "05" is cut back to "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length > 1
                        && s.toString().substring(1, 2) != ".")
                {
                    edit_discount_price.setText(s.subSequence(0, 1))
                    edit_discount_price.setSelection(1)
                    return
                }

                if (s.isNotEmpty()) {
                    var input = s.toString()
                    // A two-character entry with a dot, such as "5.", gets a trailing 0 before it
                    // is parsed.
                    if (s.contains(".") && s.length == 2) {
                        input += "0"
                    }
                    // Clamps to the ceiling. With earnMoney 12.5, typing "20" replaces the text
                    // with "12.50".
                    if (input.isNotEmpty() && input.toFloat() > earnMoney) {
                        DecimalFormat("0.00").format(earnMoney).apply {
                            edit_discount_price.setText(this)
                            edit_discount_price.setSelection(this.length)
                        }
                    }
                }
            }
        })

    }

    override fun showDefaultView(counterInfo: CounterInfo) {
        edit_counter_name.setText(counterInfo.counterTitle)
        edit_counter_des.setText(counterInfo.remark)
        context!!.apply {
            GlideUtil.loadImage(this, counterInfo.counterImage, iv_cover)
            iv_add_image.visibility = View.GONE
            tv_banner_text.visibility = View.GONE
        }
        bannerUrl = counterInfo.counterImage

        fbl_container.removeAllViews()
        list.clear()
        earnMoney = 0f
        counterInfo.prods.forEach {
            list.add(SelectProductsState.MySelectedCounterInfo(it.proId, it.proName, it.titleTag, it.titlePrice, it.smallImgUrl))
           // For product prices "3.5" and "6", earnMoney becomes 9.5 until calculateTotalEarnMoney
           // replaces it.
           earnMoney += it.titlePrice.toFloat()
        }

        edit_discount_price.setText(counterInfo.unitDiscount.toString())

        list.forEach {
            val product = createProductItem(it)
            val lp = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            // setMargins takes pixels, so these gaps are not scaled by screen density.
            lp.setMargins(0, 10, 10, 0)
            fbl_container.addView(product, lp)
        }
        calculateTotalEarnMoney(list)
    }

    private fun showCounterBannerDialog() {
        CounterBannerDialog.getInstance(object : CounterBannerDialog.Callback {
            // This path receives a ready image URL and needs no upload.
            override fun callback(bannerImg: String) {
                bannerUrl = bannerImg
                context!!.apply {
                    GlideUtil.loadImage(this, bannerImg, iv_cover)
                    iv_add_image.visibility = View.GONE
                    tv_banner_text.visibility = View.GONE
                }
            }

            override fun selectPhoto() {
                SelectImageBottomSheet(context!!, object : SelectImageBottomSheet.Callback {
                    override fun openCamera() {
                        // showCamera runs only once the camera permission is held. A permanent
                        // denial goes to cameraNeverAskAgain instead.
                        this@CreateCounterFragment.showCameraWithPermissionCheck()
                    }

                    override fun selectGallery() {
                        startGalleryApp()
                    }
                }).show()
            }
        }).show(childFragmentManager, CounterBannerDialog::class.java.name)
    }

    /**
     * 保存小专柜
     * counterTitle 专柜名称
     * remark       备注或者描述
     * counterImage 专柜图片(Banner)
     * unitDiscount 折扣值
     * [prodIds]    商品id列表，用“,”隔开
     */
    private fun saveSmallCounter() {
        val counterName = edit_counter_name.text.toString()
        val remark = edit_counter_des.text.toString()
        var discount = edit_discount_price.text.toString()
        val prodIds = StringBuffer()
        // Checks run in order, and only the first failing one shows its toast; nothing reaches the
        // presenter until all of them pass.
        when {
            counterName.isEmpty() -> {
                toast("请输入专柜名称")
            }
            remark.isEmpty() -> {
                toast("请输入专柜描述")
            }
            bannerUrl.isEmpty() -> {
                toast("请选择专柜主题图")
            }
            // Fewer than two products blocks saving.
            list.isEmpty() || list.size < 2 -> {
                toast("请选择2~4个产品作为专柜")
            }
            else -> {
                // Joins ids with commas and no trailing comma: ids 7, 9 and 12 give "7,9,12".
                list.forEachIndexed { index, item ->
                    if (index == list.size - 1) {
                        prodIds.append(item.proId)
                    } else {
                        prodIds.append("${item.proId},")
                    }
                }
                // An empty discount field is sent as "0".
                if (discount.isEmpty()) {
                    discount = "0"
                }
                // An id other than -1 updates the existing counter; otherwise a new one is
                // created.
                if (counterId != -1L) {
                    mPresenter.updateCounter(counterName, remark, bannerUrl, prodIds.toString(), discount, counterId)
                } else {
                    mPresenter.saveCounter(counterName, remark, bannerUrl, prodIds.toString(), discount)
                }
            }
        }
    }

    override fun saveCounterSuccess() {
        toast("保存成功")
        // Returns RESULT_OK to the fragment that started this one, before the screen is popped.
        setFragmentResult(Activity.RESULT_OK, Bundle())
        activity!!.onBackPressed()
    }

    @NeedsPermission(value = [Manifest.permission.CAMERA])
    fun showCamera() {
        // Camera capture is cropped to a 5:2 ratio. The result comes back to onActivityResult as
        // request 101.
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(5, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(context!!, this, 101)
    }

    fun startGalleryApp() {
        // The gallery picker allows one photo and uses the same 5:2 crop and request code 101, so
        // both sources go through uploadCameraImage.
        PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(5, 2)
                .setCropColors(R.color.color_theme, R.color.color_theme)
                .start(context!!, this, 101)
    }

    @OnNeverAskAgain(value = [Manifest.permission.CAMERA])
    fun cameraNeverAskAgain() {
        showPermissionSettingDialog()
    }

    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)//APP名称
        AlertDialog.Builder(context!!)
                .setPositiveButton("设置") { _, _ ->
                    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context!!.packageName, null)
                    // onActivityResult handles only 101, so nothing runs when the user returns
                    // from settings.
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消") { _, _ -> }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-$appName-权限管理中开启权限,不开启存储权限或手机权限将会关闭${appName}，确定不开启吗？")
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant result to PermissionsDispatcher, which then calls showCamera or
        // cameraNeverAskAgain.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1000) { //选择默认商品回调
                // The cast expects a non-null bundle holding "selectProducts". The old chips and
                // list are dropped and rebuilt from this selection in its order.
                val selectProduct = data?.getSerializable("selectProducts") as SelectProductsState
                fbl_container.removeAllViews()
                list.clear()
                list.addAll(selectProduct.selectedList)
                selectProduct.selectedList.forEach {
                    val product = createProductItem(it)
                    val lp = FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT)
                    lp.setMargins(0, 10, 10, 0)
                    fbl_container.addView(product, lp)
                }
                calculateTotalEarnMoney(list)
            }
        }

    }

    override fun showCurPolicy(earnMoney: Float) {
        this.earnMoney = earnMoney
        // Shows the ceiling with two decimals, so 12.5 is displayed as "12.50".
        tv_total_earn.text = DecimalFormat("0.00").format(this.earnMoney)
    }

    /**
     * 计算赚钱
     */
    private fun calculateTotalEarnMoney(list: java.util.ArrayList<SelectProductsState.MySelectedCounterInfo>) {
        // While the policy request is pending the ceiling is 0, so any positive discount typed
        // then is clamped to "0.00".
        earnMoney = 0f
        val prodIds = StringBuffer()
        list.forEachIndexed { index, item ->
            if (index == list.size - 1) {
                prodIds.append(item.proId)
            } else {
                prodIds.append("${item.proId},")
            }
        }
        mPresenter.reqCurPolicy(prodIds.toString())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // Both the camera and the gallery picker use request code 101.
            if (requestCode == 101) {
                //拍照上传
                uploadCameraImage(data)
            }
        }
    }

    /**
     * 创建商品信息
     */
    private fun createProductItem(item: SelectProductsState.MySelectedCounterInfo): View {
        // Inflated without a parent, so the item's layout params come from the
        // FlexboxLayout.LayoutParams its callers pass to addView.
        val view = LayoutInflater.from(context).inflate(R.layout.item_selected_products, null)
        view.tv_product_name.text = item.proName
        view.tv_tittle_tag.text = item.titleTag
        view.tv_money_earned.text = "¥ ${item.titlePrice}"
        GlideUtil.loadImage(context!!, item.smallImgUrl, view.iv_product_img)
        return view
    }

    private fun uploadCameraImage(data: Intent?) {
        // The picked path is read from the "CAMEAR_PATH" extra, and the call throws if the extra
        // is missing.
        val cameraPath = data?.getStringExtra("CAMEAR_PATH")!!
        LogUtil.e("filepath", cameraPath)

        showLoading()
        //upload file
        doAsync {
            try {
                val bs = compZip(cameraPath)
                uploadFile(bs)
            } catch (e: Exception) {
                Tool.mHandler.post {
                    dismissLoading()
                    toast("upload_error")
                }
            }
        }
    }

    private fun compZip(fromFile: String): ByteArray {
        // A null result throws, and the catch in uploadCameraImage handles it.
        return ZipUtils.compFile(fromFile)!!
    }

    private fun uploadFile(fromFile: ByteArray?) {
        OSSClientHelper.uploadByteArray(fromFile!!) { msg ->
            if (msg.what == 1) {
                Tool.mHandler.post {
                    dismissLoading()
                    toast("选择成功")
                    bannerUrl = msg.obj1.toString()
                    context!!.apply {
                        GlideUtil.loadImage(this, msg.obj1.toString(), iv_cover)
                        iv_add_image.visibility = View.GONE
                        tv_banner_text.visibility = View.GONE
                    }

                }
            } else {
                Tool.mHandler.post { dismissLoading() }
                toast("upload_error")
            }
        }
    }

    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

}
