/*
 * Collects the HTTP endpoint addresses the app calls, as string properties on a single Kotlin
 * object. Nearly every entry is the shared `domain` prefix joined to a fixed path under /api/v1,
 * so one host setting drives these calls; only the version check is built on `updateApkDomain`.
 * Each template is evaluated once, when Url is first initialized, and the resulting strings keep
 * the prefix value read at that moment. A group of entries are absolute links to hosted HTML pages
 * or an outside service and depend on neither prefix.
 */
package com.pribenor.weshoplib.repository

import com.pribenor.weshoplib.domain
import com.pribenor.weshoplib.updateApkDomain

/**
 * As an object, Url is a singleton created on first use: all of its property initializers run
 * together when any non-const member is first read, and the const entry is inlined by the compiler
 * without triggering that initialization.
 */
object Url {
    val GET_HOMEPAGE_URL = "$domain/api/v1/homeInfo"//获取首页DATA
    /**
     * The private setter lets only code inside Url change this link, so other callers can only
     * read it. It holds the same address as SOFTWART_PERMIT_PROTOCOL_URL below.
     */
    var REGISTER_PROTOCOL_URL = "http://www.docs-site.example/legaldocs/agreement.html"
        private set
    val SEND_VERIFICATION_CODE = "$domain/api/v1/sendVerificationCode"//发送验证码(注册)
    val GET_CHECK_PHONE = "$domain/api/v1/checkPhone"//检查手机号是否存在
    val REGISTER = "$domain/api/v1/register"//注册
    val LOGIN = "$domain/api/v1/login"//登录
    val LOGIN_WX = "$domain/api/v1/login/weixin"//微信授权登录
    val LOGIN_QQ = "$domain/api/v1/login/qq"//QQ授权登录
    val LOGIN_WEIBO = "$domain/api/v1/login/weibo"//微博授权登录
    val SET_NICKNAME = "$domain/api/v1/profile/setNickname"//设置或修改用户昵称
    /**
     * This differs from POST_RESET_PASSWORD only in the last path segment (resetPwd versus
     * resetPassword), so the two constants resolve to different addresses and cannot be swapped
     * for each other.
     */
    val POST_RET_PASSWORD = "$domain/api/v1/resetPwd"//重置密码
    val POST_RESET_PASSWORD = "$domain/api/v1/resetPassword"//重置密码
    val POST_CHECK_VERIFY_CODE = "$domain/api/v1/verifyCode"
    val GET_ACCOUNT_INFO_IS_IMPROVED = "$domain/api/v1/profile/isImproved"//获取是否完善账户信息
    val GET_PROFILE_INFO = "$domain/api/v1/profile/info"

