/*
 * Plays a video from the intent's "url" extra in a VideoView with a media controller, hiding a
 * loading indicator and a theme-coloured background once the first frame renders. The toolbar's
 * right option opens a share sheet; choosing an item pauses playback, records the position and
 * calls shareVideos, which loads share copy off the UI thread and hands it to ShareUtil.
 * curPosition links the lifecycle: onPause stores it and onResume starts playback and seeks back
 * to it.
 */
package com.pribenor.weshopandroid.activity

import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.activity_video_view.*
import org.jetbrains.anko.doAsync

/**
 *
 * @Description:视频播放
 */
class VideoViewActivity : BaseSupportActivity() {
    /**
     * Null when the intent has no extras; the default applies only when extras exist without
     * "title". Its exact text picks the share code and the share texts.
     */
    private val pageTitle by lazy { intent.getExtras()?.getString("title", "视频播放") }
    /**
     * Null when the intent has no extras, empty when extras lack "url". shareVideos passes it to
     * ShareUtil with !!.
     */
    internal val url by lazy { intent.getExtras()?.getString("url", "") }

    /**
     * Milliseconds, as returned by VideoView.currentPosition. It stays 0 until a pause, so the
     * first onResume seeks to the start.
     */
    var curPosition: Int = 0//当前播放的位置


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置窗口像素格式为半透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT)
        setContentView(R.layout.activity_video_view)
        //设置媒体控制器
        mVideoView.setMediaController(MediaController(this))
        val uri = Uri.parse(url)
        //设置视频路径
        mVideoView.setVideoPath(uri.toString())
        //获取焦点
        mVideoView.requestFocus()
        //视频加载简单进度条
        showLoading()
        // Covers the view until rendering starts; the info listener below swaps it for
        // transparent.
        mVideoView.background = resources.getDrawable(R.color.color_theme)
        // The info listener is attached only once the player is prepared, so it sees no info
        // events from before preparation.
        mVideoView.setOnPreparedListener { mp ->
            //监听视频信息,开始渲染画面时隐藏加载并去掉背景
            mp.setOnInfoListener { mp, what, extra ->
                if (what == 3) {
                    dismissLoading()
                    mVideoView.setBackgroundColor(Color.TRANSPARENT)

                }
                // False leaves the event marked as not handled by this listener.
                return@setOnInfoListener false
            }


        }
        toolbar.setBackListener(View.OnClickListener {
            // Stops the player before closing; onDestroy stops it again.
            mVideoView.stopPlayback()
            finish()
        })
        toolbar.setRightText("分享")
        toolbar.setRightOptionListener(View.OnClickListener {
            var shareItems = ArrayList<ShareBottomSheet.ShareItemData>()
            shareItems.add(ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share))
            shareItems.add(ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share))
            val bottomSheet = ShareBottomSheet(this, shareItems, false)
            bottomSheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
                override fun callback(type: Int) {
                    // Pausing here saves the position, so returning from the share target resumes
                    // at that point through onResume.
                    if (mVideoView.canPause()) {
                        mVideoView.pause()
                        curPosition = mVideoView.currentPosition
                    }
                    // Any type other than WX_SESSION_TYPE is sent as 1.
                    if (type == ShareBottomSheet.WX_SESSION_TYPE) {
                        shareVideos(0)
                    } else {
                        shareVideos(1)

                    }
                }
            })
            bottomSheet.show()
        })


    }

    /**
     * 分享视频
     */
    internal fun shareVideos(type: Int) {
        //根据视频标题确定分享文案编号
        var bsh5Code = ""
        // Any other title leaves the code empty, and the request still goes out with it.
        if (pageTitle == "一分钟了解大掌柜") {
            bsh5Code = "4-001"
        } else if (pageTitle == "操作演示") {
            bsh5Code = "4-002"
        }
        // The request runs on a background thread; uiThreadExt moves result handling to the UI
        // thread for the toasts and the share call.
        doAsync {
            var response = CommonRepo.getShareCopywriting(4, type = bsh5Code)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                    // The body is parsed twice: first as BaseVo to read code, then as ShareBean
                    // only when code is 200. Code 4000 logs out instead, and any other code shows
                    // a toast.
                    var vo = gson.fromJson<BaseVo>(this.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        var shareBean = gson.fromJson<ShareBean>(this.data, ShareBean::class.java)
                        ShareUtil.getInstance().shareWXVideo(
                                this@VideoViewActivity,
                                url!!,
                                shareBean.data.bsTitle,
                                shareBean.data.bsContent,
                                type
                        )
                    } else if (vo.code == 4000) {
                        // Logs out the IM module first, then the login module.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }

                }
                response.err {
                    // A missing error body becomes an empty string before the error message is
                    // looked up.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(this.responseCode, this.data ?: "")))
                }
            }
        }

    }

    /**
     * Any title other than the two known ones gets the generic text.
     */
    private fun getVideoDescription(): String {
        return if (pageTitle == "一分钟了解大掌柜") {
            "1分钟掌握一个赚钱的绝好商机平台，下载大掌柜，开启你的赚钱之旅吧！"
        } else if (pageTitle == "操作演示") {
            "看完这个视频，你保证会说“哇，赚钱原来这么简单”"
        } else {
            "大掌柜视频简介"
        }
    }

    private fun getVideoTitle(): String {
        return if (pageTitle == "一分钟了解大掌柜") {
            "1分钟了解大掌柜，轻松赚钱"
        } else if (pageTitle == "操作演示") {
            "如何用大掌柜赚钱？"
        } else {
            "大掌柜视频"
        }
    }


    /**
     * 暂停时记录当前播放位置
     */
    override fun onPause() {
        super.onPause()
        if (mVideoView.canPause()) {
            mVideoView.pause()
            curPosition = mVideoView.currentPosition
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls start before seekTo, so playback runs from its current point before jumping to
        // curPosition.
        mVideoView.start()
        mVideoView.seekTo(curPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView.stopPlayback()
    }

}
