/*
 * Shows one agent product's super-code stock and lets the user hand out codes through a share
 * sheet. The WX and QQ targets each request one code, while local save first asks for a count
 * through GenerateSuperCodeDialog. reqSuperCode fetches the codes, downloadQRCode downloads each
 * QR image and draws it onto a background PNG, and postSuperCodeState reports the used serial
 * numbers before sharing or showing a summary. The steps share codeList and optType: each new
 * request clears codeList and overwrites optType. Each network or file step runs in doAsync and
 * then returns to the UI thread.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.app.Activity
import android.app.AlertDialog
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
import android.os.Environment
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.hGet
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.view.dialog.GenerateSuperCodeDialog
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.SuperCodeData
import com.pribenor.weshoplib.model.SupperCodeBean
import com.pribenor.weshoplib.repository.SuperCodeRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import kotlinx.android.synthetic.main.fragment_super_code.*
import org.jetbrains.anko.doAsync
import java.io.File
import java.io.FileOutputStream

/**
 * Expects its arguments bundle to hold the agent data under the agentData key, which getInstance
 * sets; the lazy myAgentDataInfo read fails if that argument is missing.
 */
class SuperCodeFragment : BaseSupportFragment(){

    /**
     * Local copy of the stock count. It starts from myAgentDataInfo.storeNum and drops by the
     * number of reported serial numbers after each successful report. It is also passed to the
     * count dialog and the stock purchase screen.
     */
    private var curStoreNum = 0

    private val myAgentDataInfo: MyAgentDataInfo by lazy {
        arguments!!.getSerializable("agentData") as MyAgentDataInfo
    }

    /**
     * Targets compared against optType. They are plain fragment values, separate from the
     * ShareBottomSheet type constants that the share callback maps onto them.
     */
    private var typeWX = 0
    private val typeQQ = 1
    private val typeLocal = 2

    /**
     * One entry per code from the latest request, in the order of the server's list, so index 0 is
     * the single code used by the WX and QQ paths.
     */
    private val codeList: ArrayList<CodeModel> = ArrayList()
    /**
     * Target of the request in flight. It is read again after the report to choose between sharing
     * and the local summary, so it must stay unchanged from reqSuperCode until the report result.
     */
    private var optType = typeWX

