/*
 * Builds one HTTP request per method for the announcement, community post, like and collection
 * endpoints, and returns the Response from exec() unchanged. Each method sends
 * GlobalState.authToken as the Authorization header. Nothing is kept between calls, so the token
 * is the only shared input. It must be set before any method runs, because the non-null assertion
 * throws a NullPointerException when it is null.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object AnnouncementRepo {
    /**
     * Page and size are passed through as given. agentId and keyword default to empty strings and
     * are still added as parameters, so the request always carries all four keys even when no
     * filter is wanted.
     */
    fun getHomeList(page: Int, size: Int, agentId: String = "", keyword: String = ""): Response {
        return hGet(Url.GET_HOME_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("page" to page)
                .addParam("size" to size)
                .addParam("keyword" to keyword)
                .addParam("agentId" to agentId)
                .exec()
    }

    /**
     * Unlike getHomeList, agentId has no default here and must be given. keyword still defaults to
     * an empty string that is always sent.
     */
    fun getShopNews(agentId: String, page: Int, size: Int, keyword: String = ""): Response {
        return hGet(Url.GET_SHOP_NEWS_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("agentId" to agentId)
                .addParam("page" to page)
                .addParam("size" to size)
                .addParam("keyword" to keyword)
                .exec()
    }

    fun getAnnouncementDetailInfo(id: Int): Response {
        return hGet(Url.GET_ANNOUNCEMENT_DETAIL_INFO)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    fun getLabelTypeList(): Response {
        return hGet(Url.GET_LABEL_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .exec()
    }
    fun getProductCategories(): Response {
        return hGet(Url.GET_PRIDUCT_CATEGORIES)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .exec()
    }
    /**
     * All five values go as parameters of a POST request. productCategoryId is a String here,
     * while other methods take numeric ids as Int.
     */
    fun postAnnouncement(type: String, img: String, content: String, title: String, productCategoryId:String): Response {
        return hPost(Url.POST_ANNOUNCEMET)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("type" to type)
                .addParam("img" to img)
                .addParam("content" to content)
                .addParam("title" to title)
                .addParam("productCategoryId" to productCategoryId)
                .exec()
    }
    fun getCommunityDetail(productCategoryId: Int): Response {
        return hGet(Url.GET_COMUNITY_DETAIL)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("postId" to productCategoryId)
                .addParam("productCategoryId" to 1)
                .exec()
    }
    /**
     * size defaults to 20 here, so a call like getMyAnnouncementList(1) asks for page 1 with 20
     * items.
     */
    fun getMyAnnouncementList(page: Int,size:Int = 20): Response {
        return hGet(Url.GET_MY_ANNOUNCEMENT_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("page" to page)
                .addParam("size" to size)
                .exec()
    }
    /**
     * Deleting uses POST and a String id, whereas the like and collect calls below send an Int id
     * over GET.
     */
    fun deleteMyNews(id: String): Response {
        return hPost(Url.POST_DELETE_MY_NEWS)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    /**
     * Nothing here checks whether the item is already liked. The caller chooses between this
     * method and cancelLikeThisInfo, and each sends only the id.
     */
    fun likeThisInfo(id: Int): Response {
        return hGet(Url.GET_LIKE_THIS_INFO)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    fun cancelLikeThisInfo(id: Int):Response{
        return hGet(Url.GET_CANCEL_LIKE_THIS_INFO)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    /**
     * As with likes, collect and cancelCollectThisInfo are separate endpoints, and the caller
     * decides which one applies.
     */
    fun collectThisInfo(id: Int): Response {
        return hGet(Url.GET_COLLECT_THIS_INFO)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    fun cancelCollectThisInfo(id: Int): Response {
        return hGet(Url.CANCEL_COLLECT_THIS_INFO)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("id" to id)
                .exec()
    }
    /**
     * size defaults to 10 here, half the default of getMyAnnouncementList.
     */
    fun getMyCollectList(page: Int,size:Int=10): Response {
        return hGet(Url.GET_MY_COLLECT_LIST)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .addParam("page" to page)
                .addParam("size" to size)
                .exec()
    }
}
