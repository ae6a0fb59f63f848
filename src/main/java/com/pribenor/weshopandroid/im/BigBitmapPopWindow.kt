/*
 * Shows a chat image in a full-screen, focusable popup that dismisses when the image is tapped.
 * initThumbBitmap decodes a cached thumbnail by UUID. showLargeBitmap decodes the large image from
 * the cache, first downloading it to that cache path through TIMImage.getImage when it is missing.
 * Both methods write into the same ImageView, so the later one replaces the earlier.
 */
package com.pribenor.weshopandroid.im

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow

import com.pribenor.weshoplib.util.FileUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMImage

class BigBitmapPopWindow(context: Context) : PopupWindow(context) {
    /**
     * Lazy because contentView is only assigned in init; the first access, the click-listener
     * setup there, must come after that assignment.
     */
    val ivBigBitmap by lazy { contentView.findViewById(R.id.iv_big) as ImageView }

    fun initThumbBitmap(thumbUUid: String) {
        // decodeFile returns null for a missing or unreadable file, which leaves the view empty.
        val bitmap = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(thumbUUid))
        ivBigBitmap.setImageBitmap(bitmap)
    }

    fun showLargeBitmap(lagerTIMImage: TIMImage) {
        val largeImageUUid = lagerTIMImage.uuid
        if (FileUtil.isCacheFileExist(largeImageUUid)) {
            val bitmap = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(largeImageUUid))
            ivBigBitmap.setImageBitmap(bitmap)
        } else {
            // Download the large image into the cache, then show it
            lagerTIMImage.getImage(FileUtil.getCacheFilePath(largeImageUUid), object : TIMCallBack {
                override fun onSuccess() {
                    val bitmap = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(largeImageUUid))
                    ivBigBitmap.setImageBitmap(bitmap)
                }

                // A failed download is only logged, and the view keeps its current bitmap.
                override fun onError(code: Int, desc: String?) {
                    Log.e("===imageMessage", "getImage failed. code: $code errmsg: $desc")
                }
            })
        }
    }

    init {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT

        val mLayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        contentView = mLayoutInflater.inflate(
                R.layout.im_pop_window_big_image, null)

        isFocusable = true
        setBackgroundDrawable(ColorDrawable(0xffffff))
        ivBigBitmap.setOnClickListener {
            dismiss()
        }
    }


}