    /**
     * Fills the header from the agent data. The back button sets RESULT_OK with an empty bundle
     * before popping, so the caller gets an OK result whenever the user leaves through the
     * toolbar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        tv_product_name.text = myAgentDataInfo.proName
        GlideUtil.loadImage(context!!,myAgentDataInfo.smallImgUrl,iv_product_img)
        curStoreNum = myAgentDataInfo.storeNum
        tv_store_num.text = curStoreNum.toString()
        toolbar.setBackListener{
            setFragmentResult(Activity.RESULT_OK,Bundle())
            activity!!.onBackPressed()
        }

        tv_share.setOnClickListener {
            showShareBottomSheet()
        }
    }

    /**
     * The two share targets always request exactly one code. Local save lets the dialog pick the
     * count, or jump to the purchase screen with the current stock.
     */
    private fun showShareBottomSheet(){
        val itemList = arrayListOf(
            ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share),
            ShareBottomSheet.ShareItemData("QQ好友", R.mipmap.ic_qq_share),
            ShareBottomSheet.ShareItemData("保存本地", R.mipmap.ic_save_local)
        )
        val sheet = ShareBottomSheet(context!!,itemList)
        sheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
            override fun callback(type: Int) {
                when(type){
                    ShareBottomSheet.SHARE_QQ_FRIEND -> {
                        optType = typeQQ
                        reqSuperCode(1)
                    }
                    ShareBottomSheet.WX_SESSION_TYPE -> {
                        optType = typeWX
                        reqSuperCode(1)
                    }
                    ShareBottomSheet.SAVE_LOCAL -> {
                        optType = typeLocal
                        val dialog = GenerateSuperCodeDialog.getInstance(curStoreNum,object : GenerateSuperCodeDialog.Callback {
                            override fun startStockPurchaseFragment() {
                                start(StockPurchaseFragment.getInstance(myAgentDataInfo.proId,myAgentDataInfo.superiorId,myAgentDataInfo.salePrice,curStoreNum))
                            }

                            override fun callback(num: Int) {
                                reqSuperCode(num)
                            }
                        })
                        dialog.show(childFragmentManager,GenerateSuperCodeDialog::class.java.name)
                    }
                }
            }
        })
        sheet.show()
    }

    /**
     * Clears codeList and shows the loader, then fetches num codes off the UI thread. On a 200
     * reply with codes, the loader stays up and control passes to downloadQRCode. An empty list
     * opens the stock-out dialog. Any other code, or a network error, dismisses the loader and
     * shows the mapped message.
     */
    private fun reqSuperCode(num: Int){
        codeList.clear()
        showLoading()

        doAsync {
            val result = SuperCodeRepo.getInstance().getSuperCode(num)

            uiThreadExt {
                result.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                    val superCode = gson.fromJson(data, SupperCodeBean::class.java)
                    if (superCode.code == 200){
                        // A 200 reply with an empty data list is treated as running out of stock.
                        if (superCode.data.isEmpty()){
                            dismissLoading()
                            showEmptyStockDialog()
                            return@success
                        }
                        downloadQRCode(superCode.data)
                    }else{
                        dismissLoading()
                        toast(ErrorCodeUtil.getErrorMessage(superCode))
                    }
                }

                result.err {
                    // A missing error body is passed on as an empty string.
                    val errorInfo = ErrorVo(responseCode,data ?: "")
                    dismissLoading()
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorInfo))
                }
            }
        }
    }

    /**
     * The positive button opens StockPurchaseFragment with the same product, superior, price and
     * current stock as the local-save dialog does.
     */
    private fun showEmptyStockDialog(){
        AlertDialog.Builder(context!!)
            .setMessage("你当前超级码库存数不足，无法发送，快去进货吧")
            .setPositiveButton("去进货") { dialog: DialogInterface, _: Int ->
                start(StockPurchaseFragment.getInstance(
                    myAgentDataInfo.proId,
                    myAgentDataInfo.superiorId,
                    myAgentDataInfo.salePrice,
                    curStoreNum))
                dialog.dismiss()
            }
            .setNegativeButton("取消"){dialog: DialogInterface, _: Int ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Works in the background in two passes. First, each code image is downloaded into the cache
     * dir as serialNo.jpg, and a CodeModel is recorded with that path, or with null if the
     * download fails. Second, each downloaded image is drawn onto the background and written to
     * DCIM as target_serialNo.png. Only after both passes does it return to the UI thread for
     * postSuperCodeState, which dismisses the loader on every path.
     */
    private fun downloadQRCode(codeData: List<SuperCodeData>){
        doAsync {
            for (code in codeData) {
                val imgPath = context!!.cacheDir.absolutePath + "/" + code.serialNo + ".jpg"
                val file = File(imgPath)
                // A file left by an earlier request with the same serial number is removed, so a
                // failed download leaves no old image at this path.
                if (file.exists()) {
                    file.delete()
                }
                hGet(code.superCodeImg)
                    .downloadTo(imgPath)
                    .exec()
                    .success {
                        codeList.add(CodeModel(code.serialNo, imgPath,null))
                    }.err {
                        codeList.add(CodeModel(code.serialNo,null,null))
                    }
            }


            val paint = Paint()
            paint.isAntiAlias = true
            // Draw each downloaded QR code onto the background image and save it as a PNG
            for(model in codeList){
                // Codes whose download failed are skipped, so their genImgPath stays null and
                // later steps count them as failures.
                if(model.codeImgPath.isNullOrEmpty()){
                    continue
                }
                // The background is decoded again for each code because it is recycled at the end
                // of each iteration.
                val background = BitmapFactory.decodeResource(
                    resources,
                    R.mipmap.bg_super_code
                )
                val qrCode = BitmapFactory.decodeFile(model.codeImgPath)

                // The output takes the background's size. RGB_565 has no alpha, so the white fill
                // and the background together cover every pixel.
                val newBitmap: Bitmap = Bitmap.createBitmap(
                    background.width,
                    background.height, Bitmap.Config.RGB_565)
                val cv = Canvas(newBitmap)
                cv.drawColor(Color.WHITE)
                val srcRect = Rect(0, 0, background.width, background.height)
                val destRect = Rect(
                    0, 0, background.width,
                    background.height
                )
                cv.drawBitmap(background, srcRect, destRect, paint)
                val rect1 = Rect(0, 0, qrCode.width, qrCode.height)
                // The QR image is scaled into a fixed 220 by 220 square with its top-left corner
                // at (154, 302) in background pixels, whatever size the downloaded image is.
                val rect2 = Rect(154, 302, 374, 522)
                cv.drawBitmap(qrCode, rect1, rect2, paint)

                background.recycle()
                qrCode.recycle()


                // Output goes to the DCIM folder in external storage, named from the serial
                // number, and any old file at that path is replaced.
                val targetImagePath = Environment.getExternalStorageDirectory().absolutePath+"/"+ Environment.DIRECTORY_DCIM + "/target_" + model.serialNo + ".png"
                val file2 = File(targetImagePath)
                if(file2.exists()){
                    file2.delete()
                }
                val fos = FileOutputStream(targetImagePath)
                // genImgPath is set unless compress throws; the stream is flushed and closed
                // either way.
                try{
                    newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                    model.genImgPath = targetImagePath
                }catch (e: Exception){
                    model.genImgPath = null
                }finally {
                    fos.flush()
                    fos.close()
                }
            }


            uiThreadExt {
                postSuperCodeState()
            }
        }
    }

    /**
     * Builds the list of serial numbers to report. For WX and QQ only the first code counts, and a
     * missing generated image ends the flow with a toast before anything is reported. For local
     * save, each code whose download succeeded, judged by codeImgPath, is reported. On a 200 reply
     * the displayed stock drops by the reported count, the chosen action runs and each generated
     * file is sent to the media scanner. Any other reply, or a network error, deletes the
     * generated files and shows a message.
     */
    private fun postSuperCodeState(){
        val sucList = ArrayList<String>()
        if(optType == typeWX){
            if(codeList[0].genImgPath == null){
                dismissLoading()
                toast("二维码下载失败")
                return
            }
            sucList.add(codeList[0].serialNo)
        }else if(optType == typeQQ){
            if(codeList[0].genImgPath == null){
                dismissLoading()
                toast("二维码下载失败")
                return
            }
            sucList.add(codeList[0].serialNo)
        }else if(optType == typeLocal){
            codeList.forEach {
                if(it.codeImgPath != null){
                    sucList.add(it.serialNo)
                }
            }
        }

        doAsync {
            val result = SuperCodeRepo.getInstance().postSuperCodeState(sucList)

            uiThreadExt {
                dismissLoading()
                result.success {
                    val baseVo = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, BaseVo::class.java)
                    if(baseVo.code == 200){
                        LogUtil.e("superCode","上报成功")
                        // Example: with a stock of 10 and three local codes downloaded, sucList
                        // has 3 entries and the count becomes 7.
                        curStoreNum -= sucList.size
                        tv_store_num.text = curStoreNum.toString()
                        if(optType == typeWX){
                            startWxShare()
                        }else if(optType == typeQQ){
                            startQQShare()
                        }else if(optType == typeLocal){
                            showLocalResult()
                        }

                        codeList.forEach {
                            if(it.genImgPath != null){
                                // The scan-file broadcast makes each saved PNG in DCIM visible to
                                // media apps.
                                context!!.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(File(it.genImgPath))))
                            }
                        }
                    }else{
                        deleteLocalGenImgs()
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                result.err {
                    val errorInfo = ErrorVo(responseCode,data ?: "")
                    deleteLocalGenImgs()
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorInfo))
                }
            }
        }
    }

    /**
     * Counts by genImgPath, so a code counts as a success only if its PNG was written. Example: 5
     * codes with 4 written gives the mixed toast with 1 failure and 4 successes; 0 written gives
     * the plain failure toast.
     */
    private fun showLocalResult(){
        val successNum = codeList.count {
            it.genImgPath != null
        }
        if(successNum == 0){
            toast("二维码下载失败")
            return
        }

        val failNum = codeList.count {
            it.genImgPath == null
        }
        if(failNum == 0){
            toast("二维码下载成功")
        }else{
            toast("二维码下载失败 ${failNum} 张，成功 ${successNum} 张")
        }
    }

    /**
     * Both share helpers use the first entry. postSuperCodeState has already returned early if its
     * genImgPath was null, so the non-null assertion holds on this path.
     */
    private fun startQQShare(){
        ShareUtil.getInstance().shareQQImage(activity!!,codeList[0].genImgPath!!,BaseUiListener())
    }

    private fun startWxShare(){
        ShareUtil.getInstance().shareWxImage(context!!, 0,codeList[0].genImgPath!!)
    }

    /**
     * Removes only the generated DCIM PNGs; the downloaded JPGs in the cache dir stay in place.
     */
    private fun deleteLocalGenImgs(){
        codeList.forEach {
            if(it.genImgPath != null){
                val file = File(it.genImgPath)
                if(file.exists() && file.isFile){
                    file.delete()
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_super_code

    companion object {
        /**
         * Stores the agent data under the key that myAgentDataInfo reads; a fragment created any
         * other way has no such argument to read.
         */
        fun getInstance(data: MyAgentDataInfo) : SuperCodeFragment{
            val fragment = SuperCodeFragment()
            val bundle = Bundle()
            bundle.putSerializable("agentData",data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * serialNo identifies the code. codeImgPath is the downloaded cache image, or null if the
     * download failed. genImgPath is the generated DCIM image, or null if it was not written.
     */
    data class CodeModel(var serialNo: String,var codeImgPath: String?,var genImgPath: String?)
}