    val POST_IMPROVE_ACCOUNT_INFO = "$domain/api/v1/profile/improve"//完善账户信息
    val POST_MODIFY_BANK_ACCOUNT = "$domain/api/v1/profile/changeBankAccount"//修改银行账号
    val GET_USER_INFO = "$domain/api/v1/user/info"//获取用户信息
    val POST_UPDATE_USER_INFO = "$domain/api/v1/user/info/update"//修改用户信息
    val POST_BIND_EMAIL = "$domain/api/v1/user/info/bindingEmail"//绑定邮箱
    val POST_BIND_PHONE = "$domain/api/v1/user/info/bindingPhone"//绑定手机号
    val GET_USER_INFO_BY_NICKNAME = "$domain/api/v1/profile/infoByNickname"//通过昵称获取用户信息
    val POST_USER_REGION = "$domain/api/v1/profile/region"//设置用户城市
    /**
     * Unlike the vals around it, this is a var with a public setter. Any caller can reassign it,
     * and every later reader then gets the replacement instead of the domain-based default.
     */
    var POST_BIND_WX = "$domain/api/v1/bind/weixin"
    val GET_PRODUCT_TYPE_LIST = "$domain/api/v1/product/category/list"//获取商品分类
    val GET_PRODUCT_LIST = "$domain/api/v1/product/list"//获取商品列表
    val GET_PRODUCT_DETAIL = "$domain/api/v1/product/detail"//获取商品详情
    val GET_REFER_PRODUCTS = "$domain/api/v1/product/listByGeneralize"//获取推荐产品列表
    val GET_PRODUCT_POLICY = "$domain/api/v1/product/getPolicy"//获取商品政策
    val GET_PRODUCT_DISCOUNT = "$domain/api/v1/product/activitySettings"//获取商品优惠
    val GET_PRODUCT_SPECIFICATION = "$domain/api/v1/product/attrSku"//获取商品规格详情
    val GET_MY_ASSET_DETAIL = "$domain/api/v1/asset/detail"//获取我的资产详情
    val POST_FETCH_CASH = "$domain/api/v1/asset/withdraw" //提交提现申请
    val GET_WITHDRAW_CASH_LIST = "$domain/api/v1/asset/withdraw/list"//获取提现记录列表
    val GET_PAY_TAX_LIST = "$domain/api/v1/asset/taxes/list"//获取缴税记录列表
    val GET_INCOME_LIST = "$domain/api/v1/asset/income/list"//获取收益记录列表
    val GET_ORDER_DETAIL = "$domain/api/v1/asset/order/detail"//获取收益订单详情
    val GET_INTEGRAL_DETAIL = "$domain/api/v1/asset/integral/detail"//获取积分详情
    val GET_TASK_LIST = "$domain/api/v1/taskList"//获取任务列表
    val GET_SIGN_STATUS = "$domain/api/v1/checkIn/get"//获取签到状态
    val SIGN_IN = "$domain/api/v1/checkIn"//签到
    val GET_TASK = "$domain/api/v1/getTask"//领取任务
    val GET_REWARD = "$domain/api/v1/receiveAward"//领取奖励
    val GET_MY_ASSET_INFO = "$domain/api/v1/asset/info"//获取我的资产概括数据
    val GET_HOME_LIST: String = "$domain/api/v1/post/list"//获取首页列表
    val GET_ANNOUNCEMENT_DETAIL_INFO: String = "$domain/api/v1/post/detail"//获取公告详情
    val GET_LABEL_LIST: String = "$domain/api/v1/post/type/list"//获取所有标签列表
    val POST_ANNOUNCEMET: String = "$domain/api/v1/post/add"//发表公告
    /**
     * This is separate from GET_PRODUCT_TYPE_LIST: this path is under /post, while that one is
     * under /product/category.
     */
    val GET_PRIDUCT_CATEGORIES: String = "$domain/api/v1/post/productCategories"//获取商品分类
    val GET_COMUNITY_DETAIL: String = "$domain/api/v1/post/superior"//获取公社详情列表
    val GET_MY_ANNOUNCEMENT_LIST: String = "$domain/api/v1/post/list/my"//我的公告列表/我发布的列表
    val GET_SHOP_NEWS_LIST: String = "$domain/api/v1/post/shop/list"//我的进货买家秀

    val POST_DELETE_MY_NEWS: String = "$domain/api/v1/post/delete"//删除我的动态
    /**
     * The GET_ and POST_ prefixes are only part of the names. The strings carry no HTTP method, so
     * the caller that sends the request decides it.
     */
    val GET_LIKE_THIS_INFO: String = "$domain/api/v1/post/like"//点赞
    val GET_CANCEL_LIKE_THIS_INFO: String = "$domain/api/v1/post/dislike"//取消点赞
    val GET_COLLECT_THIS_INFO: String = "$domain/api/v1/post/collect"//收藏
    val CANCEL_COLLECT_THIS_INFO: String = "$domain/api/v1/post/delCollect"//取消收藏
    val GET_MY_COLLECT_LIST: String = "$domain/api/v1/post/myCollect"//我的收藏

