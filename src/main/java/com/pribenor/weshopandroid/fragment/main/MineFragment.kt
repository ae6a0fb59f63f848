/*
 * Builds the signed-in user's "mine" page: static labels and click handlers are bound once through
 * initView, and the data that can change is refreshed each time the fragment becomes visible. On
 * each show, showMyInfo first paints whatever GlobalState.userInfo already holds. reqMyAssets then
 * fetches the asset detail off the main thread, and that result chains into reqUserInfo, so the
 * two requests run one after the other. Code 200 means success and code 4000 is treated as an
 * invalid session. openAccountInfoActivity fetches the profile on demand and decides which extras
 * AccountInfoActivity receives.
 */
package com.pribenor.weshopandroid.fragment.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.activity.mine.MyIntegralActivity
import com.pribenor.weshopandroid.activity.mine.MyPropertyActivity
import com.pribenor.weshopandroid.order.activity.MyOrderActivity
import com.pribenor.weshopandroid.setting.activity.SettingActivity
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.user.profile.activity.MyInfoActivity
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyAssetDetailBean
import com.pribenor.weshoplib.model.ProfileBean
import com.pribenor.weshoplib.model.UserBean
import com.pribenor.weshoplib.repository.AccountInfoRepo
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.repository.UserInfoRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_mine.*
import org.jetbrains.anko.doAsync
import java.text.DecimalFormat

class MineFragment : BaseSupportFragment() {

