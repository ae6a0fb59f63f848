/*
 * Drives one IM conversation for the chat screen and handles signing a product from an invite.
 * initData binds the SDK conversation, and every message method then works on it. start and stop
 * register and unregister this presenter with MessageNotifier. Sends, successful sends and revokes
 * are posted there, and update filters them back to the view. getProductDetail checks eligibility
 * on a background thread and continues into signProduct when the account is verified.
 */
package com.pribenor.weshopandroid.im.group.chat

import android.util.Log
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.im.MessageNotifier
import com.pribenor.weshopandroid.im.RefreshNotifier
import com.pribenor.weshopandroid.im.group.ChattingRecordsFragment
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.InviteSignInfo
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMMessageLocator
import org.jetbrains.anko.doAsync
import java.util.Observable
import java.util.Observer

class ChatPresenter : BaseMvpPresenterImpl<ChatContract.View>(), Observer {
    val TAG = "BaseChat"
    /**
     * Set by initData; every SDK call below dereferences it with !!, so initData must run before
     * any of them.
     */
    private var conversation: TIMConversation? = null
    /**
     * Number of messages getMessage asks for: 20 by default, or start's targetMessageIndex when
     * that is non-zero.
     */
    private var LAST_MESSAGE_NUM = 20

    /**
     * 初始化聊天会话对象
     */
    fun initData(type: TIMConversationType, identify: String) {
        conversation = TIMManager.getInstance().getConversation(type, identify)
    }

    /**
     * 开始新消息监听
     */
    fun start(targetMessageIndex: Int) {
        // For example, start(0) keeps 20, and start(50) makes the next getMessage load 50
        // messages.
        LAST_MESSAGE_NUM = if (targetMessageIndex == 0) 20 else  targetMessageIndex
        // 如果需要聊天界面支持多方消息监听更新，此处需要添加监听
        MessageNotifier.addObserver(this)
    }

    /**
     * 结束消息监听
     */
    fun stop() {
        // 同样的不要忘记移除监听器
        MessageNotifier.deleteObserver(this)

    }

    /**
     * 加载消息
     */
    fun getMessage(message: TIMMessage?) {
        // `message` is passed to the SDK as the anchor to page from. On error the failure is only
        // logged, and the view receives nothing.
        TIMConversationExt(conversation!!).getMessage(LAST_MESSAGE_NUM, message, object : TIMValueCallBack<List<TIMMessage>> {
            override fun onError(code: Int, desc: String?) {
                Log.e(TAG, "getMessage error :" + desc)
            }

            override fun onSuccess(msgs: List<TIMMessage>?) {
                mView?.showMessages(msgs!!)
            }
        })
    }

    /**
     * 获取本地聊天记录
     */
    fun getLocalMessage(callback: ChattingRecordsFragment.Callback) {
        // Int.MAX_VALUE asks for the whole local history at once; on failure the callback gets an
        // empty list.
        TIMConversationExt(conversation!!).getLocalMessage(Int.MAX_VALUE, null, object : TIMValueCallBack<List<TIMMessage>> {
            override fun onError(code: Int, desc: String?) {
                Log.e(TAG, "getLocalMessage error :" + desc)
                callback.getLocalMessages(mutableListOf())
            }

            override fun onSuccess(p0: List<TIMMessage>?) {
                callback.getLocalMessages(p0!!.toMutableList())
            }
        })
    }
    /**
     * 发送已读回执
     */
    fun sendReadMessage(){
        // Read-receipt failures are ignored; only success triggers RefreshNotifier.
        TIMConversationExt(conversation!!).setReadMessage(null, object : TIMCallBack {
            override fun onSuccess() {
                RefreshNotifier.refresh()
            }

            override fun onError(p0: Int, p1: String?) {

            }
        })
    }

    /**
     * 发送消息
     *
     * @param msg 待发送的消息对象
     */
    fun sendMessage(msg: TIMMessage, uri: String? = "") {
        // The result arrives asynchronously. Failure goes to the view with the original msg.
        // Success posts a Msg with a null obj1, which update turns into updateView(null).
        conversation!!.sendMessage(msg, object : TIMValueCallBack<TIMMessage> {//发送消息回调
            override fun onError(code: Int, desc: String?) {//发送消息失败
                //错误码code和错误描述desc，可用于定位请求失败原因
                mView?.sendMessageFail(code, desc, msg)
            }

            override fun onSuccess(timMessage: TIMMessage?) {//发送消息成功
                Log.e(TAG, "sendMessage success")
                MessageNotifier.onNewMessage(Msg(MessageNotifier.TYPE_NEW_MESSAGE, obj1 = null))
            }
        })
        // This runs right after the send is started, before the callback fires, so observers see
        // the outgoing message at once as a normal new message.
        MessageNotifier.onNewMessage(Msg(MessageNotifier.TYPE_NEW_MESSAGE, obj1 = msg))
    }

