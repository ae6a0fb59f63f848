/*
 * Defines the contract between the recent-chat list screen and its presenter. The presenter
 * fetches group and member details and deletes conversations. The view receives the conversation
 * list, the empty state, refresh requests, the fetched details and single messages to update.
 */
package com.pribenor.weshopandroid.im.fragment.recent_chat

import com.pribenor.weshoplib.model.GroupDetailInfo
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.mvp.BaseMvpPresenter
import com.pribenor.weshoplib.mvp.BaseMvpView
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage

object ConversationContract {

    interface View : BaseMvpView {
        fun showEmptyListUI()
        fun initView(conversationList: List<TIMConversation>)

        /**
         * 刷新
         */
        fun refresh()

        fun saveGroupDetailInfo(groupDetailInfo: GroupDetailInfo, groupId: String)

        fun saveMemberDetailInfo(membersInfo: UserInfo, groupId: String)

        fun updateMessage(message: TIMMessage?)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun getGroupDetail(groupId: String)
        /**
         * The implementation looks up a user by UUID with this value and hands it back to
         * saveMemberDetailInfo as the second argument.
         */
        fun getMemberDetailInfo(nickName: String)
        /**
         * Returns the IM SDK's result for deleting the conversation together with its local
         * messages.
         */
        fun delConversation(type: TIMConversationType, identify: String): Boolean
    }
}