    val GET_COUNTER_LIST = "$domain/api/v1/productCounter/findByPage"
    val GET_COUNTER_BANNERS = "$domain/api/v1/productCounter/selectBannerForXzg"
    val CREATE_SMALL_COUNTER = "$domain/api/v1/productCounter/saveCounter"
    val UPDATE_SMALL_COUNTER = "$domain/api/v1/productCounter/updateCounterById"
    val DELETE_COUNTER = "$domain/api/v1/productCounter/delById"
    val GET_SMALL_COUNTER = "$domain/api/v1/productCounter/getCounterById"
    val SORT_COUNTERS = "$domain/api/v1/productCounter/orderBy"
    val GET_CUR_POLICY = "$domain/api/v1/productCounter/getPolicyForXzg"//获取最新政策

    val MINI_PROGRAM_SHOP = "$domain/api/v1/miniShop"//获取我的样板小程序

    val SAVE_MINI_PROGRAM: String = "$domain/api/v1/miniShopSave"//保存我的样板小程序
    val GET_OPENINGBANK = "$domain/api/v1/bank/list"; //获取所有开户银行列表
    val ADD_MYBANK = "$domain/api/v1/bank/card/add"//添加银行卡
    val GET_MYBANKCARD_LIST = "$domain/api/v1/bank/card/list"//获取我的银行卡列表
    val UNBIND_MYBANKCARD = "$domain/api/v1/bank/card/unbinding"//解绑银行卡
    val POST_VERIFY_FOUR_ESSENTIAL_FACTOR = "$domain/api/v1/auth/bankcard4"//银行卡四要素验证


    val POST_SAVE_ADDRESS = "$domain/api/v1/address/save"
    val POST_UPDATE_ADDRESS = "$domain/api/v1/address/update";

    val GET_ADDRESS_LIST = "$domain/api/v1/address/list";

    val GET_DEFAULT_Address = "$domain/api/v1/address/default"

    val POST_DELETE_ADDRESS = "$domain/api/v1/address/delete";

    /**
     * From here through POST_CHECK_ADDRESS, every order entry is a public var. As with
     * POST_BIND_WX, any code outside Url can reassign them.
     */
    var ADD_ORDER = "$domain/api/v1/order/addOrder"

    var POST_ORDER_LIST = "$domain/api/v1/order/list"

    var ORDER_DETAIL = "$domain/api/v1/order/orderDetail"

    var POST_ORDER_DETAIL_PAY_INTO = "$domain/api/v1/order/orderPay"
    var POST_CART_ORDER = "$domain/api/v1/order/cartOrder"

    var POST_CHECK_ADDRESS = "$domain/api/v1/order/checkProdRegion"//订单确认页下单前检测，检测地址是否被选商品是否可售
//购物车
    val ADD_SHOPPING_CART = "$domain/api/v1/addCart"//添加购物车
    val GET_MY_SHOPPING_CART = "$domain/api/v1/getCartList"//获取购物车列表
    val POST_UPDATE_SHOPPING_CART = "$domain/api/v1/updateCart"//修改购物车
    val CLEAR_SHOPPING_CART = "$domain/api/v1/delCart"//清空购物车
    val DELETE_SHOPPING_CART = "$domain/api/v1/delCartProduct"//删除购物车商品

    val POST_ADD_FOLLOW = "$domain/api/v1/follow";//关注
    val GET_PRODUCT_AGENT_LIST = "$domain/api/v1/consultants"//获取商品销售员列表
    val GET_BIG_BOSS_INFO = "$domain/api/v1/factory/info"//获取厂商信息
    val GET_SHOP_DETAIL = "$domain/api/v1/shop"//获取厂商店铺信息
    val GET_AGENT_PRODUCTS = "$domain/api/v1/agentProducts"//获取代理商品列表
    val GET_RANKING_LIST_PROFIT = "$domain/api/v1/shop/profitRank"//获取利润排行
    val GET_MY_SALEMAN = "$domain/api/v1/shop/mySales"//获取我的销售员列表
    val GET_MY_SALEMAN_DETAIL = "$domain/api/v1/shop/salesmanDetail"//获取我的销售员详情
    val GET_MY_SHOP = "$domain/api/v1/shop/myshop"//获取我的店铺
    val GET_MY_AGENT_PRODUCT = "$domain/api/v1/shop/acquireAgentPro"//获取我的代理商品列表
    val GET_MY_AGENT_BRAND_LIST = "$domain/api/v1/shop/mySalesHome"//获取我的代理品牌列表
    val GET_MY_REPERTORY_INFO = "$domain/api/v1/shop/stock"//获取我的库存
    /**
     * This path is under /mercRegist, not under the /supercode group further down, even though it
     * concerns super code progress.
     */
    val GET_SUPER_CODE_PROGRESS = "$domain/api/v1/mercRegist/getCheckData"//获取给代理的超级码进度
    val GET_RECRUIT_PRODUCT_LIST = "$domain/api/v1/shop/recruit"//获取招募的销售员商品列表
    val GET_CHAT_USER_LIST: String = "$domain/api/v1/message/home"//获取聊天userid
    val POST_SIGN_PRODUCT: String = "$domain/api/v1/sign"//提交商品招募
    val POST_SIGN_PRODUCT_AGREEMENT: String = "$domain/api/v1/sign/agreement"//提交商品招募协议签约

