/*
 * Wraps backend endpoints as one-call functions. Each function starts a request with hGet or
 * hPost, usually against a Url constant, adds query or form parameters, and usually adds an
 * Authorization header. It then calls exec and returns the Response unparsed. The object holds no
 * state of its own. The only shared input is GlobalState.authToken, which must be set before any
 * call that sends the header, because the !! on it throws NullPointerException when it is null.
 * The download variants also send the response body to a file through downloadTo and an IDownload
 * callback.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.IDownload
import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

object CommonRepo {

    /**
     * 获得首页信息
     */
    fun getHomepageInfo(): Response {
        return hGet(Url.GET_HOMEPAGE_URL)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    /**
     * 获得中介奖小程序码
     * @param filePath
     * @param productId
     */
    fun getMiniProgramCode(
        filePath: String, productId: Int,
        download: IDownload
    ): Response {
        // Shares Url.GET_MINI_PROGRAM_CODE with both getShopMiniProgramCode overloads; the three
        // calls differ only in parameters: proId here, type in the first shop overload, and type
        // plus counterId in the second.
        return hGet(Url.GET_MINI_PROGRAM_CODE)
            .addParam("proId" to productId)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .downloadTo(filePath, download)
            .exec()
    }


    /**
     * 获得门店二维码
     * @param type Int 根据type不同获取不同二维码
     * @return Response
     */
    fun getShopMiniProgramCode(
            filePath: String, type: Int, download: IDownload
    ): Response {
        return hGet(Url.GET_MINI_PROGRAM_CODE)
                .addParam("type" to type)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .downloadTo(filePath, download)
                .exec()
    }

    /**
     * 获得门店二维码
     * @param type Int 根据type不同获取不同二维码
     * @param counterId Long 如果是店长则为0，店员则为店员ID
     * @return Response
     */
    fun getShopMiniProgramCode(
            filePath: String, type: Int, counterId:Long, download: IDownload
    ): Response {
        // Extends the type-only overload with counterId; a value of 0 is still sent as a parameter
        // rather than left out.
        return hGet(Url.GET_MINI_PROGRAM_CODE)
                .addParam("type" to type)
                .addParam("counterId" to counterId)
                .addHeader("Authorization" to GlobalState.authToken!!)
                .downloadTo(filePath, download)
                .exec()
    }

    //获取海报的图片
    fun getPosterImgs(): Response {
        return hGet(Url.GET_POSTER_IMGS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    fun getLocation(location: String): Response {
        // Unlike the other calls, this uses a fixed absolute address instead of a Url constant and
        // sends no Authorization header, so it does not depend on GlobalState.authToken; the
        // location string is passed through as given.
        return hGet("http://api.map.baidu.com/geocoder")
            .addParam("output" to "json")
            .addParam("location" to location)
            .exec()
    }

    fun checkUpdate(): Response {
        // Sends neither header nor parameters, so it can run while GlobalState.authToken is still
        // null.
        return hGet(Url.GET_CHECK_VERSION)
            .exec()
    }

    /**
     * 签署代理合同
     * @param superiorAgentId String 上级ID
     * @param productId String 产品ID
     * @return Response
     */
    fun signContract(superiorAgentId: String, productId: String): Response {
        return hPost(Url.POST_SIGN_CONTRACT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("superiorAgentId" to superiorAgentId)
            .addParam("productId" to productId)
            .exec()
    }

    fun signContract(): Response {
        // Posts to the same endpoint as the two-argument signContract but sends only the
        // Authorization header, with no superiorAgentId or productId.
        return hPost(Url.POST_SIGN_CONTRACT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    /**
     * 获得代理上级列表
     * @param productId String 代理产品ID
     * @return Response
     */
    fun getProductAgentList(productId: String): Response {
        return hGet(Url.GET_PRODUCT_AGENT_LIST)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .exec()
    }

    //获取大BOSS信息
    fun getBigBossInfo(agentId: Int, supplierId: Int): Response {
        return hGet(Url.GET_BIG_BOSS_INFO)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("agentId" to agentId)
            .addParam("supplierId" to supplierId)
            .exec()
    }

    //获取门店信息
    fun getShopDetail(agentId: Int): Response {
        return hGet(Url.GET_SHOP_DETAIL)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("agentId" to agentId)
            .exec()
    }

    /**
     * 获得业务员列表
     * @param page Int
     * @param size Int
     * @param supplierId Int
     * @param sort String
     * @param monthly String YYYY-MM
     * @param nickname String
     * @return Response
     */
    fun getMySalemans(page: Int, size: Int, supplierId: Int, sort: String = "sales", nickname: String = "", monthly: String = ""): Response {
        // Every parameter is sent even when left at its default, so getMySalemans(1, 20, 5) sends
        // sort=sales, monthly and nickName as empty strings. The nickname argument goes out under
        // the key nickName, with a capital N.
        return hPost(Url.GET_MY_SALEMAN)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("page" to page)
            .addParam("size" to size)
            .addParam("supplierId" to supplierId)
            .addParam("sort" to sort)
            .addParam("monthly" to monthly)
            .addParam("nickName" to nickname)
            .exec()
    }

    //获取我的业务员详情
    fun getMySalemanDetail(agentId: Int): Response {
        return hGet(Url.GET_MY_SALEMAN_DETAIL)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("agentId" to agentId)
            .exec()
    }

    //获取所有我代理的产品列表
    fun getAgentProductList(): Response {
        return hGet(Url.GET_AGENT_PRODUCTS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    /**
     * 获取官方上级
     * @param productId
     * @return
     */
    fun getOfficialGroups(productId: String): Response {
        // The productId argument is sent under the key productCategoryId, not productId.
        return hGet(Url.GET_SUPERIOR_RECOMMENDATIONS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productCategoryId" to productId)
            .exec()
    }

    /**
     * 加入官方上级
     * @param productTypeId
     * @param agentId
     * @return
     */
    fun postJoinGroup(agentId: String, productTypeId: String): Response {
        // Shares POST_CHOOSE_SUPERIOR with postJoinReference: this call names the superior by
        // superiorAgentId, the other by reference. Here agentId comes first and productTypeId
        // second, which is the reverse of the KDoc order, so callers must follow the signature.
        return hPost(Url.POST_CHOOSE_SUPERIOR)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("superiorAgentId" to agentId)
            .addParam("productCategoryId" to productTypeId)
            .exec()
    }

    /**
     * 加入自己网络上级
     * @param reference
     * @return
     */
    fun postJoinReference(reference: String, productTypeId: String): Response {
        // Sends reference in place of superiorAgentId; productCategoryId is sent the same way as
        // in postJoinGroup.
        return hPost(Url.POST_CHOOSE_SUPERIOR)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("reference" to reference)
            .addParam("productCategoryId" to productTypeId)
            .exec()
    }

    /**
     * 获取团队成员列表
     * @param groupId
     * @return
     */
    fun getGroupMembers(groupId: String): Response {
        return hGet(Url.GET_GROUP_MEMBERS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("groupId" to groupId)
            .exec()
    }

    /**
     * 获取产品团队列表（精品品和普通版）
     * @param productCategoryId
     * @return
     */
    fun getSuperiorListAgentedProductType(productCategoryId: String): Response {
        // Sends productCategoryId, whereas getSuperiorListAgentedProduct below sends productId to
        // a different Url constant.
        return hGet(Url.GET_SUPERIORS_LIST)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productCategoryId" to productCategoryId)
            .exec()
    }

    /**
     * 获取产品团队列表（指具体产品）
     * @param productId
     * @return
     */
    fun getSuperiorListAgentedProduct(productId: String): Response {
        return hGet(Url.GET_RECOMMENDATION_SUPERIORS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .exec()
    }

    /**
     * 获取用户选择上级后的自己团队的上级
     * @param productId
     */
    fun getSelfSuperiorList(productId: String): Response {
        return hGet(Url.GET_SELF_SUPERIOR_LIST)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .exec()

    }

    /**
     * 签署产品上级
     * @param superiorAgentId String
     * @param supplierId String 可以是官方团队ID或代理产品大BossID
     * @return Response
     */
    fun signSuperior(superiorAgentId: String, supplierId: String): Response {
        // Posts to POST_SIGN_PRODUCT, while signAgreement posts to POST_SIGN_PRODUCT_AGREEMENT
        // with the same two ids plus isAgree.
        return hPost(Url.POST_SIGN_PRODUCT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("superiorAgentId" to superiorAgentId)
            .addParam("supplierId" to supplierId)
            .exec()

    }

    /**
     * 是否接受签署
     * @param superiorAgentId String
     * @param supplierId String
     * @param isAgree Int 0:拒绝签署 1:接受签署
     * @return Response
     */
    fun signAgreement(superiorAgentId: String, supplierId: String, isAgree: Int = 1): Response {
        // isAgree defaults to 1, so a call that leaves it out sends the accept value; the value is
        // not checked before sending, so anything other than 0 or 1 goes out as given.
        return hPost(Url.POST_SIGN_PRODUCT_AGREEMENT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("superiorAgentId" to superiorAgentId)
            .addParam("supplierId" to supplierId)
            .addParam("isAgree" to isAgree)
            .exec()
    }

    /**
     * 获取团队信息
     * @param groupId String
     * @return Response
     */
    fun getGroupDetail(groupId: String): Response {
        return hGet(Url.GET_GROUP_DETAIL)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("groupId" to groupId)
            .exec()

    }

    /**
     * 获取团队成员详情
     * @param memberId String 就是agentId
     * @return Response
     */
    fun getMemberDetail(memberId: String): Response {
        // The memberId argument is sent under the key id.
        return hGet(Url.GET_MEMBER_DETAIL)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("id" to memberId)
            .exec()

    }

    /**
     * 获取产品宣传页面的剪切延迟基本信息
     * @param code
     * @return
     */
    fun getProductRecommendInfo(code: String): Response {
        return hGet(Url.GET_PRODUCT_RECOMMEND_INFO)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("code" to code)
            .exec()
    }

    /**
     * 获得获取OSS上传的key
     */
    fun getALiOSSKey(): Response {
        // Sends no Authorization header, unlike the other calls around it.
        return hGet(Url.GET_ALI_OSSKEY)
            .exec()
    }

    /**
     * 添加关注
     */
    fun addFollow(agentId: String): Response {
        return hPost(Url.POST_ADD_FOLLOW)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("agentId" to agentId)
            .exec()
    }

    /**
     * 成为推荐人
     */
    fun toBeRecommendAgent(productId: Int): Response {
        // toBeRecommendAgent and toBeConsultant are identical in shape, an Int productId with the
        // header, and differ only in their Url constant.
        return hPost(Url.POST_TO_BE_RECOMMEND_AGENT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .exec()
    }

    /**
     * 成为咨询人
     */
    fun toBeConsultant(productId: Int): Response {
        return hPost(Url.POST_TO_BE_CONSULTANT)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("productId" to productId)
            .exec()
    }

    //分享成功
    fun postShareProductSuccess(): Response {
        // Shares POST_SHARE_SUCCESS with postShareInviteSuccess below; only the fixed type value
        // differs, ET4 here and ET3 there.
        return hGet(Url.POST_SHARE_SUCCESS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("type" to "ET4")
            .exec()
    }
    //分享成功
    fun postShareInviteSuccess(): Response {
        return hGet(Url.POST_SHARE_SUCCESS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("type" to "ET3")
            .exec()
    }

    fun getShareCopywriting(action: Int, type: String = "", source: String = ""): Response {
        // Sends no Authorization header. type and source default to empty strings and are still
        // added as parameters, so getShareCopywriting(1) sends action=1 with an empty type and an
        // empty source.
        return hGet(Url.GET_SHARE_COPYWRITING)
            .addParam("action" to action)//0 代理 1 邀请 2 分享 3 官方商品-分享给朋友或朋友圈 4 官方商品-收款码
            .addParam("type" to type)
            .addParam("source" to source)//邀请时上级代理id
            .exec()
    }

}
