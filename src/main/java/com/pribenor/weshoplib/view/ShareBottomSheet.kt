/*
 * Builds a bottom-sheet share picker that holds one tappable label per ShareItemData, with each
 * item's icon drawn above its text. A tap maps the label's exact text to one of the companion's
 * type codes, passes that code to the ShareCallBack given through setCallBack, and then dismisses
 * the sheet. setCallBack must be called before any item is tapped, because every handler
 * dereferences callBack with !!.
 */
package com.pribenor.weshoplib.view

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshoplib.R

/**
 * isGeneratePoster only changes the second case of the click mapping: when true, that label
 * reports GENERATE_POSTER instead of WX_TIMELINE_TYPE.
 */
class ShareBottomSheet(context: Context, list: ArrayList<ShareItemData>, isGeneratePoster: Boolean = false) : BottomSheetDialog(context) {

    private var callBack: ShareCallBack? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_weixin_share, null)
        setContentView(view)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        // Labels are added to ll_container in list order, so an empty list leaves only the cancel
        // button.
        list.forEach {
            // The label is captured per item so that each click handler compares against its own
            // item's text.
            val shareText = it.shareText
            val textView = TextView(context)
            textView.text = it.shareText
            textView.textSize = 11f
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
            textView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, it.shareRes), null, null)
            textView.compoundDrawablePadding = SizeUtil.dip2px(context, 4f)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Only horizontal margins are set, so neighbouring labels sit 20 + 20 = 40 dp apart.
            params.setMargins(SizeUtil.dip2px(context, 20f), 0, SizeUtil.dip2px(context, 20f), 0)
            textView.gravity = Gravity.CENTER
            textView.setOnClickListener {
                // Matching is on exact label text, so an item whose text matches none of these
                // five strings gets a view whose click does nothing and does not dismiss the
                // sheet.
                when (shareText) {
                    "微信" -> {
                        callBack!!.callback(WX_SESSION_TYPE)
                        dismiss()
                    }
                    "朋友圈" -> {
                        if (isGeneratePoster) {
                            callBack!!.callback(GENERATE_POSTER)
                        } else {
                            callBack!!.callback(WX_TIMELINE_TYPE)
                        }
                        dismiss()
                    }
                    "QQ好友" -> {
                        callBack!!.callback(SHARE_QQ_FRIEND)
                        dismiss()
                    }
                    "保存本地" -> {
                        callBack!!.callback(SAVE_LOCAL)
                        dismiss()
                    }
                    "微博" -> {
                        callBack!!.callback(WEIBO_SHARE)
                        dismiss()
                    }
                }
            }
            // The same container is looked up again for each item, and every label is appended to
            // it.
            val llContainer = view.findViewById<LinearLayout>(R.id.ll_container)
            llContainer.addView(textView, params)
        }
    }

    fun setCallBack(callback: ShareCallBack) {
        this.callBack = callback
    }

    /**
     * shareRes must be a drawable resource id, because it is passed to ContextCompat.getDrawable
     * as the top compound drawable.
     */
    data class ShareItemData(val shareText: String, val shareRes: Int)

    fun interface ShareCallBack {
        fun callback(type: Int)
    }

    /**
     * These codes, 1 to 6, are the only values the click handlers pass to ShareCallBack.callback.
     */
    companion object {
        const val WX_SESSION_TYPE = 0x01
        const val WX_TIMELINE_TYPE = 0x02
        const val GENERATE_POSTER = 0x03
        const val SHARE_QQ_FRIEND = 0x04
        const val SAVE_LOCAL = 0x05
        const val WEIBO_SHARE = 0x06
    }
}
