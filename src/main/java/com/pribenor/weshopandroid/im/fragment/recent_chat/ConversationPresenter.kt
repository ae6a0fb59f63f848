/*
 * Drives the recent-chat list by connecting the Tencent IM SDK and the REST repositories to the
 * view. When it is constructed it registers with three notifiers, so update() steers the screen. A
 * login success loads conversations, a new-message notice forwards the message, and a refresh
 * notice asks the view to refresh. Detail lookups run in the background with doAsync and report
 * back on the UI thread. clearObserver removes the registrations; until it is called, the
 * notifiers keep a reference to this presenter and keep calling it.
 */
package com.pribenor.weshopandroid.im.fragment.recent_chat

import android.util.Log
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.im.LoginIMNotifier
import com.pribenor.weshopandroid.im.MessageNotifier
import com.pribenor.weshopandroid.im.RefreshNotifier
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.GroupDetailBean
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMConversationExt
import com.tencent.imsdk.ext.message.TIMManagerExt
import java.util.Observable
import java.util.Observer
import org.jetbrains.anko.doAsync

class ConversationPresenter : BaseMvpPresenterImpl<ConversationContract.View>(),
    ConversationContract.Presenter, Observer {

    /**
     * Every instance listens from the moment it is constructed. The conversation list is first
     * loaded when a LoginIMNotifier success arrives, not by this block.
     */
    init {
        MessageNotifier.addObserver(this)
        LoginIMNotifier.addObserver(this)
        RefreshNotifier.addObserver(this)
    }

    /**
     * Undoes the three registrations made in init. Calling it twice is harmless, because
     * Observable.deleteObserver ignores an observer it does not hold.
     */
    fun clearObserver() {
        MessageNotifier.deleteObserver(this)
        LoginIMNotifier.deleteObserver(this)
        RefreshNotifier.deleteObserver(this)
    }

    override fun getGroupDetail(groupId: String) {
        // The repository call runs off the main thread. Only the result handling, which touches
        // the view or shows a toast, is switched to the UI thread.
        doAsync {
            val groupDetailResult = CommonRepo.getGroupDetail(groupId)
            uiThreadExt {
                groupDetailResult.success {
                    // A new Gson is built for each response and the body is parsed as
                    // GroupDetailBean. Only a body code of 200 reaches the view, tagged with the
                    // requested groupId; any other code is only logged.
                    val groupInfoBean = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory()
                    ).create().fromJson(it.data, GroupDetailBean::class.java)
                    if (groupInfoBean.code == 200) {
                        mView?.saveGroupDetailInfo(groupInfoBean.data, groupId)
                    } else {
                        LogUtil.e("群组详情", groupInfoBean.message)
                    }
                }
                // Request failures are shown as a toast. A null body becomes an empty string
                // before the ErrorVo is built.
                groupDetailResult.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Follows the same flow as getGroupDetail, but fetches one user by UUID and parses the body as
     * UserBean.
     */
    override fun getMemberDetailInfo(identify: String) {
        doAsync {
            val memberInfoResult = UserInfoRepo.getUserInfoByUUID(identify)
            uiThreadExt {
                memberInfoResult.success {
                    val memberInfoBean = GsonBuilder().registerTypeAdapterFactory(
                        NullStringToEmptyAdapterFactory()
                    ).create().fromJson(it.data, UserBean::class.java)
                    if (memberInfoBean.code == 200) {
                        mView?.saveMemberDetailInfo(memberInfoBean.data, identify)
                    } else {
                        LogUtil.e("成员详情", memberInfoBean.message)
                    }
                }
                memberInfoResult.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    override fun delConversation(type: TIMConversationType, identify: String) : Boolean{
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, identify)
    }

    /**
     * Picks the branch by comparing the sender with each notifier object. The login and message
     * branches cast arg to Msg, and the refresh branch ignores arg.
     */
    override fun update(o: Observable?, arg: Any?) {
        Log.e("===", "newMessage:" + arg)
        when (o) {
            LoginIMNotifier -> {
                val msg = arg as Msg
                if (msg.what == LoginIMNotifier.Login_Success) {
                    getConversation()
                }
            }
            MessageNotifier -> {
                val msg = arg as Msg
                if (msg.what == MessageNotifier.TYPE_NEW_MESSAGE) {
                    // A new-message Msg without obj1 is dropped before the cast.
                    if (msg.obj1 == null) return
                    mView?.updateMessage(msg.obj1 as TIMMessage)
                }
            }
            RefreshNotifier -> {
                mView?.refresh()
            }
        }
    }

    /**
     * Reads the SDK's local conversation list. An empty list shows the empty state and stops.
     * Otherwise System conversations are skipped, the rest go to initView, and the newest message
     * is requested for each one.
     */
    fun getConversation() {
        val instance = TIMManagerExt.getInstance()
        val conversationList = instance.conversationList

        val list: MutableList<TIMConversation> = ArrayList()
        // Only an empty SDK list shows the empty state. A list holding only System conversations
        // reaches initView as an empty list.
        if (conversationList.isEmpty()) {
            mView?.showEmptyListUI()
            return
        }
        for (conversation in conversationList) {
            if (conversation.type != TIMConversationType.System) {
                list.add(conversation)
                // load the latest message of each non-system conversation
                val conversationExt = TIMConversationExt(conversation)
                // Asks for one message with a null anchor, which is the newest. The callback is
                // asynchronous, so updateMessage may run after initView below.
                conversationExt.getMessage(1, null, object : TIMValueCallBack<List<TIMMessage>> {
                    override fun onSuccess(timMessages: List<TIMMessage>?) {
                        if (timMessages == null || timMessages.isEmpty()) return
                        mView?.updateMessage(timMessages[0])
                    }

                    override fun onError(i: Int, s: String?) {
                        Log.e("===", "get message error:$s")
                    }
                })
            }
        }
        mView?.initView(list)
    }
}
