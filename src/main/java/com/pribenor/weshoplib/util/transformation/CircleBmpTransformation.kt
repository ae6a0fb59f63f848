/*
 * A Glide transformation that gives a square bitmap whose side is the source's shorter side, not
 * outWidth x outHeight. A shader shifted onto the source's middle square fills a circle of that
 * size. An optional stroke is then drawn inside the edge. getId names the border settings, so
 * pictures transformed with different borders are told apart.
 */
package com.pribenor.weshoplib.util.transformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Crops a picture to the circle in its middle (an avatar), with a ring of [borderWidth] px in
 * [borderColor] when [borderWidth] is above 0.
 */
class CircleBmpTransformation(context: Context, private val borderWidth: Int = -1, private val borderColor: Int = 0) :
    BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // For a 300 x 200 source, size is 200.
        val size = minOf(toTransform.width, toTransform.height)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // the middle square of the picture
        shader.setLocalMatrix(Matrix().apply {
            // For 300 x 200 the shift is (-50, 0), so source pixel (50, 0) lands at the result's
            // top-left corner.
            setTranslate(-(toTransform.width - size) / 2f, -(toTransform.height - size) / 2f)
        })
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = shader
        val radius = size / 2f
        val canvas = Canvas(result)
        canvas.drawCircle(radius, radius, radius, paint)
        if (borderWidth > 0) {
            val border = Paint(Paint.ANTI_ALIAS_FLAG)
            border.style = Paint.Style.STROKE
            border.strokeWidth = borderWidth.toFloat()
            border.color = borderColor
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the bitmap: for size 200 and width 4, the radius is 98 and the
            // ring covers 96 to 100.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border)
        }
        return result
    }

    override fun getId() = "CircleBmpTransformation($borderWidth,$borderColor)"
}