    /**
     * 消息撤回
     *
     * @param message 待撤回的消息
     */
    fun revokeMessage(message: TIMMessage) {
        TIMConversationExt(conversation!!).revokeMessage(message, object : TIMCallBack {
            override fun onSuccess() {
                //消息撤回成功
                MessageNotifier.onNewMessage(Msg(MessageNotifier.TYPE_NEW_MESSAGE, obj1 = null))
            }

            override fun onError(code: Int, desc: String?) {
                Log.d(TAG, "revoke error "+code)
            }
        })
    }

    /**
     * 处理新消息
     *
     * @param arg 消息体
     */
    override fun update(o: Observable?, arg: Any?) {
        // Every notification is expected to carry a Msg; `what` selects the branch, and unknown
        // types are dropped.
        val msg: Msg = arg as Msg
        LogUtil.e("message01", msg.obj1.toString())
        val type = msg.what
        var mTim: TIMMessage
        when (type) {
            MessageNotifier.TYPE_NEW_MESSAGE -> { //普通消息
                LogUtil.e("message02", msg.obj1.toString())
                if (msg.obj1 == null) {
                    mView?.updateView(null)
                } else {
                    LogUtil.e("message03", msg.obj1.toString())
                    mTim = msg.obj1 as TIMMessage    //将msg对象转换为TIMMessage对象
                    // Only messages from this conversation reach the view. One with the same peer
                    // but a different conversation type is dropped.
                    if (mTim.conversation.peer == conversation!!.peer
                            && mTim.conversation.type === conversation!!.type) {//如果为当前聊天窗口收到的消息，则显示出来
                        mView?.updateView(msg.obj1 as TIMMessage)
                    }
                }
            }
            MessageNotifier.TYPE_REVOKE_MESSAGE -> {//消息撤回
                // Revoke notices are passed through without checking which conversation they
                // belong to.
                val locator = msg.obj1 as TIMMessageLocator
                mView?.showRevokeMessage(locator)
            }
        }
    }
    /**
     * Fetches the product on a background thread and handles the result on the UI thread. The
     * checks run in order. agentStatus 3 stops with an "already an agent" toast. agentStatus 1
     * continues only if referenceAgentId equals the inviting agentId: reference 7 with agent 7
     * passes, and with agent 8 it stops. Then authenticationStatus 2 signs, 1 toasts that the
     * review is pending, and anything else opens the verify dialog.
     */
    fun getProductDetail(signInfo: InviteSignInfo) {
        doAsync {
            val respone = ProductRepo.getProductDetail(signInfo.productId.toString())
            uiThreadExt {
                respone.success {
                    // Here `data` is the raw response body from the success receiver.
                    val productDetail = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                            .fromJson<ProductDetailBean>(data, ProductDetailBean::class.java)
                    if (productDetail.code == 200) {
                        // This local `data` shadows the response body for the checks that follow.
                        val data = productDetail.data
                        if (data.agentStatus == 3) {
                            toast("你已经代理过该产品")
                            return@success
                        }
                        if (data.agentStatus == 1){
                            val referenceAgentId = data.referenceAgentId
                            val agentId = signInfo.agentId
                            if (referenceAgentId == null || referenceAgentId != agentId){
                                toast("你已经有该产品推荐人，不能签约其他产品代理")
                                return@success
                            }
                        }
                        if (data.authenticationStatus == 2) {
                            signProduct(signInfo)
                        } else if (data.authenticationStatus == 1) {
                            toast("账户信息正在审核中，审核通过后才可签约产品")
                        } else {
                            mView?.showVerifyAccountInfoDialog()
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(productDetail))
                    }
                }
                respone.err {
                    // A null error body becomes an empty string before the error message is built.
                    val error = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(error))
                }
            }
        }
    }

    /** Signs the invited product under the inviting agent, then tells the chat. */
    fun signProduct(signInfo: InviteSignInfo) {
        // Uses the same threading as getProductDetail: the contract call runs off the UI thread,
        // and the result is handled on it.
        doAsync {
            val response = CommonRepo.signContract(signInfo.agentId.toString(), signInfo.productId.toString())
            uiThreadExt {
                response.success {
                    val vo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(data, BaseVo::class.java)
                    // Only code 200 tells the chat about the signing; any other code shows the
                    // server's error message.
                    if (vo.code == 200) {
                        mView?.sendSignSuccessInfo(signInfo.productName)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }


}
