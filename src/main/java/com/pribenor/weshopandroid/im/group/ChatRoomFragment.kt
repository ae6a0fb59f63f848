/*
 * Hosts four child list fragments in one container, switched by a left tab bar, and refreshes a
 * user header each time the page becomes visible. On lazy init it either creates and loads the
 * four children or, after a restore, looks them up by class, so that mFragments slots line up with
 * tab positions. The tab listener shows the new slot and hides the previous one. On each
 * visibility it starts page analytics and fetches the chat user data on a background thread. It
 * then parses the result on the UI thread and fills the avatar, name, follow and fan fields, logs
 * out on code 4000, or toasts an error.
 */
package com.pribenor.weshopandroid.im.group

import android.os.Bundle
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.fragment.BigBossListFragment
import com.pribenor.weshopandroid.im.fragment.MyFollowListFragment
import com.pribenor.weshopandroid.im.fragment.OnlineServiceListFragment
import com.pribenor.weshopandroid.im.fragment.recent_chat.RecentlyChatFragment
import com.pribenor.weshopandroid.view.LeftTabBar
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ChatUserBean
import com.pribenor.weshoplib.repository.IMRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment
import org.jetbrains.anko.doAsync

class ChatRoomFragment : BaseSupportFragment() {
    /**
     * Slot order 0 to 3 must match the LeftTabBar positions, because onTabSelected indexes this
     * array directly by position.
     */
    private val mFragments = arrayOfNulls<SupportFragment>(4)


    override fun getLayoutId() = R.layout.im_fragment_chat_room

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initChildFragments()
    }

    private fun initChildFragments() {
        val fragment =
            findChildFragment(RecentlyChatFragment::class.java)

        // No RecentlyChatFragment child means a fresh start, so all four children are created;
        // otherwise the existing children are reused from the child fragment manager.
        if (fragment == null) {
            mFragments[0] = RecentlyChatFragment()
            mFragments[1] = MyFollowListFragment()
            mFragments[2] = BigBossListFragment()
            mFragments[3] = OnlineServiceListFragment()

            // Loads all four into fl_chat_container, with index 0 as the one shown first.
            loadMultipleRootFragment(
                R.id.fl_chat_container, 0,
                mFragments[0]!!,
                mFragments[1]!!,
                mFragments[2]!!,
                mFragments[3]!!
            )

            view!!.findViewById<LeftTabBar>(R.id.left_tab).initTab(true)

        } else {
            mFragments[0] = fragment
            // Each remaining child is recovered by its class, so each class maps to exactly one
            // slot.
            mFragments[1] =
                findChildFragment(MyFollowListFragment::class.java)
            mFragments[2] =
                findChildFragment(BigBossListFragment::class.java)
            mFragments[3] =
                findChildFragment(OnlineServiceListFragment::class.java)

        }

        view!!.findViewById<LeftTabBar>(R.id.left_tab)
            .setTabSelectedListener(object : LeftTabBar.OnTabSelectedListener {
                override fun onTabReselected(position: Int) {
                }

                override fun onTabUnselected(position: Int) {
                }

                // For example, switching from tab 0 to tab 2 shows mFragments[2] and hides
                // mFragments[0].
                override fun onTabSelected(position: Int, prePosition: Int) {
                    showHideFragment(mFragments[position] as ISupportFragment?, mFragments[prePosition] as ISupportFragment?)

                }

            })

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Paired with onPageEnd under the same page name in onSupportInvisible, so the tracked
        // span matches the visible period.
        TCAgent.onPageStart(activity, "聊天主页")
        // Runs on every visibility, not just once, so the header counts refresh whenever the user
        // comes back to this page.
        reqChatData()
    }

    override fun onSupportInvisible() {
        TCAgent.onPageEnd(activity, "聊天主页")
        super.onSupportInvisible()
    }

    private fun reqChatData() {
        doAsync {
            // The request runs on the doAsync background thread; every view access waits for the
            // uiThreadExt block.
            val bean =  IMRepo.getChatUserList(1,10,0)
            uiThreadExt {

                bean.success {
                    // The success payload is a JSON string, decoded into ChatUserBean with a Gson
                    // instance that registers NullStringToEmptyAdapterFactory.
                    val userListBean = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create()
                        .fromJson(data, ChatUserBean::class.java)
                    // Three outcomes: 200 fills the header, 4000 logs out of both modules, and any
                    // other code toasts the message ErrorCodeUtil derives from the bean.
                    if (userListBean.code == 200) {
                        GlideUtil.loadAvatar(this@ChatRoomFragment.context!!,userListBean.data.avatar,view!!.findViewById(R.id.iv_avatar))
                        view!!.findViewById<TextView>(R.id.tv_name).text = userListBean.data.nickName
                        view!!.findViewById<TextView>(R.id.tv_follows).text = userListBean.data.followerNum.toString()
                        view!!.findViewById<TextView>(R.id.tv_fans).text = userListBean.data.fansNum.toString()
                    } else if (userListBean.code == 4000) {
                        // Sends logout to the im module first and then to the login module,
                        // through the modularization call helper.
                        call(this@ChatRoomFragment,"module_im","logout")
                        call(this@ChatRoomFragment,"module_login","logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(userListBean))
                    }
                }
                bean.err {
                    // On the error path a null body becomes an empty string, so ErrorVo always
                    // receives a non-null message.
                    val errorBean = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorBean))
                }
            }

        }
    }


}
