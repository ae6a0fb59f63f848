/*
 * Shows a product poster built from the fragment arguments and shares a snapshot of it to WeChat.
 * getInstance packs the id, name, both prices and the picture URL into the arguments.
 * onViewCreated fills in the name, picture and prices and wires the two share buttons.
 * onLazyInitView downloads the product's mini-program code to a file on a background thread and
 * puts it into the poster. sharePoster draws the poster view as it is at that moment, so a share
 * made before the code arrives captures the poster without it.
 */
package com.pribenor.weshopandroid.product.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.prirovia.common.http.IDownload
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import org.jetbrains.anko.doAsync
import java.io.File
import java.text.DecimalFormat

/**
 * A product's poster: its picture, name, price and former price, and the product's mini-program
 * code; the poster is shared as an image to a WeChat chat or the timeline.
 */
class SharePosterFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.product_fragment_share_poster

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("分享海报")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        GlideUtil.loadImage(context!!, args.getString(SMALL_IMG_URL), view.findViewById<ImageView>(R.id.iv_product_img))
        view.findViewById<TextView>(R.id.tv_product_name).text = args.getString(PRO_NAME)
        // DecimalFormat("0.00") always gives two decimals: a sale price of 12.5 shows as "¥12.50",
        // and 3 shows as "¥3.00".
        view.findViewById<TextView>(R.id.tv_sale_price).text = "¥" + DecimalFormat("0.00").format(args.getFloat(SALE_PRICE))
        view.findViewById<TextView>(R.id.tv_price).apply {
            text = "原价:¥" + DecimalFormat("0.00").format(args.getFloat(PRICE))
            // Adds the strike-through flag to the paint's current flags, so the former price is
            // crossed out and the other flags are kept.
            paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
        view.findViewById<TextView>(R.id.tv_wx_share).setOnClickListener { sharePoster(0) }
        view.findViewById<TextView>(R.id.tv_timeline_share).setOnClickListener { sharePoster(1) }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val proId = arguments!!.getInt(PRO_ID)
        // The folder creation and download run off the main thread; only the decode and the view
        // update happen inside uiThreadExt.
        doAsync {
            File(Const.FilePath.IMAGE_PATH).mkdirs()
            // There is one file per product id, e.g. id 42 gives
            // ".../productMiniProgramCode42.png", so later loads for the same product use the same
            // path. mkdirs above makes sure the folder exists first.
            val path = Const.FilePath.IMAGE_PATH + "/productMiniProgramCode$proId.png"
            val response = CommonRepo.getMiniProgramCode(path, proId, object : IDownload {
                // a small image: no progress is shown
                override fun onProgress(current: Long, total: Long) = Unit

                override fun onFinish() {
                    LogUtil.e("mini_program_code", path)
                }

                override fun onError(e: Exception) {
                    LogUtil.e("mini_program_code", e.toString())
                }
            })
            uiThreadExt {
                // An image is used only if the HTTP code is 200 and the file decodes;
                // BitmapFactory.decodeFile returns null for a missing or unreadable file, so both
                // failures end in the same toast.
                val code = if (response.responseCode == 200) BitmapFactory.decodeFile(path) else null
                if (code == null) {
                    toast("小程序码获取失败")
                } else {
                    view!!.findViewById<ImageView>(R.id.iv_code).setImageBitmap(code)
                }
            }
        }
    }

    /** shareType 0: a WeChat chat, 1: the timeline. */
    private fun sharePoster(shareType: Int) {
        val poster = view!!.findViewById<View>(R.id.ll_poster)
        // The snapshot takes the poster's laid-out size; Bitmap.createBitmap rejects a zero width
        // or height, so the poster must already have been measured.
        val bitmap = Bitmap.createBitmap(poster.width, poster.height, Bitmap.Config.ARGB_8888)
        poster.draw(Canvas(bitmap))
        // shareType goes to ShareUtil.shareWxImage unchanged.
        ShareUtil.getInstance().shareWxImage(context!!, shareType, bitmap)
    }

    companion object {
        private const val PRO_ID = "proId"
        private const val PRO_NAME = "proName"
        private const val SALE_PRICE = "salePrice"
        private const val PRICE = "price"
        private const val SMALL_IMG_URL = "smallImgUrl"

        /**
         * The keys are private, so this is how the fragment gets its arguments; onViewCreated and
         * onLazyInitView read them back with arguments!!.
         */
        fun getInstance(proId: Int, proName: String, salePrice: Float, price: Float, smallImgUrl: String): SharePosterFragment {
            return SharePosterFragment().apply {
                arguments = Bundle().apply {
                    putInt(PRO_ID, proId)
                    putString(PRO_NAME, proName)
                    putFloat(SALE_PRICE, salePrice)
                    putFloat(PRICE, price)
                    putString(SMALL_IMG_URL, smallImgUrl)
                }
            }
        }
    }
}