    /**
     * This is the only entry built on updateApkDomain instead of domain, so the version check
     * follows a separate host setting from every other API call here.
     */
    val GET_CHECK_VERSION = "$updateApkDomain/api/v1/version/android/current"//检查版本更新

    val GET_MY_FOLLOWS_LIST = "$domain/api/v1/myfollowings"//获取所有我关注的商家列表
    val GET_ALI_OSSKEY = "$domain/api/v1/oss/token"
    val POST_OCR_ID_CARD = "$domain/api/v1/auth/ocrIdCard"
    val POST_OCR_BANK_CARD = "$domain/api/v1/auth/ocrBankcard"
    val GET_TIM_SIG = "$domain/api/v1/qcloudim/sig"
    val GET_PRODUCT_RECOMMEND_INFO = "$domain/api/v1/product/recommend"//获取产品推荐信息
    val GET_MINI_PROGRAM_CODE = "$domain/api/v1/product/miniCode"
    val POST_SHARE_SUCCESS = "$domain/api/v1/promotion/share"//分享成功后的调用接口
    val GET_SHARE_COPYWRITING = "$domain/api/v1/getShareText"//获取分享文案
    val GET_POSTER_IMGS = "$domain/api/v1/oss/getShareBaseImg"
    val POST_APPLY_CARD_TOTAL = "$domain/api/v1/credituser/getCheckCountByAgentId"
    val POST_APPLY_CARD_RECODE = "$domain/api/v1/credituser/getCreditUserByAgentId"
    /**
     * As a const val, this literal is copied into each caller at compile time, and reading it does
     * not initialize Url. Unlike the hosted-page links, it is a compile-time constant.
     */
    const val GET_BAIDU_GEOCODER_INFO = "http://api.map.baidu.com/geocoder";

    /**
     * The hosted-page links from here to NEW_USER_GUIDE are fixed absolute addresses, not built
     * from domain, so changing the API host leaves them as they are. Their private setters keep
     * all writes inside Url.
     */
    var PLATFORM_SERVICE_PROTOCOL_URL: String = "http://www.docs-site.example/legaldocs/platform.html"
        private set
    var SOFTWART_PERMIT_PROTOCOL_URL: String = "http://www.docs-site.example/legaldocs/agreement.html"
        private set
    var PRIVACY_POLICY_URL: String = "http://www.docs-site.example/legaldocs/privacy.html"
        private set
    var SERVICE_RULE_URL: String = "http://www.docs-site.example/legaldocs/serverRule.html"
        private set
    var USER_RIGHTS_PROTECTION_URL: String = "http://www.docs-site.example/legaldocs/userRight.html"
        private set
    var RECOMMEND_SALE_H5_URL: String = "http://www.docs-site.example/expand.html"
        private set
    var INTEGRAL_RULE_UTL = "http://www.docs-site.example/legaldocs/credits/index.html"
        private set
    /**
     * Among the hosted-page links, this is the only one that uses https; the others use plain
     * http.
     */
    var NOTICE_OF_ACTIVITY = "https://www.docs-site.example/legaldocs/activityNotice.html"
        private set
    var INVITE_FRIDENT_URL = "http://www.docs-site.example/product/invite.html"
        private set
    var NEW_USER_GUIDE = "http://www.docs-site.example/product/guide.html"
        private set

//超级码相关接口
    val GET_SUPER_CODE = "$domain/api/v1/supercode/acquireCode"//代理 获取超级码
    val POST_SUPER_CODE_STATE = "$domain/api/v1/supercode/modifyState"//代理 修改超级码分配状态

