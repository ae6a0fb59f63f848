/*
 * Loads remote images into ImageViews with Glide, each helper choosing its own placeholder, error
 * image or bitmap transformation. All helpers except loadProductIntroImage pass the url through
 * buildGlideUrl, which swaps a null or empty url for the avatar resource and otherwise attaches a
 * Referer header. Each call only starts a request; Glide fills the view later.
 */
package com.pribenor.weshoplib.util

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.util.transformation.CircleBmpTransformation
import com.pribenor.weshoplib.util.transformation.RoundCircleBmpTransformation

class GlideUtil {

    companion object {

        fun loadAvatar(context: Context, url: String?, imageView: ImageView) {
            // The query is appended unconditionally, so a null url becomes
            // "null?x-oss-process=...", which is not empty and gets wrapped as a GlideUrl rather
            // than replaced by the avatar resource.
            val avatarUrl = "$url?x-oss-process=image/resize,w_360/quality,Q_30"
            Glide.with(context)
                    .load(buildGlideUrl(avatarUrl))
                    .placeholder(R.mipmap.ic_avatar)
                    .error(R.mipmap.ic_avatar)
                    .bitmapTransform(CircleBmpTransformation(context, -1, 0))
                    .into(imageView)
        }

        fun loadImage(context: Context, url: String?, imageView: ImageView) {
            // A null url returns before any request, so the view keeps its current image; an empty
            // url still reaches buildGlideUrl and shows the avatar.
            url ?: return
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .into(imageView)
        }

        fun loadImageAsGif(context: Context, url: String?, imageView: ImageView) {
            url ?: return
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .asGif()
                    .into(imageView)
        }

        fun loadPosterImage(context: Context, url: String?, imageView: ImageView) {
            // With no null check, a null or empty url shows the avatar resource, and the poster
            // background appears only when a load fails.
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .error(R.mipmap.ic_poster_bg)
                    .into(imageView)
        }

        fun loadReferImage(context: Context, url: String?, imageView: ImageView) {
            url ?: return
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .placeholder(R.mipmap.default_home_refer_img)
                    .error(R.mipmap.default_home_refer_img)
                    .into(imageView)
        }

        /**
         * The id serves as both placeholder and error image, defaulting to the product image.
         */
        fun loadImageWithPlace(context: Context, url: String?, imageView: ImageView, id: Int = R.mipmap.default_agent_product_img) {
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .placeholder(id)
                    .error(id)
                    .into(imageView)
        }

        fun loadCertificationImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .into(imageView)
        }

        /**
         * Transformations run in the given order, so the rounding pass receives the already
         * center-cropped bitmap.
         */
        fun loadAnnouncementImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context)
                    .load(buildGlideUrl(url))
                    .transform(CenterCrop(context), RoundCircleBmpTransformation(context))
                    .into(imageView)

        }

        /**
         * The raw string is loaded, so this request sends no Referer header and an empty url is
         * not replaced by the avatar.
         */
        fun loadProductIntroImage(context: Context, url: String, imageView: ImageView) {
            Glide.with(context)
                    .load(url)
                    .placeholder(R.mipmap.default_product_list_img)
                    .error(R.mipmap.default_product_list_img)
                    .into(imageView)
        }

        fun loadImageWithSize(context: Context, url: String?, imageView: ImageView) {
            val avatarUrl = "$url?x-oss-process=image/resize,w_360/quality,Q_30"
            Glide.with(context)
                    .load(buildGlideUrl(avatarUrl))
                    .into(imageView)
        }

        // Empty urls fall back to the avatar resource; others are loaded with a Referer header.
        private fun buildGlideUrl(url: String?): Any {
            // Returning Any lets one call site pass either an Int resource id or a GlideUrl to
            // load.
            return when {
                url.isNullOrEmpty() -> R.mipmap.ic_avatar
                else -> {
                    val header = LazyHeaders.Builder()
                            .addHeader("Referer", "shop.example").build()
                    GlideUrl(url, header)
                }
            }
        }
    }
}