    /**
     * Only labels and listeners are bound here; data that can change is repainted in
     * onSupportVisible instead.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initView()
    }

    /**
     * The cached user data is painted at once, before the network refresh starts. The page-start
     * event must use the same page name string as the onPageEnd call in onSupportInvisible so the
     * two pair up.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        showMyInfo()
        reqMyAssets()
        TCAgent.onPageStart(activity, "我的主页")
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        TCAgent.onPageEnd(activity, "我的主页")
    }


    /**
     * Does nothing while GlobalState.userInfo is null. authenticationStatus 2 shows the
     * authenticated label; any other value shows the not-authenticated block. The regular header
     * and the big-boss header both get the name and avatar, and agentType "FACTORY" decides which
     * layout is visible. The context!! calls throw if the fragment is detached.
     */
    private fun showMyInfo() {
        if (GlobalState.userInfo != null) {
            val myInfo = GlobalState.userInfo!!
            tv_user_name.text = myInfo.nickName
            GlideUtil.loadAvatar(context!!, myInfo.avatar, iv_avatar)
            tv_invite_friends_num.text = "邀请好友(${GlobalState.userInfo!!.referrals}人)"
            if (GlobalState.userInfo!!.authenticationStatus == 2) {
                tv_authenticated.visibility = View.VISIBLE
                ll_no_authenticated.visibility = View.GONE
            } else {
                tv_authenticated.visibility = View.GONE
                ll_no_authenticated.visibility = View.VISIBLE
            }
            tv_big_boss_name_02.text = myInfo.nickName
            GlideUtil.loadAvatar(context!!, myInfo.avatar, iv_big_boss_avatar)
            if (GlobalState.userInfo?.agentType == "FACTORY") {
                ll_big_boss_ui.visibility = View.VISIBLE
                ll_sale_ui.visibility = View.GONE
                // The property item is shown only while allowLook is 1 and hidden otherwise.
                if (GlobalState.userInfo!!.allowLook == 1) {
                    item_big_boss_property.setTextViewName("我的账户", R.mipmap.ic_my_wallet)
                    item_big_boss_property.visibility = View.VISIBLE
                    // This listener is re-set on every call, replacing the one from the previous
                    // show.
                    item_big_boss_property.setOnClickListener {
                        startActivity(Intent(context, MyPropertyActivity::class.java))
                    }

                } else {
                    item_big_boss_property.visibility = View.GONE
                }
            } else {
                ll_big_boss_ui.visibility = View.GONE
                ll_sale_ui.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The request runs inside doAsync and the views are touched only inside uiThreadExt. Code 200
     * fills the figures and then calls reqUserInfo. Code 4000 logs out through two module calls
     * and skips reqUserInfo. Any other code, or a network error, still calls reqUserInfo.
     */
    private fun reqMyAssets() {
        doAsync {
            val response = PropertyRepo.getMyPropertyDetail()
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val assetAmountBean = gson.fromJson(data, MyAssetDetailBean::class.java)
                    if (assetAmountBean.code == 200) {
                        // "0.00" forces two decimals: for example, 3.5 is shown as "3.50" and 0 as
                        // "0.00".
                        tv_today_profit.text = DecimalFormat("0.00").format(assetAmountBean.data.todayIncome)
                        tv_balance.text = DecimalFormat("0.00").format(assetAmountBean.data.balance)

                        val i: Int = assetAmountBean.data.integral
                        tv_score.text = i.toString()
                        // The listener captures this response's integral value, so rebinding it on
                        // each success keeps the extra passed to MyIntegralActivity current.
                        rl_go_sign_in.setOnClickListener {
                            val intent = Intent(context, MyIntegralActivity::class.java)
                            intent.putExtra("integral", i)
                            startActivity(intent)
                        }
                        reqUserInfo()
                    } else {
                        if (assetAmountBean.code == 4000) {
                            //token有问题
                            call("module_im", "logout")
                            call("module_login", "logout")
                        } else {
                            reqUserInfo()
                        }
                    }


                }
                // A failed asset request shows no toast here; it only moves on to the user-info
                // refresh, which toasts if it fails too.
                response.err {
                    val messageBean = ErrorVo(responseCode, data ?: "")
                    reqUserInfo()
                }
            }
        }
    }

    /**
     * The body is parsed first as BaseVo just to read code, and parsed again as UserBean only when
     * code is 200. The result is stored in GlobalState only while the fragment is visible;
     * otherwise it is dropped. Only the invite count is repainted here; the other fields are
     * repainted by showMyInfo on the next show.
     */
    internal fun reqUserInfo() {
        doAsync {
            val response = UserInfoRepo.getUserInfo()
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val baseBean = gson.fromJson(data, BaseVo::class.java)
                    if (baseBean.code == 200) {
                        val userInfo = gson.fromJson(data, UserBean::class.java)
                        if (isVisible) {
                            GlobalState.userInfo = userInfo.data
                            tv_invite_friends_num.text = "邀请好友(${GlobalState.userInfo?.referrals}人)"
                        }

                    } else if (baseBean.code == 4000) {
                        Tool.context.call("module_im", "logout")
                        Tool.context.call("module_login", "logout")
                    } else {
                        // Any code other than 200 or 4000 is shown to the user through
                        // ErrorCodeUtil's message.
                        ErrorCodeUtil.getErrorMessage(baseBean).toast()

                    }
                }
                // Transport failures get a toast built from the response code and body, with an
                // empty string used when the body is null.
                response.err {
                    val messageBean = ErrorVo(responseCode, data ?: "")
                    ErrorCodeUtil.getNewWorkErrorMessage(messageBean).toast()
                }
            }
        }

    }


    /**
     * The avatar and both personal-info items open MyInfoActivity. The account-info item and
     * tv_account_info both go through openAccountInfoActivity, so they need a profile fetch before
     * anything opens.
     */
    private fun initView() {
        item_mine_property.setTextViewName("我的账户", R.mipmap.ic_my_wallet)
        item_my_order.setTextViewName("我的订单", R.mipmap.ic_my_order_tag)
        item_my_shopping_cart.setTextViewName("我的购物车", R.mipmap.ic_my_shopping_cart)
        item_account_info.setTextViewName("实名认证", R.mipmap.ic_my_account_info)
        item_contract_manage.setTextViewName("合同管理", R.mipmap.ic_contract_manage)
        item_personal_info.setTextViewName("个人信息", R.mipmap.ic_my_info, "修改资料")
        item_personal_info_02.setTextViewName("个人信息", R.mipmap.ic_my_info, "修改资料")
        iv_avatar.setOnClickListener {
            startActivity(Intent(context, MyInfoActivity::class.java))
        }

        item_mine_property.setOnClickListener {
            startActivity(Intent(context, MyPropertyActivity::class.java))
        }
        item_my_order.setOnClickListener {
            startActivity(Intent(context, MyOrderActivity::class.java))
        }
        item_my_shopping_cart.setOnClickListener {
            // The shopping cart is opened through a module call rather than an Intent.
            call("module_shopping_cart", "open_shopping_cart")
        }
        item_account_info.setOnClickListener {
            openAccountInfoActivity()
        }
        tv_account_info.setOnClickListener {
            openAccountInfoActivity()
        }
        item_personal_info.setOnClickListener {
            startActivity(Intent(context, MyInfoActivity::class.java))
        }
        item_personal_info_02.setOnClickListener {
            startActivity(Intent(context, MyInfoActivity::class.java))
        }
        iv_invite_friends.setOnClickListener {
            // WebViewActivity receives its page through the "title" and "url" extras.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "邀请好友")
            intent.putExtra("url", Url.INVITE_FRIDENT_URL)
            startActivity(intent)
        }
        toolbar.setRightText("设置")
        toolbar.setRightOptionListener {
            startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    /**
     * A loading indicator is shown before the request and dismissed first on the UI thread,
     * whatever the outcome.
     */
    private fun openAccountInfoActivity() {
        showLoading()
        doAsync {
            val response = AccountInfoRepo.getProfileInfo()
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val bean = gson.fromJson(data, ProfileBean::class.java)
                    if (bean.code == 200) {
                        val info = bean.data
                        // authenticationStatus 0 opens the form with accountNature "0" and no
                        // profileInfo extra. Any other status passes the profile along with
                        // "private", or with "public" for any accountNature that is not exactly
                        // "private", null included.
                        if (info.authenticationStatus == 0) {
                            //未进行审核
                            val intent = Intent(context, AccountInfoActivity::class.java)
                            intent.putExtra("accountNature", "0")
                            startActivity(intent)
                        } else {
                            //已经进行了审核
                            if (info.accountNature == "private") {
                                //个人身份
                                val intent = Intent(context, AccountInfoActivity::class.java)
                                intent.putExtra("accountNature", "private")
                                intent.putExtra("profileInfo", info)
                                startActivity(intent)
                            } else {
                                val intent = Intent(context, AccountInfoActivity::class.java)
                                intent.putExtra("accountNature", "public")
                                intent.putExtra("profileInfo", info)
                                startActivity(intent)
                            }
                        }
                    } else if (bean.code == 4000) {
                        startActivity(Intent(context, LoginActivity::class.java))
                        activity!!.finish()
                    } else {
                        ErrorCodeUtil.getErrorMessage(bean).toast()

                    }
                }
                response.err {
                    val messageBean = ErrorVo(responseCode, data ?: "")
                    ErrorCodeUtil.getNewWorkErrorMessage(messageBean).toast()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }


}
