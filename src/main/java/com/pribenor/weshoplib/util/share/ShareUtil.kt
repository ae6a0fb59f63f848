/*
 * Builds share requests for QQ, Qzone, Weibo and WeChat through each platform's SDK, and sends
 * them from one lazily created singleton. Every method creates and registers a new SDK client on
 * each call, puts the caller's text, links or images into that SDK's message type, and sends it.
 * No client is kept between calls. The WeChat methods first check that WeChat is installed; if it
 * is not, they show a toast and return without sending. Where a thumbnail must be compressed or
 * downloaded, the work runs in doAsync and the request is sent from uiThreadExt; the other methods
 * send on the caller's thread.
 */
package com.pribenor.weshoplib.util.share

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.prirovia.common.utils.ZipUtils
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.domain
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.sina.weibo.sdk.WbSdk
import com.sina.weibo.sdk.api.TextObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

import com.bumptech.glide.Glide
import org.jetbrains.anko.doAsync
import kotlin.LazyThreadSafetyMode

/**
 * Credentials passed to each SDK when a client is created: QQ_APP_ID serves all three QQ methods,
 * and WECHAT_APP_ID both creates and registers every WeChat client.
 */
private const val QQ_APP_ID = "YOUR_QQ_APP_ID"
private const val WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY"
private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"

