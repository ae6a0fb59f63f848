/*
 * Composes two to four downloaded images into one 480 by 480 bitmap. getBitmap fills a canvas with
 * white and downloads each URL with hGet into a file named by its index under
 * Const.FilePath.IMAGE_PATH. When a download succeeds, it decodes that file and draws it into a
 * fixed cell. Drawing happens inside the success callbacks, so the returned bitmap holds only the
 * images whose callbacks have already run.
 */
package com.pribenor.weshopandroid.view.item

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import com.prirovia.common.http.hGet
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Const
import java.io.File

class SmallCounterImages {

    /**
     * Returns the composed bitmap. Only lists of size 2, 3 or 4 are drawn. Any other size leaves a
     * plain white bitmap.
     */
    fun getBitmap(context: Context, imageList: List<String>): Bitmap {

        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.color_white)
        paint.textSize = 26f
        paint.isAntiAlias = true
        // RGB_565 has no alpha channel, so the white fill below shows wherever no image is drawn,
        // including the 4 pixel gaps between cells.
        val bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        imageList.forEachIndexed { index: Int, url: String ->  //画图片
            when (imageList.size) {
                4 -> {
                    val filePath: File
                    filePath = File(Const.FilePath.IMAGE_PATH)
                    // mkdirs creates any missing parent folders so downloadTo has a place to
                    // write.
                    if (!filePath.exists()) {
                        filePath.mkdirs()
                    }
                    val picture: String
                    picture = Const.FilePath.IMAGE_PATH + "/productImage" + index + ".png"
                    hGet(url).downloadTo(picture).exec().success {
                        val bitmap1 = BitmapFactory.decodeFile(picture)
                        when (index) {
                            0 -> {
                                // The source Rect covers the whole decoded image, so the image is
                                // scaled to the 238 by 238 cell whatever its size or aspect ratio.
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(0, 0, 238, 238), paint)
                            }
                            1 -> {
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(242, 0, 480, 238), paint)
                            }
                            2 -> {
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(0, 242, 238, 480), paint)
                            }
                            else -> {
                                // Index 3 is the only one left in a list of four; this
                                // bottom-right cell spans 242 to 480 on both axes.
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(242, 242, 480, 480), paint)
                            }
                        }
                    }
                }
                3 -> {
                    val filePath: File
                    filePath = File(Const.FilePath.IMAGE_PATH)
                    if (!filePath.exists()) {
                        filePath.mkdirs()
                    }
                    val picture: String
                    picture = Const.FilePath.IMAGE_PATH + "/productImage" + index + ".png"
                    hGet(url).downloadTo(picture).exec().success {
                        val bitmap1 = BitmapFactory.decodeFile(picture)
                        when (index) {
                            0 -> {
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(0, 0, 238, 238), paint)
                            }
                            1 -> {
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(242, 0, 480, 238), paint)
                            }
                            else -> {
                                // The third image is centred on the lower row: 120 to 360 is 240
                                // wide, leaving 120 pixels on each side of 480.
                                canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(120, 242, 360, 480), paint)
                            }
                        }
                    }
                }

                2 -> {
                    val filePath: File = File(Const.FilePath.IMAGE_PATH)
                    if (!filePath.exists()) {
                        filePath.mkdirs()
                    }
                    val picture: String = Const.FilePath.IMAGE_PATH + "/productImage" + index + ".png"
                    hGet(url).downloadTo(picture).exec().success {
                        val bitmap1 = BitmapFactory.decodeFile(picture)
                        if (index == 0)
                            // With two images, both sit in the centre column, one above the other:
                            // the first on rows 0 to 238, the second on rows 242 to 480.
                            canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(120, 0, 360, 238), paint)
                        else
                            canvas.drawBitmap(bitmap1, Rect(0, 0, bitmap1.width, bitmap1.height), Rect(120, 242, 360, 480), paint)
                    }

                }
            }
        }
        return bitmap
    }
}
