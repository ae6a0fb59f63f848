/*
 * Lets the user attach a tag, a product category and up to three cover images to an announcement
 * draft, then save the draft locally, preview it or publish it. All edits go into the DraftData
 * object held by the hosting InformationActivity, so the preview and publish paths read the same
 * state. Tag and category lists are fetched from AnnouncementRepo on a background thread, cached,
 * and offered in a TagPopWindow whose callback writes the chosen id back into the draft. Cover
 * images come from PhotoPicker under request code 101, either from the camera behind a runtime
 * permission or from the gallery. Each image is compressed and uploaded through OSSClientHelper,
 * and its URL is appended to a comma-separated string that is mirrored into the draft.
 */
package com.pribenor.weshopandroid.information.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.ZipUtils
import com.prirovia.common.widget.dialog.SelectImageBottomSheet
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.view.TagPopWindow
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.LabelType
import com.pribenor.weshoplib.model.LabelTypeBean
import com.pribenor.weshoplib.model.SelectProductTypeInfo
import com.pribenor.weshoplib.model.SlectProductTypeListBean
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.OSSClientHelper
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.Tool

import me.iwf.photopicker.PhotoPicker

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.json.JSONObject

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions

/**
 * RuntimePermissions makes PermissionsDispatcher generate showCameraWithPermissionCheck and the
 * two-argument onRequestPermissionsResult helper that startCameraApp and the permission override
 * call.
 */