class ShareUtil {
    /**
     * The lazy block runs at most once, under a lock, so concurrent first callers all get the same
     * ShareUtil. The getter is renamed to shared for Java, and getInstance returns that same
     * object.
     */
    companion object{
        //by lazy 是带Synchronized的,即懒加载
        @get:JvmName("shared")
        val instance:ShareUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ShareUtil() }
        /** The same instance, in the accessor form most callers write. */
        fun getInstance() = instance
    }

    val SHARE_PRODUCT = "share_product"
    val INVITE_FRIEND = "invite_friend"


    /**
     *  QQ分享
     */

    fun shareQQ(activity : Activity, title: String, summary: String, targetUrl: String, imageUrl: String = "", listener: BaseUiListener? = null) {


        // run returns this, so params is the filled Bundle. The keys are the QQ SDK's parameter
        // names, and imageUrl is set even when it is left as the empty default.
        val params = Bundle().run {
            putInt("req_type", 1)
            putString("title", title)
            putString("summary", summary)
            putString("targetUrl", targetUrl)
            putString("imageUrl", imageUrl)
            putBoolean("is_qq_mobile_share", false)
            this
        }
        // A new Tencent client is made on every call; the listener may be null, and it is passed
        // on as is.
        val tencent  = Tencent.createInstance(QQ_APP_ID, activity)
        tencent.shareToQQ(activity, params, listener)
    }

    fun shareQQImage(activity : Activity, imageUrl: String, listener: BaseUiListener? = null) {
        val params = Bundle().run {
            // Type 5 sends a picture only, and the SDK reads it from the imageLocalUrl key, so
            // imageUrl here must be a local file path rather than a web address.
            putInt("req_type", 5)
            putString("imageLocalUrl", imageUrl)
            this
        }
        val tencent  = Tencent.createInstance(QQ_APP_ID, activity)
        tencent.shareToQQ(activity, params, listener)
    }

    fun shareQQZone(activity : Activity, title: String, summary: String, targetUrl: String, listener : BaseUiListener? = null) {


        val imageList = arrayListOf<String>()
        // Qzone takes a list of images; this method always sends the one fixed logo URL and has no
        // image parameter.
        imageList.add("http://www.mall.example/img/applogo.png")

        val params = Bundle().run {
            putInt("req_type", 1)
            putString("title", title)
            putString("summary", summary)
            putString("targetUrl", targetUrl)
            putStringArrayList("imageUrl", imageList)
            this
        }
        val tencent  = Tencent.createInstance(QQ_APP_ID, activity)
        tencent.shareToQzone(activity, params, listener)
    }

    /**
     * 微博分享
     */
    fun shareWeibo(activity: Activity, shareText : String){
        //微博分享
        val weiboMultiMessage = WeiboMultiMessage()
        // The Weibo message carries text only; no image or link object is attached.
        weiboMultiMessage.textObject = TextObject().apply { text = shareText }

        // The redirect URL and scope are used only to build the AuthInfo passed to WbSdk.install
        // below.
        val REDIRECT_URL: String = "https://api.weibo.com/oauth2/default.html"
        val SCOPE = ("email,direct_messages_read,direct_messages_write,"
                + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                + "follow_app_official_microblog," + "invitation_write")

        // install runs before the share handler is created, and registerApp runs before
        // shareMessage, so this order must be kept.
        WbSdk.install(activity, AuthInfo(Tool.context, WEIBO_APP_KEY, REDIRECT_URL, SCOPE)) ;
        val mWbShareHandler = WbShareHandler(activity)
        mWbShareHandler.registerApp() ;
        mWbShareHandler.shareMessage(weiboMultiMessage, false)
    }

    /**
     * 微信图片分享Path
     */
    fun shareWxImage(context : Context, shareType: Int, shareFilePath : String, transaction: String = ""){
        //1.初始化IWXAPI对象
        val iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false)
        //2.将应用的appId注册到微信
        iwxapi.registerApp(WECHAT_APP_ID)
        // When WeChat is missing, the user sees the toast and nothing is sent; the same check
        // guards every WeChat method below.
        if (!iwxapi.isWXAppInstalled) {
            "未安装微信客户端".toast()
            return
        }
        //3.构造一个WXImageObject对象，用来传入BItmap
        val bitmap = BitmapFactory.decodeFile(shareFilePath)
        val wxImageObject = WXImageObject(bitmap)
        //4.由WXImageObject对象构建WXMediaMessage对象
        val wxMediaMessage = WXMediaMessage()
        wxMediaMessage.mediaObject = wxImageObject
        // Both the image object and the thumbnail are made from the bitmap, so recycle must stay
        // after both of them.
        wxMediaMessage.thumbData = ZipUtils.compressImage32K(bitmap)
        bitmap.recycle()
        //5.发送SendMessageToWX.Req对象
        val sendMessageToWXReq = SendMessageToWX.Req()
        // An empty transaction falls back to a generated id, for example "img" followed by the
        // current milliseconds, such as img1500000000000.
        sendMessageToWXReq.transaction = if(transaction.isEmpty()) buildTransaction("img") else transaction
        sendMessageToWXReq.message = wxMediaMessage
        // shareType is passed through unchanged as the WeChat scene, so the caller chooses the
        // target.
        sendMessageToWXReq.scene = shareType
        //6.调用IWXAPI#sendReq发送SendMessageToWX.Req对象
        iwxapi.sendReq(sendMessageToWXReq)
    }

    /**
     * 微信图片分享Bitmap
     */
    fun shareWxImage(context : Context, shareType: Int, bitmap: Bitmap, transaction: String = ""){
        //1.初始化IWXAPI对象
        val iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false)
        //2.将应用的appId注册到微信
        iwxapi.registerApp(WECHAT_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            "未安装微信客户端".toast()
            return
        }
        //3.构造一个WXImageObject对象，用来传入BItmap
        val wxImageObject = WXImageObject(bitmap)
        //4.由WXImageObject对象构建WXMediaMessage对象
        val wxMediaMessage = WXMediaMessage()
        wxMediaMessage.mediaObject = wxImageObject
        wxMediaMessage.thumbData = ZipUtils.compressImage32K(bitmap)
        // This recycles the bitmap the caller passed in, so the caller must not draw or reuse it
        // after this call.
        bitmap.recycle()
        //5.发送SendMessageToWX.Req对象
        val sendMessageToWXReq = SendMessageToWX.Req()
        sendMessageToWXReq.transaction = if(transaction.isEmpty()) buildTransaction("img") else transaction
        sendMessageToWXReq.message = wxMediaMessage
        sendMessageToWXReq.scene = shareType
        //6.调用IWXAPI#sendReq发送SendMessageToWX.Req对象
        iwxapi.sendReq(sendMessageToWXReq)
    }

    /**
     * 微信小程序分享
     */
    fun shareMiniProgress(context : Context,title:String,content:String,path:String,productImg:Bitmap?, transaction: String = ""){
        //1.初始化IWXAPI对象
        val iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false)
        //2.将应用的appId注册到微信
        iwxapi.registerApp(WECHAT_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            "未安装微信客户端".toast()
            return
        }
        //新建一个MINI对象
        val miniProgramObj = WXMiniProgramObject()
        //低版本微信打开的网页地址
        miniProgramObj.webpageUrl = "https://dzg.mall.example"
        // Only an exact match on this test domain string chooses type 2; any other value of domain
        // chooses type 0.
        if (domain == "http://test.paygate.example:20107"){
            miniProgramObj.miniprogramType= 2//正式版:0，测试版:1，体验版:2
        }else{
            miniProgramObj.miniprogramType= 0
        }
        //小程序 id：
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"
        //小程序页面路径：
        miniProgramObj.path=path
        //小程序新建一个message
        val message = WXMediaMessage(miniProgramObj)
        //小程序消息title：----就是微信气泡的标题
        message.title=title
        //小程序消息desc：
        message.description=content

        // Compression runs off the main thread, and the request is built and sent back on the UI
        // thread once thumbData is set.
        doAsync {
            message.thumbData = ZipUtils.compressImage(productImg)
            uiThreadExt {
                val req = SendMessageToWX.Req()
                // The transaction falls back to a generated id prefixed with miniProgramObj when
                // none is given.
                req.transaction = if (transaction.isEmpty()) buildTransaction("miniProgramObj") else transaction
                req.message = message
                //只支持会话，不支持朋友圈
                req.scene = SendMessageToWX.Req.WXSceneSession
                iwxapi.sendReq(req)
            }
        }
    }

    /**
     * 微信分享网页
     */
    fun shareWxWebPage(context:Context, shareType : Int, shareUrl : String, title : String, content : String, thumb : String = "", transaction: String = ""){
        //1.初始化IWXAPI对象
        val iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false)
        iwxapi.registerApp(WECHAT_APP_ID)
        if (!iwxapi.isWXAppInstalled) {
            "未安装微信客户端".toast()
            return
        }
        //2.创建一个WXWebPage对象，用于封装要发送的url
        val webPage = WXWebpageObject()
        webPage.webpageUrl = shareUrl
        //3.创建WXMediaMessage对象，该对象用于描述一个多媒体对象,将webPage作为mediaObject参数传入，用于初始化对象
        val wxMediaMessage = WXMediaMessage(webPage)
        //4.设置多媒体对象需要数据
        wxMediaMessage.mediaObject = webPage
        // Title and description are set now; thumbData is filled later on the background thread,
        // before the request is sent.
        wxMediaMessage.title = title
        wxMediaMessage.description = content


        doAsync {

            // With no thumb URL, the bundled app logo becomes the thumbnail; otherwise Glide
            // downloads the image at 250 by 250.
            if(thumb.isEmpty()){
                val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo)
                wxMediaMessage.thumbData = ZipUtils.compressImage32K(bitmap)
            }else{
                val target = Glide.with(context)
                        .load(thumb)
                        .asBitmap()
                        .into(250, 250)
                // target.get() blocks until the image arrives, which is why this runs inside
                // doAsync. If it throws, finally still clears the Glide request, but the send step
                // below is never reached.
                try {
                    var bitmap =  target.get()
                    // Gives the downloaded image a white background under any transparent pixels
                    // before it is compressed into a thumbnail.
                    bitmap = drawBg4Bitmap(context, bitmap)
                    wxMediaMessage.thumbData = ZipUtils.compressImage32K(bitmap)
                } finally {
                    Glide.clear(target)
                }
            }

            // The send happens only after thumbData has been set on either branch above.
            uiThreadExt {
                //5.构建发送信息SendMessageToWX.Req对象
                val req = SendMessageToWX.Req().apply {
                    this.transaction = if(transaction.isEmpty()) buildTransaction("webpage") else transaction
                    message = wxMediaMessage
                    scene = shareType
                }

                //6.调用IWXAPI#sendReq发送上面的对象
                iwxapi.sendReq(req)
            }
        }

    }

    /**
     * 微信视频分享
     */
    fun shareWXVideo(context: Context, videoUrl: String, videoTitle: String, videoDes: String, shareType: Int) {
        // 1.初始化IWXAPI对象
        val iwxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false)
        // 2.注册应用到微信
        iwxapi.registerApp(WECHAT_APP_ID)

        // Unlike the other WeChat methods, this one takes no transaction argument and always uses
        // a generated id.
        if (!iwxapi.isWXAppInstalled) {
            "未安装微信客户端".toast()
            return
        }

        // 3.构造一个WXVideoObject对象，设置videoUrl 并传入
        val wxVideoObject = WXVideoObject()
        wxVideoObject.videoUrl = videoUrl
        // 4.由WXVideoObject对象构建WXMediaMessage对象
        val wxMediaMessage = WXMediaMessage(wxVideoObject)
        wxMediaMessage.title = videoTitle
        wxMediaMessage.description = videoDes
        // The thumbnail is always the bundled logo, decoded and compressed on the caller's thread
        // before sending.
        val bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_logo)
        wxMediaMessage.thumbData = ZipUtils.compressImage32K(bitmap)

        // 5.构建发送信息SendMessageToWX.Req对象
        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("video")
        req.message = wxMediaMessage
        req.scene = shareType

        // 6.调用IWXAPI#sendReq发送上面的对象
        iwxapi.sendReq(req)

    }

    /**
     * Returns a new bitmap the same size and config as the original, filled white with the
     * original drawn on top at the origin. The original is not changed or recycled.
     */
    private fun drawBg4Bitmap(context: Context, originBitmap: Bitmap): Bitmap {
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.color_white)
        val bitmap = Bitmap.createBitmap(originBitmap.width, originBitmap.height, originBitmap.config)
        val canvas = Canvas(bitmap)
        canvas.drawRect(0f, 0f, originBitmap.width.toFloat(), originBitmap.height.toFloat(), paint)
        canvas.drawBitmap(originBitmap, 0f, 0f, paint)
        return bitmap
    }

    /**
     * Returns the type followed by the current milliseconds, for example "video" at 1500000000000
     * gives video1500000000000. A null type gives only the digits. Two calls with the same type in
     * the same millisecond return the same id.
     */
    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }
}
