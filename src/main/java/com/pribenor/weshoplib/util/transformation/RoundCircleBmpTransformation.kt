/*
 * Draws a copy of the bitmap Glide hands in, at the same size, with rounded corners of a fixed
 * radius. It paints a rounded rectangle onto a pooled or new bitmap through a shader over the
 * source. The id includes the radius, so Glide's cache keeps results of different radii apart.
 */
package com.pribenor.weshoplib.util.transformation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.prirovia.common.utils.SizeUtil

/**
 * Rounds a picture's corners (4dp), e.g. the pictures of an announcement after they are cropped.
 */
class RoundCircleBmpTransformation(context: Context) : BitmapTransformation(context) {
    /**
     * 4 dp in pixels at this context's density. For example, at density 3 this is (4 × 3 + 0.5)
     * truncated, which gives 12.
     */
    private val radius = SizeUtil.dip2px(context, 4f).toFloat()

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // outWidth and outHeight are ignored, so the result keeps the source's own size. A pooled
        // bitmap is reused when one fits; otherwise a new one is created.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The rectangle below matches the source's size exactly, so each painted pixel maps to the
        // source pixel at the same place.
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return result
    }

    override fun getId() = "RoundCircleBmpTransformation($radius)"
}
