/*
 * A row view that inflates its layout directly into itself; callers fill a title, a content text
 * and a left icon through setTextViewName.
 */
package com.pribenor.weshopandroid.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.pribenor.weshopandroid.R

class MineItemCommon @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_common_mine, this)
    }

    /**
     * With the default sourceId of 0 the icon has no image, and a null or empty content leaves the
     * content text blank.
     */
    fun setTextViewName(title: String, sourceId: Int = 0, content: String? = "") {
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<ImageView>(R.id.iv_left_tag).setImageResource(sourceId)
    }
}
