/*
 * Lays out one to many image URLs as a tile grid and loads each image into its own tile.
 * setImageList adds one ImageView child and one ImageModel per non-empty URL, then asks for a new
 * layout. onMeasure works out each model's tile Rect and the view's height from the total count.
 * onLayout places each child at that Rect, so it relies on onMeasure having run first. Image
 * loading is posted to a handler and is skipped if the Activity has already been destroyed by the
 * time it runs.
 */
package com.pribenor.weshoplib.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.util.GlideUtil

/**
 * 公告中的多图，单独提取为一个view，做处理
 */
class MultiPicLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Each entry is added right after its ImageView becomes a child, and both are cleared together
     * in setImageList.
     */
    private val imageModelList = arrayListOf<ImageModel>()
    /**
     * Pixel spacing between tiles, both across and down.
     */
    private var gap = 6

    /**
     * The setter rebinds clicks on children that already exist, so a listener set after
     * setImageList still takes effect.
     */
    var onItemClickListener: ((View, Int) -> Unit)? = null
        set(value) {
            field = value
            imageModelList.forEachIndexed { index, _ ->
                val childAt = getChildAt(index)
                childAt.setOnClickListener { value?.invoke(childAt, index) }
            }
        }

    init {
        // A ViewGroup skips its own drawing by default, and this turns drawing back on.
        setWillNotDraw(false)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // The width is taken from the spec whatever its mode, and the height starts at 0, so an
        // empty list measures as zero height.
        val wholeWidth = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(wholeWidth, 0)

        var unitImageWidth = 0
        var unitImageHeight = 0
        // 根据子View 总数来判定摆局
        imageModelList.forEach {
            when {
                it.total == 0 -> {
                    setMeasuredDimension(wholeWidth, 0)
                }

                it.total == 1 -> {
                    // A single image spans the full width at half its height, so a width of 300
                    // gives a 300x150 tile.
                    unitImageWidth = wholeWidth
                    unitImageHeight = unitImageWidth / 2
                    it.rect.set(0, 0, unitImageWidth, unitImageHeight)
                    setMeasuredDimension(wholeWidth, unitImageHeight)
                }

                it.total == 2 || it.total == 3 -> {

                    // With a width of 300 and a total of 3, each tile is (300-12)/3 = 96, and
                    // index 2 starts at 204.
                    unitImageWidth = (wholeWidth - gap * (it.total - 1)) / it.total
                    unitImageHeight = unitImageWidth

                    val left = (unitImageWidth + gap) * it.index
                    val top = 0
                    val right = left + unitImageWidth
                    val bottom = top + unitImageHeight

                    it.rect.set(left, top, right, bottom)

                    setMeasuredDimension(wholeWidth, unitImageHeight)

                }

                it.total == 4 -> {
                    // This is a 2x2 grid. With a width of 300, each tile is 147, index 3 sits at
                    // (153,153), and the height 147*2+6 equals the width.
                    unitImageWidth = (wholeWidth - gap) / 2
                    unitImageHeight = unitImageWidth

                    val left = (unitImageWidth + gap) * (it.index % 2)
                    val top = (unitImageHeight + gap) * (it.index / 2)
                    val right = left + unitImageWidth
                    val bottom = top + unitImageHeight
                    it.rect.set(left, top, right, bottom)

                    setMeasuredDimension(wholeWidth, wholeWidth)
                }

                else -> {

                    // Five or more images always use three columns.
                    unitImageWidth = (wholeWidth - gap * (3 - 1)) / 3
                    unitImageHeight = unitImageWidth

                    val left = (unitImageWidth + gap) * (it.index % 3)
                    val top = (unitImageHeight + gap) * (it.index / 3)
                    val right = left + unitImageWidth
                    val bottom = top + unitImageHeight
                    it.rect.set(left, top, right, bottom)

                    // Rows are (total + 2) / 3. With width 300 and total 5, each tile is 96, there
                    // are 2 rows, and the height is 96*2 + 6 = 198.
                    val measuredHeight = unitImageHeight * ((it.total + 2) / 3) + gap * ((it.total + 2) / 3 - 1)
                    setMeasuredDimension(wholeWidth, measuredHeight)
                }

            }
        }

        // Every model has the same total, so the sizes left by the last iteration apply to all
        // children.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(unitImageWidth, MeasureSpec.EXACTLY)
        val childHeightSpec = MeasureSpec.makeMeasureSpec(unitImageHeight, MeasureSpec.EXACTLY)
        measureChildren(childWidthSpec, childHeightSpec)

    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        imageModelList.forEach {
            val left = it.rect.left
            val top = it.rect.top
            val right = it.rect.right
            val bottom = it.rect.bottom
            // Children are positioned only from the Rects that onMeasure filled in.
            it.imageView.layout(left, top, right, bottom)
        }

    }

    fun setImageList(imageList: List<String>) {
        imageModelList.clear()
        // Removing the old children keeps the child order matched to imageModelList.
        removeAllViews()
        imageList.forEachIndexed { index, url ->
            if (url.isNotEmpty()) {
                val imageView = genImageView(index)
                addView(imageView)
                imageModelList.add(
                    ImageModel(
                        imageList.size,
                        index,
                        url,
                        imageView,
                        Rect()
                    )
                )

                // Loading is deferred to a later handler message, and the destroyed check runs at
                // that later time.
                Tool.mHandler.post {
                    if (context != null && context is Activity) {
                        if (!(context as Activity).isDestroyed) {
                            GlideUtil.loadAnnouncementImage(context, url, imageView)
                        }
                    }
                }
            }
        }
        // The tile Rects depend on the new count, so a fresh measure pass is needed.
        requestLayout()
    }

    private fun genImageView(index: Int): ImageView {
        val imageView = ImageView(context)
        // CENTER_CROP fills the whole tile, cropping any overflow.
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        if (onItemClickListener != null) {
            imageView.setOnClickListener {
                onItemClickListener?.invoke(imageView, index)
            }
        }
        return imageView
    }

    /**
     * total is the size of the list passed in, and index is the URL's position in that list.
     */
    data class ImageModel(var total: Int, var index: Int, var path: String, var imageView: ImageView, var rect: Rect)
}
