/*
 * Shows another user's shop page: a header with avatar, nickname, location, signature, follower
 * count and follow and chat buttons, above two child fragments (products and news) switched by two
 * tabs. onActivityCreated creates the children, or picks up existing ones, into mFragments. It
 * then wires the tab and app-bar listeners and fetches shop details on a background thread. A
 * successful fetch fills agentName, which the app-bar listener reads, and passes a ShopDetailInfo
 * to showUI. showUI binds the header and hands that same object to the follow and chat handlers,
 * so later follow taps see the state updated by earlier ones.
 */
package com.pribenor.weshopandroid.fragment.shop.othersshop

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.content.ContextCompat
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ShopDetailBean
import com.pribenor.weshoplib.model.ShopDetailInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import kotlinx.android.synthetic.main.fragment_others_shop.*
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.doAsync

class OthersShopsFragment : BaseSupportFragment() {

    /**
     * Read on first use from the arguments set by getInstance; the !! throws if the fragment was
     * created without arguments.
     */
    private val agentId: Int by lazy { this.arguments!!.getInt("agentId") }

    /**
     * Index 0 holds the product list and index 1 the news fragment; both tab handlers rely on this
     * order.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(2)

    /**
     * Stays empty until the shop detail request succeeds, so a collapsed app bar shows a blank
     * title before then.
     */
    var agentName = ""

