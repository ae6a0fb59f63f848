/*
 * Places the images of one path list inside this view's bounds. setModelList builds one ImageView
 * and one Model per path and then requests layout. onMeasure picks a cell Rect for every model
 * from the list size, and onLayout places each ImageView at its Rect. Images load later through
 * Tool.mHandler and GlideUtil.
 */
package com.pribenor.weshopandroid.product

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.util.GlideUtil

/**闭包图*/
class MultiCounterImages @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attributeSet, defStyleAttr) {
    private val modelList = ArrayList<Model>()
    /**
     * Inset in pixels on each side of every cell, so neighbouring images sit 2 * gap apart.
     */
    private val gap = 3

    init {
        setWillNotDraw(true)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // Two images stacked in a centred half-width column; 200x200 gives index 0 (50,3,150,97)
        // and index 1 (50,103,150,197).
        fun genRect2(index: Int): Rect {
            val left = width / 4
            val right = width * 3 / 4
            return Rect(left, index * height / 2 + gap, right, (index + 1) * height / 2 - gap)
        }

        // Two images side by side on top and one centred below; 200x200 gives (3,3,97,97),
        // (103,3,197,97) and (50,103,150,197), the last without the horizontal gap.
        fun genRect3(index: Int): Rect {
            val left: Int
            val right: Int
            if(index == 2){
                left = width / 4
                right = width * 3 / 4
            }else{
                left = index % 2 * width / 2 + gap
                right = (index % 2 + 1) * width / 2 - gap
            }
            val top = index / 2 * height / 2 + gap
            val bottom = (index / 2 + 1) * height / 2 - gap
            return Rect(left, top, right, bottom)
        }

        // A 2x2 grid filled column by column; with 200x200, indices 0 and 1 fill the left column
        // at (3,3,97,97) and (3,103,97,197), and indices 2 and 3 fill the right.
        fun genRect4(index: Int): Rect {
            val left = (index / 2) * (width / 2) + gap
            val top = (index % 2) * (height / 2) + gap
            val right = (index / 2 + 1) * (width / 2) - gap
            val bottom = (index % 2 + 1) * (height / 2) - gap
            return Rect(left, top, right, bottom)
        }

        // Without any model the loop below never sets the measured size
        if (modelList.isEmpty()) {
            setMeasuredDimension(width, height)
        }

        // Any other list size leaves rect at its zero Rect, so onLayout gives those images no
        // area.
        modelList.forEachIndexed { index, model ->
            when (model.size) {
                2 -> {
                    model.rect = genRect2(index)
                    setMeasuredDimension(width, height)
                }
                3 -> {
                    model.rect = genRect3(index)
                    setMeasuredDimension(width, height)
                }
                4 -> {
                    model.rect = genRect4(index)
                    setMeasuredDimension(width, height)
                }
                else -> {
                    setMeasuredDimension(width, height)
                }
            }
        }

        // Children are measured as exact half cells, 97x97 for 200x200, but onLayout sizes them by
        // their Rect, which can differ.
        measureChildren(
            MeasureSpec.makeMeasureSpec((width - gap - gap) / 2, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec((height - gap - gap) / 2, MeasureSpec.EXACTLY)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        modelList.forEach { model ->
            val rect = model.rect
            model.imageView.layout(rect.left, rect.top, rect.right, rect.bottom)
        }
    }

    fun setModelList(list: List<String>) {
        removeAllViews()
        modelList.clear()
        // Model.size is the whole list length, which selects the layout in onMeasure.
        list.forEachIndexed { index, path ->
            val imageView = genImage()
            addView(imageView)

            modelList.add(
                Model(
                    size = list.size,
                    index = index,
                    path = path,
                    imageView = imageView,
                    rect = Rect(0, 0, 0, 0)
                )
            )

            // Empty paths get an ImageView but no load; a load is also skipped if the context is
            // not a live Activity when the posted block runs.
            if (path.isNotEmpty()) {
                Tool.mHandler.post {
                    val activity = context
                    if (activity != null && activity is Activity && !activity.isDestroyed) {
                        GlideUtil.loadImage(activity, path, imageView)
                    }
                }
            }
        }
        requestLayout()
    }

    private fun genImage(): ImageView {
        return ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_XY
        }
    }

    data class Model(
        var size: Int,
        var index: Int,
        val path: String,
        val imageView: ImageView,
        var rect: Rect
    )
}
