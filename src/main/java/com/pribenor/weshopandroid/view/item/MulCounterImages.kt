/*
 * Fills this LinearLayout with four image slots from an inflated layout and shows 2 to 4 of them,
 * one per entry in a list of image strings. setImages passes each entry to GlideUtil and returns
 * at once. setImagesWithCallback loads each entry through Glide into a SimpleTarget, sets the
 * drawable on its slot by hand, and calls a LoadSuccessListener once every requested slot has
 * received one. Both methods hide the third and fourth slots beyond the list size and show them
 * again for longer lists. The first two slots are never hidden.
 */
package com.pribenor.weshopandroid.view.item

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.util.GlideUtil

class MulCounterImages @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defAttr: Int = 0) : LinearLayout(context, attributeSet, defAttr) {

    /**
     * Root of the inflated layout, assigned in init before any slot lookup, so the !! reads there
     * cannot fail.
     */
    var view  : View? = null
    /**
     * Slots image01 to image04 take images[0] to images[3] in both setters; init assigns all four,
     * which is why the setters can use !! on them.
     */
    var image01  : ImageView? = null
    var image02  : ImageView? = null
    var image03  : ImageView? = null
    var image04  : ImageView? = null

    init {
        // Inflating with a null root drops any layout params declared on the layout's root
        // element, so the MATCH_PARENT params built below replace them when the view is added.
        view = LayoutInflater.from(context).inflate(R.layout.layout_counter_images,null)
        // The cast throws during construction if the layout lacks this id or the view under it is
        // not an ImageView.
        image01 = view!!.findViewById(R.id.iv_01) as ImageView
        image02 = view!!.findViewById(R.id.iv_02) as ImageView
        image03 = view!!.findViewById(R.id.iv_03) as ImageView
        image04 = view!!.findViewById(R.id.iv_04) as ImageView
        var params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        addView(view,params)
    }

    /**
     * Shows 2 to 4 images in slot order, so images[i] goes to the (i+1)th view. Any other size is
     * ignored and the views keep their previous content. Slots that an earlier call with fewer
     * images hid are shown again.
     */
    fun setImages(images : List<String>){
        // Lists of size 0, 1 or 5 and more match no branch, so nothing is loaded and no visibility
        // changes.
        when(images.size){
            2 ->{
                GlideUtil.loadImageWithSize(context!!,images.get(0),image01!!)
                GlideUtil.loadImageWithSize(context!!,images.get(1),image02!!)
                image03?.visibility = View.GONE
                image04?.visibility = View.GONE
            }
            3 ->{
                GlideUtil.loadImageWithSize(context!!,images.get(0),image01!!)
                GlideUtil.loadImageWithSize(context!!,images.get(1),image02!!)
                GlideUtil.loadImageWithSize(context!!,images.get(2),image03!!)
                image03?.visibility = View.VISIBLE
                image04?.visibility = View.GONE
            }
            4 ->{
                image03?.visibility = View.VISIBLE
                image04?.visibility = View.VISIBLE
                GlideUtil.loadImageWithSize(context!!,images.get(0),image01!!)
                GlideUtil.loadImageWithSize(context!!,images.get(1),image02!!)
                GlideUtil.loadImageWithSize(context!!,images.get(2),image03!!)
                GlideUtil.loadImageWithSize(context!!,images.get(3),image04!!)
            }
        }
    }

    // Loads the images and notifies the listener once every one of them is ready
    fun setImagesWithCallback(images: List<String>, listener: LoadSuccessListener) {
        // Only sizes 2, 3 and 4 start loads; any other size returns without loading and the
        // listener is never called.
        when (images.size) {
            2 -> {
                // These flags are locals captured by this call's callbacks, so each call starts
                // from all false, and loads from an earlier call only touch that call's own flags.
                var image1Success = false
                var image2Success = false
                image03?.visibility = View.GONE
                image04?.visibility = View.GONE
                // SimpleTarget is not bound to an ImageView, so onResourceReady must put the
                // drawable on the slot itself; it does this before setting the flag, so the slot
                // already shows its image when the listener runs.
                Glide.with(context).load(images.get(0)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image01!!.setImageDrawable(resource)
                        image1Success = true
                        // Only onResourceReady sets a flag and no failure callback is overridden.
                        // If any load fails, its flag stays false and the listener is not called.
                        if (image1Success && image2Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(1)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image02!!.setImageDrawable(resource)
                        image2Success = true
                        if (image1Success && image2Success){
                            listener.listener()
                        }
                    }
                })
            }
            3 -> {
                // The third slot is shown before its load starts, so a view left hidden by an
                // earlier two-image call can display the result.
                image03?.visibility = View.VISIBLE
                image04?.visibility = View.GONE
                var image1Success = false
                var image2Success = false
                var image3Success = false

                // Whichever load finishes last sees every flag true and fires the listener. For
                // example, if image 3 finishes first the flags are false, false, true and nothing
                // fires. Image 2 then makes them false, true, true, and image 1 makes all three
                // true and fires.
                Glide.with(context).load(images.get(0)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image01!!.setImageDrawable(resource)
                        image1Success = true
                        if (image1Success && image2Success && image3Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(1)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image02!!.setImageDrawable(resource)
                        image2Success = true
                        if (image1Success && image2Success && image3Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(2)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image03!!.setImageDrawable(resource)
                        image3Success = true
                        if (image1Success && image2Success && image3Success){
                            listener.listener()
                        }
                    }
                })
            }
            4 -> {
                image03?.visibility = View.VISIBLE
                image04?.visibility = View.VISIBLE
                var image1Success = false
                var image2Success = false
                var image3Success = false
                var image4Success = false

                // Same pattern with four flags: the listener fires from whichever of the four
                // callbacks runs last, and never fires while any flag is false.
                Glide.with(context).load(images.get(0)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image01!!.setImageDrawable(resource)
                        image1Success = true
                        if (image1Success && image2Success && image3Success && image4Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(1)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image02!!.setImageDrawable(resource)
                        image2Success = true
                        if (image1Success && image2Success && image3Success && image4Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(2)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image03!!.setImageDrawable(resource)
                        image3Success = true
                        if (image1Success && image2Success && image3Success && image4Success){
                            listener.listener()
                        }
                    }
                })
                Glide.with(context).load(images.get(3)).into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        image04!!.setImageDrawable(resource)
                        image4Success = true
                        if (image1Success && image2Success && image3Success && image4Success){
                            listener.listener()
                        }
                    }
                })
            }
        }
    }

    /**
     * Has a single no-argument method, which setImagesWithCallback calls when every slot it loads
     * has received its drawable.
     */
    interface LoadSuccessListener{
        fun listener()
    }
}