@RuntimePermissions
class AddTagAndCoverFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.info_fragment_add_tag_and_cover
    }

    /**
     * Cached tag list, filled by the first successful fetch in getLabelTypes and reused on later
     * taps. After a failed fetch it stays empty, so the next tap asks the server again.
     */
    var labelList: ArrayList<LabelType> = arrayListOf();
    /**
     * Cached product categories, filled and reused by getProductTypes in the same way;
     * showProductTypeFromDraft does not fill it.
     */
    var productTypeList: ArrayList<SelectProductTypeInfo> = arrayListOf();


    //封面图片地址
    private val coverImageList: ArrayList<String> = arrayListOf();
    /**
     * Resolved on first access, which happens in initData during onActivityCreated; the cast
     * throws if the host activity is not an InformationActivity.
     */
    private val draftDataDelegate = lazy { (activity as InformationActivity).draftData }
    /**
     * Points at the host activity's draft object, so choices made here are visible to anything
     * else in that activity that reads it.
     */
    internal val draftData: DraftData by draftDataDelegate

    /**
     * initData runs before the listeners are set, so the draft's existing tag, category and covers
     * are already on screen when the user can tap.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);
        hideSoftInput()
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            activity!!.onBackPressed()
        }
        initData()
        initViewEvent()
    }

    private fun initViewEvent() {
        // The placeholder row and the filled-in text both open the tag list, so a chosen tag can
        // be changed by tapping it again.
        view!!.findViewById<LinearLayout>(R.id.ll_add_label).setOnClickListener {
            getLabelTypes();
        }
        view!!.findViewById<TextView>(R.id.tv_tag).setOnClickListener {
            getLabelTypes();
        }
        // Same pairing for the category: the placeholder row and the chosen name both reopen the
        // list.
        view!!.findViewById<LinearLayout>(R.id.ll_add_product_type).setOnClickListener {
            getProductTypes()
        }
        view!!.findViewById<TextView>(R.id.tv_product_type).setOnClickListener {
            getProductTypes()
        }
        view!!.findViewById<ImageView>(R.id.iv_add_image).setOnClickListener {
            //选择照片
            selectPhotos();
        }
        view!!.findViewById<TextView>(R.id.tv_save_draft).setOnClickListener {
            saveDraft();
        }

        // Preview shows the current in-memory draft, including changes not yet saved to
        // preferences.
        view!!.findViewById<TextView>(R.id.tv_preview).setOnClickListener {
            start(AnnouncementDetailFragment.newInstance(-1, draftData))
        }

        view!!.findViewById<TextView>(R.id.tv_publish).setOnClickListener {
            publishNews();
        }
    }

    /**
     * 获得拍照权限后启动相机
     */
    @NeedsPermission(Manifest.permission.CAMERA)
    fun showCamera() {
        // Camera shots are cropped to 4:3 like gallery picks, and the result comes back to
        // onActivityResult under request code 101.
        val builder = PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .setCropXY(4, 3)
                .setCropColors(R.color.color_theme, R.color.color_theme)

        builder.start(context!!, this, 101)
    }

    /**
     * 权限被永久拒绝后显示 设置 对话框
     */
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        // Runs when camera permission was denied with "don't ask again", so the system settings
        // screen is the only remaining way to grant it.
        showPermissionSettingDialog()

    }

    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
                .setPositiveButton("设置") { dialog, which ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context!!.packageName, null)
                    // onActivityResult only acts on 101, so returning from settings under 1001
                    // triggers nothing in this fragment.
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消") { _, _ -> }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-" + appName + "-权限管理中开启权限,不开启存储权限或手机权限将会关闭" + appName + "，确定不开启吗？")
                .show()
    }


    /**
     * 发布动态
     */
    private fun publishNews() {
        // -1 means no tag was chosen. Publishing requires a tag but not a category or covers, and
        // productType is sent as text even when it is -1.
        if (draftData.labelType == -1) {
            toast("请添加标签")
            return;
        }
        showLoading();
        doAsync {
            // Runs on a background thread; the result is handled on the UI thread below.
            val data = AnnouncementRepo.postAnnouncement(draftData.labelType.toString(), draftData.covers, draftData.content, draftData.title, draftData.productType.toString())
            uiThreadExt {
                dismissLoading()
                data.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val result = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    // A transport success can still carry a business error, so the body's code
                    // decides; only 200 counts as published.
                    if (result.code == 200) {
                        toast("创建成功等待审核")
                        (activity as InformationActivity).startActivity<InformationActivity>()
                        (activity as InformationActivity).clearDraftData()
                        // Clearing the saved preference drops the local draft after publishing. A
                        // new InformationActivity is started before this one finishes.
                        PrefUtil.saveDraft(context!!, "")
                        (activity as InformationActivity).finish()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(result))
                    }
                }

                data.err {
                    // Network-level failure; a null body is replaced with empty text before the
                    // error message is looked up.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }

        }
    }

    private fun initData() {
        // Each part is shown only if the draft has it: -1 for tag or category and an empty covers
        // string mean unset.
        if (draftData.labelType != -1) {
            showLabelTypeFromDraft()
        }

        if (draftData.productType != -1) {
            showProductTypeFromDraft()
        }

        if (draftData.covers.isNotEmpty()) {
            // covers is seeded with the draft's URLs so later uploads are appended after them with
            // a comma.
            covers.append(draftData.covers)
            showCoversFromDraft()
        }
    }

    private fun showCoversFromDraft() {
        // Empty pieces are skipped; for example "a,,b" shows two images.
        val coverArr = draftData.covers.split(",")
        if (coverArr.isNotEmpty()) {
            coverArr.forEach {
                if (it.isNotEmpty()) {
                    showSelectedImage(it)
                }
            }
        }
    }

    /**
     * The draft stores only the category id, so the category list is fetched again to find its
     * name. If no category matches, the placeholder row stays visible.
     */
    private fun showProductTypeFromDraft() {
        showLoading()
        doAsync {
            //查询产品所属分类
            val result = AnnouncementRepo.getProductCategories()
            uiThreadExt {
                dismissLoading()
                result.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val typeListBean = gson.fromJson<SlectProductTypeListBean>(it.data, SlectProductTypeListBean::class.java)

                    if (typeListBean.code == 200) {
                        typeListBean.data.forEach { it ->
                            if (it.categoryId == draftData.productType) {
                                view!!.findViewById<LinearLayout>(R.id.ll_add_product_type).visibility = View.GONE
                                view!!.findViewById<TextView>(R.id.tv_product_type).visibility = View.VISIBLE
                                view!!.findViewById<TextView>(R.id.tv_product_type).text = it.categoryName
                            }
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(typeListBean))
                    }
                }

                result.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    private fun showLabelTypeFromDraft() {
        view!!.findViewById<LinearLayout>(R.id.ll_add_label).visibility = View.GONE
        view!!.findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_tag).text = draftData.labelName
    }

    private fun saveDraft() {
        val jsonObject = JSONObject()
        jsonObject.put("title", draftData.title)
        jsonObject.put("content", draftData.content)
        jsonObject.put("labelType", draftData.labelType)
        jsonObject.put("labelName", draftData.labelName)
        jsonObject.put("productType", draftData.productType)
        // Throws if no user info is loaded.
        jsonObject.put("agentId", GlobalState.userInfo!!.id)
        if (draftData.covers.isNotEmpty()) {
            // Takes the whole covers string, from index 0 to its length.
            val temp = draftData.covers.substring(0, draftData.covers.length)
            jsonObject.put("covers", temp)
        } else {
            jsonObject.put("covers", "")
        }
        // The save time is stored with the draft.
        jsonObject.put("time", System.currentTimeMillis())
        val drafts = jsonObject.toString()
        // Overwrites any earlier draft in preferences, then replaces this screen with a fresh
        // InformationActivity.
        PrefUtil.saveDraft(context!!, drafts)
        toast("保存成功")
        (activity as InformationActivity).startActivity<InformationActivity>()
        (activity as InformationActivity).finish()
    }

    /**
     * 选择照片
     */
    private fun selectPhotos() {
        //底部弹出进行用户选择
        SelectImageBottomSheet(context!!, object : SelectImageBottomSheet.Callback {
            override fun openCamera() {
                startCameraApp();
            }

            override fun selectGallery() {
                startGalleryApp()
            }
        }).show()
    }

    /**
     * 申请相机权限后拍照
     */
    private fun startCameraApp() {
        // PermissionsDispatcher calls showCamera if camera permission is held or gets granted,
        // otherwise it asks for the permission first.
        showCameraWithPermissionCheck()
    }

    /**
     * 从相册选择照片
     */
    private fun startGalleryApp() {
        // Allows only one photo per pick, with no preview and a 4:3 crop; the result uses the same
        // request code 101 as the camera.
        val builder = PhotoPicker.builder()
                .setPhotoCount(1)
                .setPreviewEnabled(false)
                .setCrop(true)
                .setCropXY(4, 3)
                .setCropColors(R.color.color_theme, R.color.color_theme)

        builder.start(context!!, this, 101)
    }

    /**
     * 权限申请结果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher so that showCamera or cameraNeverAskAgain
        // runs.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * 从选择界面返回
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both arrive here under 101; other request codes such as 1001
        // are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // data.extras!! throws if the returned intent has no extras.
            if (data != null && !data.extras!!.isEmpty) {
                showLoading();
                doAsync {
                    // 添加上传文件
                    val path = data.getStringExtra("CAMEAR_PATH")
                    val compFile = compImageFile(path)
                    uploadFile(compFile);
                }
            }
        }
    }

    /**
     * 上传单文件服务器
     */
    private fun uploadFile(data: ByteArray) {
        // The callback is posted to Tool.mHandler before touching views and covers. what == 1
        // marks success, and obj1 holds the uploaded URL.
        OSSClientHelper.uploadByteArray(data) { msg ->
            Tool.mHandler.post {
                dismissLoading()
                if (msg.what == 1) {
                    // Example: empty covers plus "u1" gives "u1", and a second upload gives
                    // "u1,u2", which is copied into the draft.
                    if (covers.isNotEmpty()) {
                        covers.append("," + msg.obj1)
                    } else {
                        covers.append(msg.obj1.toString())
                    }
                    draftData.covers = covers.toString()
                    showSelectedImage(msg.obj1.toString())
                } else {
                    toast("上传失败")
                }
            }
        }
    }

    /**
     * Comma-joined URLs of every cover shown here, seeded from the draft in initData and extended
     * by uploadFile. It is declared below the methods but is initialised when the object is built.
     */
    private val covers = StringBuffer()

    //显示选择的图片
    private fun showSelectedImage(url: String) {
        // coverImageList counts every image shown, whether it came from the draft or from a new
        // upload.
        coverImageList.add(url)
        val imageView = ImageView(context)
        // Thumbnail size is 90x61 dp; the margins below are raw pixels, not dp.
        val width = SizeUtil.dip2px(context!!, 90.toFloat())
        val height = SizeUtil.dip2px(context!!, 61.toFloat())
        val layoutParam = LinearLayout.LayoutParams(width, height)
        layoutParam.setMargins(20, 0, 20, 0)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        view!!.findViewById<LinearLayout>(R.id.ll_image_container).addView(imageView, layoutParam)
        GlideUtil.loadImage(context!!, url, imageView);
        //更新封面图片数量
        view!!.findViewById<TextView>(R.id.tv_add_cover).text = "添加照片(" + coverImageList.size + "/3)"
        // Only the add button is hidden at three images; the count label keeps showing n/3.
        if (coverImageList.size == 3) {
            //当前达到三张图片隐藏选择按钮
            view!!.findViewById<ImageView>(R.id.iv_add_image).visibility = View.GONE
        }
    }

    /**
     * 压缩文件
     */
    private fun compImageFile(path: String): ByteArray {
        // ZipUtils.compFile turns the picked file into the bytes that get uploaded.
        return ZipUtils.compFile(path)
    }


    /**
     * 获取标签列表信息
     */
    private fun getLabelTypes() {
        // Uses the cached list if there is one; only an empty cache leads to a network request.
        if (labelList.isNotEmpty()) {
            showLabelTypePopWindow();
        } else {
            showLoading()
            doAsync {
                val result = AnnouncementRepo.getLabelTypeList()
                uiThreadExt {
                    dismissLoading()
                    result.success {
                        val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                        val typeBean = gson.fromJson<LabelTypeBean>(it.data, LabelTypeBean::class.java)
                        if (typeBean.code == 200) {
                            // Appended to the cache so later taps skip the fetch.
                            labelList.addAll(typeBean.data)
                            showLabelTypePopWindow()
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(typeBean))
                        }
                    }

                    result.err {
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                    }
                }
            }
        }

    }

    /**
     * 获取产品所属类别信息
     */
    private fun getProductTypes() {
        // Same caching as tags: after the first successful fetch, later taps show the cached list
        // with no request.
        if (productTypeList.isNotEmpty()) {
            showProductTypeDialog(productTypeList)
        } else {
            showLoading()
            doAsync {
                //查询产品所属分类
                val result = AnnouncementRepo.getProductCategories()
                uiThreadExt {
                    dismissLoading()
                    result.success {
                        val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                        val typeListBean = gson.fromJson<SlectProductTypeListBean>(it.data, SlectProductTypeListBean::class.java)

                        if (typeListBean.code == 200) {
                            productTypeList.addAll(typeListBean.data)
                            showProductTypeDialog(productTypeList)
                        } else {
                            toast(ErrorCodeUtil.getErrorMessage(typeListBean))
                        }
                    }

                    result.err {
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                    }
                }
            }
        }

    }

    /**
     * 显示产品所属分类
     */
    fun showProductTypeDialog(data: List<SelectProductTypeInfo>) {
        // Category ids and names become popup items. The chosen id is written to the draft but the
        // name goes only to the view, which is why showProductTypeFromDraft looks the name up
        // again.
        val items: ArrayList<TagPopWindow.ItemInfo> = arrayListOf()
        data.forEach {
            items.add(TagPopWindow.ItemInfo(it.categoryId, it.categoryName))
        }

        val callback = object : TagPopWindow.SelectTagCallback {
            override fun callback(id: Int, name: String) {
                draftData.productType = id
                view!!.findViewById<LinearLayout>(R.id.ll_add_product_type).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_product_type).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_product_type).text = name
            }
        }

        val window = TagPopWindow(context!!, items, callback)
        // Shown as a drop-down below the placeholder row, shifted 26 dp to the right.
        window.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.ll_add_product_type), SizeUtil.dip2px(context!!, 26.toFloat()), 0)
    }

    /**
     * 显示标签弹出框
     */
    fun showLabelTypePopWindow() {
        val items: ArrayList<TagPopWindow.ItemInfo> = arrayListOf()
        labelList.forEach {
            items.add(TagPopWindow.ItemInfo(it.id, it.name))
        }
        val callback = object : TagPopWindow.SelectTagCallback {
            override fun callback(id: Int, name: String) {
                // Both id and name are stored for tags, so a reloaded draft can show the tag name
                // without fetching anything.
                draftData.labelType = id
                draftData.labelName = name

                view!!.findViewById<LinearLayout>(R.id.ll_add_label).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_tag).text = name;
            }
        }
        val window = TagPopWindow(context!!, items, callback)
        window.showAsDropDown(view!!.findViewById<LinearLayout>(R.id.ll_add_label), SizeUtil.dip2px(context!!, 26.toFloat()), 0)
    }

}
