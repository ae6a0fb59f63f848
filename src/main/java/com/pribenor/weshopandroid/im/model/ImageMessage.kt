/*
 * Renders an IM image message in a chat row and opens a large-image popup when the row is tapped.
 * While the message is sending, it decodes the local file into a scaled thumbnail, rotated to
 * match its EXIF tag. After a successful send, it shows the server thumbnail from the file cache,
 * downloading it there first if needed. Messages are built either from a received TIMMessage or
 * from a local path with an original-size flag. Asynchronous downloads draw only if the holder's
 * mMessage is still this instance.
 */
package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.pribenor.weshopandroid.im.BigBitmapPopWindow
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.FileUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMImage
import com.tencent.imsdk.TIMImageElem
import com.tencent.imsdk.TIMImageType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import java.io.IOException

/**
 * 图片消息
 */
class ImageMessage() : Message() {
    constructor(message: TIMMessage) : this() {
        this.message = message
    }
    /**
     * A path alone builds a message with isOri false, so the element gets level 1.
     */
    constructor(path:String) : this(path,false)
    constructor(path:String,isOri:Boolean) : this() {
        message = TIMMessage()
        val elem = TIMImageElem()
        elem.path = path
        elem.level = if(isOri) 0 else 1
        message.addElement(elem)
    }

    override fun getSummary(): String {
        // A revoke summary, when present, replaces the fixed image label.
        return getRevokeSummary() ?: "[图片]"
    }

    override fun showMessage(holder: ChatMessageHolder, context: Context) {
        // Revoked messages are drawn by checkRevoke and return here, so avatars, names and status
        // are not set for them.
        if (checkRevoke(holder)) {
            return
        }
        clearView(holder)
        // Only element 0 is read; if it is not a TIMImageElem, this cast throws
        // ClassCastException.
        val elem = message.getElement(0) as TIMImageElem
        // Statuses other than Sending and SendSucc show no image, but still get avatars, names and
        // status below.
        when (message.status()) {
            TIMMessageStatus.Sending -> {
                val imageView = ImageView(Tool.getContext())
                val path = elem.path
                // getThumb can return null, which leaves an empty ImageView in the bubble.
                imageView.setImageBitmap(getThumb(path))
                clearView(holder)
                getBubbleView(holder).addView(imageView)
            }
            TIMMessageStatus.SendSucc -> {
                val images = elem.imageList
                // The click listener reads this var when tapped, not when registered, so it sees
                // the uuid even if the Large entry comes before the Thumb entry; without a Thumb
                // entry it stays empty.
                var thumbUUid = ""
                for (image in images) {
                    if (image.type == TIMImageType.Thumb) {
                        thumbUUid = image.uuid
                        // Thumbnails are cached under their uuid. Otherwise the file is downloaded
                        // to that path and shown on success, unless the holder was recycled for
                        // another message meanwhile; on error only a log is written.
                        if (FileUtil.isCacheFileExist(thumbUUid)) {
                            showThumb(holder, thumbUUid)
                        } else {
                            // A val copy gives the callback a fixed uuid to check and draw.
                            val msgTemp = thumbUUid
                            image.getImage(FileUtil.getCacheFilePath(msgTemp), object : TIMCallBack{
                                override fun onError(code: Int, desc: String) {
                                    Log.e("===imageMessage", "getImage failed. code: $code errmsg: $desc")
                                }

                                override fun onSuccess() {
                                    if (holder.mMessage === this@ImageMessage) showThumb(holder, msgTemp)
                                }

                            })
                        }
                    }
                    if (image.type == TIMImageType.Large) {
                        // Each Large entry sets a listener on the bubble, and a later one replaces
                        // an earlier one.
                        getBubbleView(holder).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(p0: View?) {
                                navToImageview(holder, image, context, thumbUUid)
                            }

                        })
                    }
                }
            }
            else -> {}
        }
        if (isSelf()) {
            // Own messages take name and avatar from GlobalState; others use leftAvatar and the
            // sender profile, and the left name is left unchanged when the profile is null.
            holder.tvNameRight.text = GlobalState.userInfo?.nickName
            GlideUtil.loadAvatar(context,GlobalState.userInfo?.avatar,holder.rightAvatar)
        } else {
            GlideUtil.loadAvatar(context,leftAvatar,holder.leftAvatar)
            val senderProfile = message.senderProfile
            if (senderProfile != null) {
                holder.tvNameLeft.text = senderProfile.nickName
            }
        }
        showStatus(holder)
    }

    /**
     * 跳转大图界面
     */
    private fun navToImageview(holder: ChatMessageHolder, img: TIMImage?, context: Context, thumbUUid:String) {
        // The popup is shown centred over the bubble and seeded with the cached thumbnail; the
        // large image is requested only if it is showing, and a null img throws there.
        val popWindow = BigBitmapPopWindow(context)
        popWindow.showAtLocation(getBubbleView(holder), Gravity.CENTER, 0, 0)
        popWindow.initThumbBitmap(thumbUUid)
        if(popWindow.isShowing){
            popWindow.showLargeBitmap(img!!)
        }
    }

    /**
     * 生成缩略图
     */
    private fun getThumb(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        // The first decode only reads the dimensions, so no pixels are allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        val width = options.outWidth
        val height = options.outHeight
        var sampleSize = 1
        val maxW = 198
        val maxh = 198
        var fixheight = maxh
        var fixwidth = maxW
        // The target keeps the aspect ratio inside 198x198; for 4000x3000, fixwidth is 198 and
        // fixheight is 198*3000/4000 = 148.
        if (height > width) {
            fixheight = maxh
            fixwidth = maxh * width / height
        } else {
            fixwidth = maxW
            fixheight = maxW * height / width
        }
        if (!(height <= fixheight && width <= fixwidth)) {
            // Double the sample size while half the image still exceeds the target in both dimensions
            val halfHeight = height / 2
            val halfWidth = width / 2

            // For 4000x3000 the halves are 2000x1500; the size grows 2, 4, 8, 16 and stops when
            // 2000/16 = 125 is no longer above 198, so the decode is about 250x187.
            while (halfHeight / sampleSize > fixheight && halfWidth / sampleSize > fixwidth) {
                sampleSize *= 2
            }
        }

        try {
            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            val matrix = Matrix()
            val bitmap = BitmapFactory.decodeFile(path, options)
            // A failure to read EXIF throws IOException and makes this method return null.
            val exif = ExifInterface(path)
            val tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the 90, 180 and 270 EXIF orientations rotate; any other tag leaves the matrix as
            // identity.
            when (tag) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            // The matrix rotation is applied while copying the bitmap, with filtering on.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: IOException) {
            return null
        }

    }

    /**
     * 展示缩略图
     */
    private fun showThumb(viewHolder: ChatMessageHolder, thumbUUid:String) {
        // The cached thumbnail file is decoded at full size, without sampling.
        val bmp = BitmapFactory.decodeFile(FileUtil.getCacheFilePath(thumbUUid))
        val iv = ImageView(Tool.getContext())
        iv.setImageBitmap(bmp)
        getBubbleView(viewHolder).addView(iv)
        val drawable = getBubbleView(viewHolder).background
        // Making the bubble background transparent lets the image stand without the bubble drawn
        // behind it.
        drawable.alpha = 0
    }
}
