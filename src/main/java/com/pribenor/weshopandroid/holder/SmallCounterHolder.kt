/*
 * Binds one counter record to a list row and builds the cover image for sharing that counter as a
 * mini program. update fills the row and wires its icons: delete, modify and timeline sharing go
 * to the adapter as Msg codes 1, 2 and 4. A chat share instead draws a 630×504 bitmap and passes
 * it to ShareUtil. The discount or plain layout is picked by unitDiscount. Both layouts call
 * drawProductImgs first and then draw prices with the same Paint, so each later step must set its
 * own color and size. The share call runs on the UI thread only after drawing.
 */
package com.pribenor.weshopandroid.holder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.http.hGet
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.product.MultiCounterImages
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.MyCounterRecord
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet

import java.io.File
import java.text.DecimalFormat
import java.util.UUID

import org.jetbrains.anko.doAsync

/**
 * Row holder for a MyCounterRecord, laid out from holder_small_counter.
 */
class SmallCounterHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): SmallCounterHolder = SmallCounterHolder(inflateItemView(R.layout.holder_small_counter, parent), adapter)
    }

    /**
     * Casts obj to MyCounterRecord without a check, so the adapter must pass only that type here.
     * Listeners are set again on every bind, so each one captures the current data and position.
     */
    @SuppressLint("SetTextI18n")
    override fun update(obj: Any?, position: Int) {
        val data = obj as MyCounterRecord
        itemView.findViewById<TextView>(R.id.tv_title).text = data.counterTitle
        itemView.findViewById<ImageView>(R.id.iv_delete).setOnClickListener { mAdapter.event(Msg(1, obj1 = data), position) }
        itemView.findViewById<ImageView>(R.id.iv_modify).setOnClickListener { mAdapter.event(Msg(2, obj1 = data), position) }
        // imgs holds comma-separated image URLs, for example "a,b,c" gives three thumbnails.
        val list: List<String> = data.imgs.split(",")
        // Shows the counter's counts field, which need not match the number of URLs in imgs.
        itemView.findViewById<TextView>(R.id.tv_des).text = "专柜包含${data.counts}个产品"
        itemView.findViewById<MultiCounterImages>(R.id.counter_images).setModelList(list)

        itemView.findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            val list = arrayListOf(
                    ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share),
                    ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share)
            )
            val sheet = ShareBottomSheet(itemView.context, list)
            sheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
                override fun callback(type: Int) {
                    when (type) {
                        ShareBottomSheet.WX_SESSION_TYPE -> {
                            // Any positive unitDiscount picks the layout with the "paid for you"
                            // banner. Zero or a negative value uses the plain price layout.
                            if (data.unitDiscount > 0) {
                                generateDiscountMiniProgramBitmap(data, position)
                            } else {
                                generateMiniProgramBitmap(data, position)
                            }
                        }
                        // Timeline sharing builds no bitmap here and leaves the work to the
                        // adapter's event handler.
                        ShareBottomSheet.WX_TIMELINE_TYPE -> mAdapter.event(Msg(4, obj1 = data), position)
                    }
                }
            })
            sheet.show()
        }
    }

    /**
     * Stretches the mini program background over the whole canvas. It then draws the product box,
     * the current price with the struck-out market price beside it, and a banner line showing
     * unitDiscount in yuan.
     */
    private fun generateDiscountMiniProgramBitmap(data: MyCounterRecord, position: Int) {
        val paint = Paint()
        paint.color = ContextCompat.getColor(itemView.context, R.color.color_gray_666666)
        paint.textSize = 26F
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER

        // 630×504 matches the canvas size the tile and text coordinates below are laid out for.
        // RGB_565 has no alpha channel, so the white fill is the base.
        val targetBitmap =
                Bitmap.createBitmap(630, 504,
                        Bitmap.Config.RGB_565)
        val canvas = Canvas(targetBitmap)
        canvas.drawColor(Color.WHITE)

        val bgBitmap: Bitmap = BitmapFactory.decodeResource(itemView.context.resources, R.mipmap.product_mini_program_bg)

        val bgWidth: Int = bgBitmap.width
        val bgHeight: Int = bgBitmap.height
        val src = Rect(0, 0, bgWidth, bgHeight)

        val targetWidth: Int = targetBitmap.width
        val targetHeight: Int = targetBitmap.height
        val dst = Rect(0, 0, targetWidth, targetHeight)

        // The background is scaled from its own size to the full 630×504 target, whatever its
        // aspect ratio.
        canvas.drawBitmap(bgBitmap, src, dst, paint)

        val imgList = data.imgs.split(",")

        // Makes sure the download folder used by drawProductImgs exists before any image is saved
        // there.
        val filePath = Const.FilePath.IMAGE_PATH
        val file = File(filePath)
        if (!file.exists()) {
            file.mkdirs()
        }

        // Drawing and downloading run off the main thread, and only the share call is posted back
        // to the UI thread.
        doAsync {

            drawProductImgs(imgList, canvas, paint)

            paint.textSize = 36F
            paint.textAlign = Paint.Align.LEFT
            // Two decimals, so a totalPrice of 12.5 prints as "¥12.50".
            val currentPrice = "¥${DecimalFormat("0.00").format(data.totalPrice)}"
            paint.color = ContextCompat.getColor(itemView.context, R.color.color_ff4924)
            canvas.drawText(currentPrice, 160F, 366F, paint)

            // The market price starts 10px past the end of the current price. With a 110px-wide
            // price it starts at 160 + 110 + 10 = 280.
            val currentPriceTextWidth = paint.measureText(currentPrice)
            paint.textSize = 24F
            val marketPriceText = "市场价：¥${DecimalFormat("0.00").format(data.marketPrice)}"
            paint.color = ContextCompat.getColor(itemView.context, R.color.color_gray_999999)
            canvas.drawText(marketPriceText, currentPriceTextWidth + 170F, 366F, paint)

            val marketPriceWidth = paint.measureText(marketPriceText)
            canvas.drawLine(currentPriceTextWidth + 170F, 356F, currentPriceTextWidth + 170F + marketPriceWidth, 356F, paint)
            paint.textSize = 28F
            paint.color = ContextCompat.getColor(itemView.context, R.color.color_white)
            // Banner text is drawn in white at 28px. The discount follows 3px after it at 48px
            // with a 3px lower baseline, and "元" follows the discount's measured width.
            canvas.drawText("我已替你支付", 140F, 470F, paint)
            val payTextW = paint.measureText("我已替你支付")
            paint.textSize = 48F
            canvas.drawText("${DecimalFormat("0.00").format(data.unitDiscount)}", payTextW + 143F, 473F, paint)
            val moneyW = paint.measureText("${DecimalFormat("0.00").format(data.unitDiscount)}")
            paint.textSize = 28F
            canvas.drawText("元", payTextW + 143F + moneyW, 470F, paint)

            uiThreadExt({
                // The mini program path carries the current user's id and the counter id. userInfo
                // must be set or the !! throws.
                val path = "pages/index/index?agentId=${GlobalState.userInfo!!.id}&counterId=${data.counterId}"
                // The title counts image URLs, not data.counts.
                ShareUtil.instance.shareMiniProgress(itemView.context,
                        "${data.counterTitle}组合套餐 每件包含${imgList.size}个产品",
                        "", path, targetBitmap, ShareUtil.instance.SHARE_PRODUCT)
            })
        }
    }

    /**
     * Plain layout: product box, then the centered price and the struck-out market price below it.
     */
    private fun generateMiniProgramBitmap(data: MyCounterRecord, position: Int) {
        val paint = Paint()
        paint.color = ContextCompat.getColor(itemView.context, R.color.color_gray_666666)
        // This 66px size and the CENTER alignment stay on the paint for the price drawn after the
        // images.
        paint.textSize = 66F
        paint.isAntiAlias = true
        paint.textAlign = Paint.Align.CENTER

        val targetBitmap =
                Bitmap.createBitmap(630, 504,
                        Bitmap.Config.RGB_565)
        val canvas = Canvas(targetBitmap)
        canvas.drawColor(Color.WHITE)

        val imgList = data.imgs.split(",")

        val file = File(Const.FilePath.IMAGE_PATH)
        if (!file.exists()) {
            file.mkdirs()
        }

        doAsync {

            drawProductImgs(imgList, canvas, paint)

            paint.run {
                style = Paint.Style.FILL
                strokeWidth = 1F

                // toInt truncates, so 12.99 shows as "¥12", while the market price keeps two
                // decimals.
                val currentPrice = "¥${data.totalPrice.toInt()}"
                paint.color = ContextCompat.getColor(itemView.context, R.color.color_ff4924)
                // With CENTER alignment, x = 630 / 2 = 315 centers the text horizontally.
                canvas.drawText(currentPrice, (targetBitmap.width / 2).toFloat(), 406F, paint)
                paint.textSize = 24F
                val marketPriceText = "市场价：¥${DecimalFormat("0.00").format(data.marketPrice)}"
                paint.color = ContextCompat.getColor(itemView.context, R.color.color_gray_999999)
                canvas.drawText(marketPriceText, (targetBitmap.width / 2).toFloat(), 460F, paint)
                val marketPriceWidth = paint.measureText(marketPriceText)
                // The strikethrough spans the centered text, from 315 - w/2 to 315 + w/2, 8px
                // above its baseline.
                canvas.drawLine((targetBitmap.width / 2).toFloat() - marketPriceWidth / 2, 452F, (targetBitmap.width / 2).toFloat() + marketPriceWidth / 2, 452F, paint)
                uiThreadExt({
                    val path = "pages/index/index?agentId=${GlobalState.userInfo!!.id}&counterId=${data.counterId}"
                    ShareUtil.instance.shareMiniProgress(itemView.context, "${data.counterTitle}组合套餐 每件包含${imgList.size}个产品", "", path, targetBitmap, ShareUtil.instance.SHARE_PRODUCT)
                })

            }
        }

    }

    /**
     * Draws a white rounded box from (160,20) to (450,308) and downloads each URL into it. Each
     * image is placed by list size and index into 138×138 tiles with 4px gaps. Only sizes 2, 3 and
     * 4 have positions, so other counts leave the box empty. The paint is left white for the
     * caller.
     */
    private fun drawProductImgs(imgList: List<String>, canvas: Canvas, paint: Paint) {

        paint.color = ContextCompat.getColor(itemView.context, R.color.color_white)
        canvas.drawRoundRect(RectF(160F, 20F, 450F, 308F), 6F, 6F, paint)

        imgList.forEachIndexed { index, imgUrl ->
            val destPath = Const.FilePath.IMAGE_PATH + "/miniProgramProduct${UUID.randomUUID()}_$index.png"
            val file = File(destPath)
            if (file.exists()) {
                file.delete()
            }
            hGet(imgUrl)
                    .downloadTo(destPath)
                    .exec()
                    .success {
                        // The file only feeds the decode and is deleted right after.
                        val bitmap = BitmapFactory.decodeFile(destPath)
                        File(destPath).delete()

                        when (imgList.size) {
                            //四个产品 每个横纵排列
                            4 -> {
                                // A 2×2 grid: columns start at x 166 and 308, rows at y 24 and
                                // 166.
                                when (index) {
                                // 左上角
                                    0 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(166, 24, 304, 162), paint)
                                // 右上角
                                    1 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(308, 24, 446, 162), paint)
                                // 左下角
                                    2 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(166, 166, 304, 304), paint)
                                // 右下角
                                    3 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(308, 166, 446, 304), paint)
                                }
                            }

                            //三个产品 排列 2 + 1
                            3 -> {
                                // Two tiles on top as in the grid, and the third centered below at
                                // x 236..374.
                                when (index) {
                                //左上角
                                    0 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(166, 24, 304, 162), paint)
                                //右上角
                                    1 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(308, 24, 446, 162), paint)
                                // 底下
                                    2 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(236, 166, 374, 304), paint)
                                }

                            }

                            // 两个产品 上下排列
                            2 -> {
                                // Both tiles use the centered column, one above the other.
                                when (index) {
                                    0 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(236, 24, 374, 162), paint)
                                    1 -> canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), Rect(236, 166, 374, 304), paint)
                                }
                            }
                        }
                    }

        }
    }

    /**
     * Returns the view's drawing cache after building it, so the bitmap belongs to the view's
     * cache rather than being a separate copy.
     */
    private fun createBitmap(view: View): Bitmap {
        val viewBitmap: Bitmap
        view.buildDrawingCache()
        viewBitmap = view.drawingCache
        return viewBitmap
    }
}