    /**
     * Although it is grouped with the super code calls, this path is under /order, next to
     * ADD_ORDER, not under /supercode.
     */
    val POST_PURCHASE_SUPER_CODE = "$domain/api/v1/order/superCode"//代理 购买超级码
    val GET_SUPER_CODE_PURCHASE_RECORD = "$domain/api/v1/supercode/getHistoryRecord"//代理 超级码购买记录
    val GET_SUPER_CODE_INCOME_DETAIL = "$domain/api/v1/supercode/getIncomeList"//代理 超级码收益
    val GET_EVERY_MONTH_INCOME: String = "$domain/api/v1/supercode/getSumByYearMonth"//代理 超级码代理 每月收益
    val RECEIVER_SUPER_CODE = "$domain/api/v1/supercode/acquireCodeSucc"//代理方 接受/拒绝 超级码使用代理方
    /**
     * This is separate from SEND_VERIFICATION_CODE: it ends in sendVerificationCodeForgot, so
     * registration and forgotten-password codes go to different addresses.
     */
    val POST_SEND_VERIFICATION_CODE_FORGET = "$domain/api/v1/sendVerificationCodeForgot"//发送验证码（忘记密码）
    val GET_SELF_SUPERIOR_LIST = "$domain/api/v1/superior/agentProducts"//获取指定代理商商品列表
    val POST_SIGN_CONTRACT = "$domain/api/v1/auth/sign"//合同签名

    /**
     * The group entries are spread apart in this object. This one, GET_GROUP_MEMBERS,
     * GET_GROUP_DETAIL, GET_MEMBER_DETAIL, POST_EXIT_GROUP and GET_RANKING_LIST_SALE all share the
     * /group path segment.
     */
    val GET_MY_GROUP = "$domain/api/v1/group/chatroom"

    /**
     * The superior entries are split the same way: recommendations and recommendations/product are
     * separate paths. GET_SUPERIORS_LIST ends in /superior/product, while GET_SELF_SUPERIOR_LIST
     * above ends in /superior/agentProducts.
     */
    val GET_SUPERIOR_RECOMMENDATIONS = "$domain/api/v1/superior/recommendations"//获取推荐的代理商
    val POST_CHOOSE_SUPERIOR = "$domain/api/v1/superior/choose"//选择上级代理
    val GET_GROUP_MEMBERS = "$domain/api/v1/group/members"//获取群用户列表
    val GET_SUPERIORS_LIST = "$domain/api/v1/superior/product"//获取上级商品列表
    val GET_RECOMMENDATION_SUPERIORS = "$domain/api/v1/superior/recommendations/product"//获取推荐的上级代理商详情

    /**
     * Both application entries sit under /apply and differ only in their last segment.
     */
    val POST_TO_BE_RECOMMEND_AGENT = "$domain/api/v1/apply/recommendAgent"//申请成为推荐商家
    val POST_TO_BE_CONSULTANT = "$domain/api/v1/apply/consultant"//申请成为销售

    val GET_GROUP_DETAIL = "$domain/api/v1/group/detail"//获取群详情
    val GET_MEMBER_DETAIL = "$domain/api/v1/group/memberDetail"//获取群成员详情
    val POST_EXIT_GROUP = "$domain/api/v1/group/quit"//退群

    /**
     * The sales ranking is under /group, while the profit ranking, GET_RANKING_LIST_PROFIT, is
     * under /shop.
     */
    val GET_RANKING_LIST_SALE = "$domain/api/v1/group/saleRank"//销售排行榜

}
