/*
 * Wraps the chat-group, follow-list, chat-user and ranking endpoints as one-shot HTTP calls. Each
 * function builds a GET or POST on a Url constant, adds the stored token as the Authorization
 * header and its own parameters, and returns exec()'s result. Every call reads
 * GlobalState.authToken with !!, so a token must already be stored or the call throws
 * NullPointerException before exec() is reached.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object IMRepo {
    /**
     * 请求TimSig
     */
    fun getTimSig() = hGet(Url.GET_TIM_SIG)
            .addHeader(
                    "Authorization" to GlobalState.authToken!!
            )
            .exec()

    /**
     * 我的聊天群
     */
    fun getMyGroup() = hGet(Url.GET_MY_GROUP)
            .addHeader(
                    "Authorization" to GlobalState.authToken!!
            )
            .exec()

    //获取关注列表
    fun getFollowsList(page: Int) = hGet(Url.GET_MY_FOLLOWS_LIST)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("page" to page)
            .addParam("size" to 20)
            .exec()

    //获取聊天用户列表，agentType为-1时不传此参数
    fun getChatUserList(page: Int, size: Int, agentType: Int = -1) = if (agentType == -1) {
        // With the default agentType of -1, the parameter is left out of the request entirely
        // rather than sent as -1.
        hGet(Url.GET_CHAT_USER_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("page" to page)
                .addParam("size" to size)
                .exec()
    } else {
        // Any other agentType, including 0 or another negative number, is sent exactly as given.
        hGet(Url.GET_CHAT_USER_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("page" to page)
                .addParam("size" to size)
                .addParam("agentType" to agentType)
                .exec()
    }

    /**
     * The only POST here, carrying just groupId with no paging values.
     */
    fun exitGroup(groupId: String) = hPost(Url.POST_EXIT_GROUP)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("groupId" to groupId)
            .exec()

    //利润排行榜
    fun getProfitRankingList(year: Int, month: String = "") = hGet(Url.GET_RANKING_LIST_PROFIT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("year" to year)
            .addParam("month" to month)
            .exec()

    //销售排行榜
    fun getSaleRankingList(groupId: String, year: Int, month: String = "") = hGet(Url.GET_RANKING_LIST_SALE)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("groupId" to groupId)
            .addParam("year" to year)
            .addParam("month" to month)
            .exec()

}