    companion object {
        fun getInstance(agentId: Int): OthersShopsFragment {
            val fragment = OthersShopsFragment()
            val args = Bundle()
            // This key must match the one read by agentId.
            args.putInt("agentId", agentId)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_others_shop
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        toolbar.setBackListener(View.OnClickListener { activity!!.onBackPressed() })

        val shopAgentProductListFragment =
            findChildFragment(ShopAgentProductListFragment::class.java)
        // Creates the children only when no product list child exists yet; otherwise the existing
        // instances are reused rather than added twice.
        if (shopAgentProductListFragment == null) {
            mFragments[0] = ShopAgentProductListFragment.getInstance(agentId)
            mFragments[1] = NewsFragment.getInstance(agentId.toString())
            // Index 0 makes the product list the child shown first, which matches the initial tab.
            loadMultipleRootFragment(
                R.id.fl_container_1, 0,
                mFragments[0],
                mFragments[1]
            )
        } else {
            mFragments[0] = shopAgentProductListFragment
            mFragments[1] = findChildFragment(NewsFragment::class.java)
        }
        initViewEvent()
        reqShopDetail(agentId)
    }

    private fun initViewEvent(){
        tv_agent_product.setOnClickListener {
            showAgentProductsFragment()
        }
        tv_news.setOnClickListener {
            showHisNewsFragment()
        }
        app_bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            val abs = Math.abs(i)
            // The offset is 0 when expanded and falls to minus the scroll range when fully
            // collapsed: with a range of 300, an offset of -300 shows the name and -299 clears it.
            if (abs >= appBarLayout.totalScrollRange) {
                toolbar.setTitleText(agentName)
            } else {
                toolbar.setTitleText("")
            }
        })
    }

    private fun showHisNewsFragment(){
        // The selected tab gets the theme colour and a rounded white background, while the other
        // tab turns gray with no background.
        tv_news.setTextColor(ContextCompat.getColor(context!!, R.color.color_theme))
        tv_news.background = resources.getDrawable(R.drawable.bg_white_radius_20)
        tv_agent_product.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_808080))
        tv_agent_product.background = null
        showHideFragment(mFragments[1], mFragments[0])
    }

    private fun showAgentProductsFragment(){
        tv_agent_product.setTextColor(ContextCompat.getColor(context!!, R.color.color_theme))
        tv_agent_product.background = resources.getDrawable(R.drawable.bg_white_radius_20)
        tv_news.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_808080))
        tv_news.background = null
        showHideFragment(mFragments[0], mFragments[1])
    }

    private fun reqShopDetail(agentId: Int) {
        // The network call runs off the main thread, and all view updates are posted back through
        // uiThreadExt.
        doAsync {
            val shopDetail = CommonRepo.getShopDetail(agentId)
            uiThreadExt {
                shopDetail.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                        .fromJson(it.data, ShopDetailBean::class.java)

                    // A successful HTTP response can still carry an error code in its body; only
                    // 200 counts as success here.
                    if (bean.code == 200) {
                        // The parsed object gets the requested id before it is shown and reused by
                        // the follow handler.
                        bean.data.agentId = agentId
                        agentName = bean.data.nickname
                        showUI(bean.data)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                shopDetail.err {
                    // A missing error body is replaced by an empty string before the message is
                    // looked up.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    internal fun showUI(data: ShopDetailInfo) {
        GlideUtil.loadAvatar(context!!, data.avatar, iv_avatar)
        tv_nickname.text = data.nickname

        // Location is shown only when both parts are non-empty; when city equals province, it is
        // cleared so the name prints once ("X" and "X" give "X").
        if (data.province.isNotEmpty() && data.city.isNotEmpty()) {
            if(data.city == data.province){
                data.city = ""
            }
            tv_city.text = data.province + data.city
        }

        // An empty signature leaves the view's existing text unchanged.
        if (data.signature.isNotEmpty()) {
            tv_signature.text = data.signature
        }
        tv_fans_num.text = data.follows.toString()
        if (data.isFollowed) {
            tv_follow.text = "取消关注"
            iv_plus_tag.visibility = View.GONE
        } else {
            tv_follow.text = "关注"
            iv_plus_tag.visibility = View.VISIBLE
        }

        val agentId = agentId
        // If no user info is held, the comparison is false and the follow and chat controls stay
        // visible.
        if (agentId == GlobalState.userInfo?.id) {
            ll_add_follow.visibility = View.GONE
            tv_chat.visibility = View.GONE
        }
        // Both handlers capture this same data object, which addFollows changes in place.
        tv_follow.setOnClickListener {
            addFollows(data)
        }
        tv_chat.setOnClickListener {
            consultAgent(data)
        }
    }

    private fun addFollows(shopDetailInfo: ShopDetailInfo) {

        // The loading indicator is dismissed before either the success or the error branch runs.
        showLoading()
        doAsync {
            // The same request is sent for both follow and unfollow; the page flips its local
            // state on code 200 instead of reading the new state from the response.
            val response = CommonRepo.addFollow(agentId.toString())
            uiThreadExt {
                dismissLoading()
                response.success {
                    val vo =
                        GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                            .fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        // Example: with isFollowed false and follows 10, a success sets isFollowed
                        // to true and follows to 11; the next success sets them back to false and
                        // 10.
                        shopDetailInfo.isFollowed = !shopDetailInfo.isFollowed

                        if (shopDetailInfo.isFollowed) {
                            toast("关注成功")
                            shopDetailInfo.follows = shopDetailInfo.follows + 1
                            tv_fans_num.text = shopDetailInfo.follows.toString()
                            tv_follow.text = "取消关注"
                            iv_plus_tag.visibility = View.GONE
                        } else {
                            shopDetailInfo.follows = shopDetailInfo.follows - 1
                            tv_fans_num.text = shopDetailInfo.follows.toString()
                            toast("取消关注成功")
                            tv_follow.text = "关注"
                            iv_plus_tag.visibility = View.VISIBLE

                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    /**
     * 发起会话
     */
    private fun consultAgent(shopDetailInfo: ShopDetailInfo) {
        // Opens the chat screen with the shop's id as a string, plus its nickname, avatar and uuid
        // as extras.
        val intent = Intent(activity, ChatActivity::class.java)
        val bundle = Bundle()
        bundle.putString("agentId", agentId.toString())
        bundle.putString("memberName", shopDetailInfo.nickname)
        bundle.putBoolean("isShowMoreTag", true)
        bundle.putString("avatar", shopDetailInfo.avatar)
        bundle.putString("uuid", shopDetailInfo.uuid)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
