/*
 * Shows a share page for a supplier or a product: a logo, a name, a QR code of the share URL, and
 * buttons that copy the link or share it to WeChat chat, WeChat Moments, QQ or Weibo. One of two
 * getInstance factories fills the arguments Bundle, and onActivityCreated copies it into four
 * supplier fields that every later share step reads. The WeChat and QQ paths fetch share copy from
 * CommonRepo on a doAsync background thread. They parse the reply with Gson, then pick a title,
 * text and thumbnail before calling ShareUtil. A reply code of 4000 calls logout in the IM and
 * login modules instead of sharing.
 */
package com.pribenor.weshopandroid.product.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.wxapi.WXEntryActivity
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class ProductRecommendFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.product_f_product_recommend
    }

    /**
     * Set only in product mode from the "productInfo" argument and null in supplier mode, so each
     * productInfo!! below sits behind an isFromMySales check.
     */
    var productInfo: ProductDetailInfo? = null

    companion object {
        /**
         * Product mode: stores the whole ProductDetailInfo as a Serializable and never sets
         * "isFromMySales", so that flag reads as false.
         */
        fun getInstance(productInfo: ProductDetailInfo): ProductRecommendFragment {
            val productRecommendFragment = ProductRecommendFragment()
            val args = Bundle()
            args.putSerializable("productInfo", productInfo)
            productRecommendFragment.arguments = args
            return productRecommendFragment
        }

        /**
         * Supplier mode: passes the four display values as plain strings and sets "isFromMySales"
         * to true, so no ProductDetailInfo is stored.
         */
        fun getInstance(supplierMsg: String, supplierName: String, shareUrl: String, supplierImg: String): ProductRecommendFragment {
            val productRecommendFragment = ProductRecommendFragment()
            val args = Bundle()
            args.putString("supplierMsg", supplierMsg)
            args.putString("supplierName", supplierName)
            args.putString("shareUrl", shareUrl)
            args.putString("supplierImg", supplierImg)
            args.putBoolean("isFromMySales", true)
            productRecommendFragment.arguments = args
            return productRecommendFragment
        }
    }

    private val REQUEST_WX = 1

    /**
     * Empty subclass, so QQ share callbacks get whatever BaseUiListener does by default.
     */
    private val iListener = object : BaseUiListener() {}

    /**
     * These four fields are filled once in onActivityCreated. The QR code, copy and share steps
     * all read them, so those steps must not run before that method.
     */
    var supplierImg: String = ""
    var supplierName: String = ""
    var shareUrl: String = ""
    var supplierMsg: String = ""
    /**
     * Lazy, so the Bundle is read on first use, after a factory has set it; a missing key gives
     * false and selects product mode.
     */
    private val isFromMySales by lazy { arguments!!.getBoolean("isFromMySales", false) }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener { _mActivity.onBackPressed() })
        if (isFromMySales) {
            supplierMsg = arguments!!.getString("supplierMsg", "")
            supplierName = arguments!!.getString("supplierName", "")
            shareUrl = arguments!!.getString("shareUrl", "")
            supplierImg = arguments!!.getString("supplierImg", "")

        } else {
            // In product mode the Bundle must hold "productInfo", because the next four lines
            // dereference productInfo with !!.
            arguments!!.getSerializable("productInfo")?.let { productInfo = it as ProductDetailInfo }
            supplierImg = productInfo!!.supplierIcon
            supplierName = productInfo!!.supplierName
            shareUrl = productInfo!!.shareUrl
            supplierMsg = productInfo!!.supplierMsg

        }
        //加载店标
        val ivProductImg = view!!.findViewById<ImageView>(R.id.iv_product_img)
        GlideUtil.loadImage(context!!, supplierImg, ivProductImg)
        //店铺名
        val tvBrandName = view!!.findViewById<TextView>(R.id.tv_brand_name)
        tvBrandName.text = supplierName
        // The QR code encodes shareUrl, so this call must come after the field is assigned above.
        createQRCodeWithLogo(shareUrl)
        initClickEvent()
    }

    private fun initClickEvent() {
        //复制分享链接
        view!!.findViewById<TextView>(R.id.tv_copy_link).setOnClickListener {
            copyShareLink()
        }
        //微信分享
        view!!.findViewById<TextView>(R.id.tv_wx_share).setOnClickListener {
            // Type 0 is the chat share and 1 the Moments share, matching the two buttons; the
            // value reaches ShareUtil.shareWxWebPage unchanged.
            startWxEntryActivity(0)
        }
        //微信朋友圈分享
        view!!.findViewById<TextView>(R.id.tv_wx_timeline_share).setOnClickListener {
            startWxEntryActivity(1)
        }
        //qq分享
        view!!.findViewById<TextView>(R.id.tv_qq_share).setOnClickListener {
            shareQQ(iListener)
        }
        //微博分享
        view!!.findViewById<TextView>(R.id.tv_sina_share).setOnClickListener {
            shareWeibo()
        }
        //查看分享规则
        if (isFromMySales) {
            view!!.findViewById<TextView>(R.id.tv_show_recommend_rule_h5).setOnClickListener {
                // Supplier mode has no product, so the rules page gets null; product mode passes
                // productInfo.
                start(RecommendSalesFragment.getInstance(null, true))
            }

        } else {
            view!!.findViewById<TextView>(R.id.tv_show_recommend_rule_h5).setOnClickListener {
                start(RecommendSalesFragment.getInstance(productInfo!!, true))
            }
        }


    }


    private fun shareWeibo() {

        // Example: name "A", message "B" and URL "C" give the text "A，B:C"; no image is passed for
        // Weibo.
        ShareUtil.getInstance().shareWeibo(activity!!, supplierName + "，" + supplierMsg + ":" + shareUrl)

    }

    private fun copyShareLink() {
        val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData: ClipData = ClipData.newPlainText("Label", shareUrl)
        // Replaces the current clipboard content with the share URL as plain text labelled
        // "Label".
        clipboard.primaryClip = clipData
        toast("复制成功")
    }

    private fun startWxEntryActivity(type: Int) {
        if (isFromMySales) {
            // Supplier mode always asks for "GOODS" copy and uses the shop icon as the default
            // thumbnail.
            reqCopywriting(type, supplierImg, "GOODS")
        } else {
            // For productType "SHENKAR" the default thumbnail is empty, so that share shows an
            // image only if the server sends a bsImage.
            reqCopywriting(type, if (productInfo!!.productType == "SHENKAR") "" else supplierImg, productInfo!!.productType)
        }


    }


    private fun reqCopywriting(type: Int, thumb: String, productType: String) {
        // Mutable copy captured by the callback, so a non-empty server image can replace the
        // default thumbnail.
        var tempThumb = thumb
        doAsync {
            // Blocking call made on the doAsync thread; the first argument is fixed at 2 here, as
            // it is in the private shareQQ.
            val response = CommonRepo.getShareCopywriting(2, productType)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    // The body is parsed twice: first as BaseVo only to read code, then, on 200
                    // only, as ShareBean for the share fields.
                    val vo = gson.fromJson<BaseVo>(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val shareBeab = gson.fromJson<ShareBean>(data, ShareBean::class.java)
                        if (shareBeab.data.bsImage.isNotEmpty()) {
                            tempThumb = shareBeab.data.bsImage
                        }
                        // Only LOAN, POS and LEASE use the server's bsContent. Any other type,
                        // including "GOODS" from supplier mode, uses "name，message", e.g. "A，B".
                        val content =
                                if ("LOAN" == productType || "POS" == productType || "LEASE" == productType)
                                    shareBeab.data.bsContent
                                else
                                    "$supplierName，$supplierMsg"

                        // The title always comes from the server and the URL from the fragment;
                        // context!! needs the fragment still attached when the reply arrives.
                        ShareUtil.getInstance().shareWxWebPage(context!!, type, shareUrl, shareBeab.data.bsTitle, content, tempThumb)

                    } else if (vo.code == 4000) {
                        // Code 4000 calls logout in both modules through the modularization call,
                        // and nothing is shared.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        // Any other code shows a message built from the whole BaseVo.
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }


                }
                response.err {
                    // Request failure: a null body becomes an empty string so that ErrorVo can
                    // still be built.
                    val vo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }

    }

    /**
     * Picks the copy type the same way as startWxEntryActivity, but keeps the shop icon as the
     * default thumbnail for every product type, "SHENKAR" included.
     */
    private fun shareQQ(qqShareListener: BaseUiListener) {
        if (isFromMySales) {
            shareQQ(2, "GOODS", qqShareListener)
        } else {
            shareQQ(2, productInfo!!.productType, qqShareListener)
        }
    }


    /**
     * Public and takes the action code from the caller. It follows the same parse, logout and
     * error steps as reqCopywriting but shares through ShareUtil.shareQQ with the given listener.
     */
    fun shareQQ(action: Int, type: String, qqShareListener: BaseUiListener) {

        var tempSupplierImg = supplierImg
        doAsync {
            val response = CommonRepo.getShareCopywriting(action, type)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson<BaseVo>(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val shareBeab = gson.fromJson<ShareBean>(data, ShareBean::class.java)
                        if (shareBeab.data.bsImage.isNotEmpty()) {
                            tempSupplierImg = shareBeab.data.bsImage
                        }

                        val content =
                                when {
                                    "LOAN" == type || "POS" == type || "LEASE" == type -> shareBeab.data.bsContent
                                    else -> "$supplierName，$supplierMsg"
                                }
                        // The argument order differs from the WeChat call: title, content, URL,
                        // then image.
                        ShareUtil.getInstance().shareQQ(activity!!, shareBeab.data.bsTitle, content, shareUrl, tempSupplierImg, qqShareListener)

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


    /**
     * 根据地址生成二维码
     * @param invitationCode 二维码地址
     */
    private fun createQRCodeWithLogo(invitationCode: String) {
        // The logo and the 150dp size in pixels are resolved on the calling thread, before the
        // work moves to the background block.
        val logoBitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_logo)
        val widthAndHeight = SizeUtil.dip2px(context!!, 150f)
        doAsync {
            // Encodes shareUrl as a black, square code of widthAndHeight pixels with the framed
            // logo. drawBg4Bitmap runs on the background thread here and reads context!!.
            val bitmap = QRCodeEncoder.syncEncodeQRCode(invitationCode, widthAndHeight, Color.parseColor("#000000"), drawBg4Bitmap(logoBitmap))

            uiThreadExt {
                // getView()!! needs the fragment's view to still exist when encoding finishes.
                getView()!!.findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
            }
        }

    }

    /**
     * 为Logo添加白色背景
     */
    fun drawBg4Bitmap(originBitmap: Bitmap): Bitmap {
        //背景画笔
        val logoBgPaint = Paint()
        // The background fills the whole new bitmap before the logo is drawn, so transparent logo
        // pixels show this color.
        logoBgPaint.color = ContextCompat.getColor(context!!, R.color.color_white)

        //logo整体大小
        val logoRadius = SizeUtil.dip2px(context!!, 20f)

        //初始化画布绘制的图像到icon上
        val bitmap = Bitmap.createBitmap(originBitmap.width + logoRadius, originBitmap.height + logoRadius, originBitmap.config)
        val canvas = Canvas(bitmap)

        //背景矩形
        canvas.drawRect(0f, 0f, (originBitmap.width + logoRadius).toFloat(), (originBitmap.height + logoRadius).toFloat(), logoBgPaint)

        // Example: a 100×100 logo with logoRadius 40 px gives a 140×140 bitmap with the logo at
        // (20,20), a 20 px margin on each side. An odd logoRadius such as 41 gives a 20 px margin
        // at left and top and 21 px at right and bottom, because of integer division.
        val left = logoRadius / 2
        val top = logoRadius / 2
        canvas.drawBitmap(originBitmap, left.toFloat(), top.toFloat(), logoBgPaint)
        return bitmap
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on REQUEST_WX. WX_NO_INSTALLED shows a toast that the WeChat client is not
        // installed, and other result codes do nothing.
        if (requestCode == REQUEST_WX) {
            when (resultCode) {
                WXEntryActivity.WX_NO_INSTALLED -> toast("未安装微信客户端")
            }
        }
    }
}
