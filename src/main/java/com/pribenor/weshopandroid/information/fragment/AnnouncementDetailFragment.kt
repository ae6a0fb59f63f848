/*
 * Shows one announcement as a vertical list whose first item is a header object and whose
 * remaining items are the blocks parsed from its HTML content. When a draft is passed in, the
 * draft is shown locally with the toolbar's right icon and the community bar hidden. Otherwise the
 * announcement is fetched by id on a background thread and, on code 200, rendered with share,
 * like, collect and go-to-shop actions. The like and collect toggles call the repository in the
 * background. On a 200 reply they flip the flag on the same HomeListInfo object and redraw the
 * button, so the click listeners read the updated state on the next tap.
 */
package com.pribenor.weshopandroid.information.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.adapter.NewsDetailsAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AnnouncementBean
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.pribenor.weshoplib.view.StyledTextView
import com.quarafen.android.modularization.call
import io.github.sydelor.richeditor.html.HtmlParser
import java.io.Serializable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find

/**
 * Every view lookup below goes through view!!, so these methods may only run while the fragment's
 * view exists.
 */
class AnnouncementDetailFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.info_fragment_announcement_detail
    }

    companion object {
        /**
         * The keys written here are read back in onActivityCreated and reqAnnouncementDetailInfo.
         * A non-null draftData selects draft preview mode, and the id is then never used.
         */
        fun newInstance(id: Int, draftData: Serializable? = null): AnnouncementDetailFragment {
            val fragment = AnnouncementDetailFragment()
            val bundle = Bundle()
            bundle.putInt("announcementId", id)
            bundle.putSerializable("draftData", draftData)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * This is the shared item list handed to the adapter. It holds the header object (a DraftData
     * or HomeListInfo) first, then the parsed content elements. Items are only ever appended to it
     * here.
     */
    val list = arrayListOf<Any>()
    private val REQUEST_WX = 1

    /**
     * Created on first access in onActivityCreated. Its UI event callback ignores every event.
     */
    val adapter: NewsDetailsAdapter by lazy {
        NewsDetailsAdapter(UIEventInterface { _, _ ->

        })
    }

    /**
     * The recycler gets its layout manager and adapter before any data arrives, so a later
     * adapter.update can fill the list either synchronously or after the network reply.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.find<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            activity!!.onBackPressed()
        })
        view!!.find<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.find<RecyclerView>(R.id.recycler_view).adapter = adapter
        // A non-null value must be a DraftData, because the cast below throws for any other
        // Serializable.
        var draftData = arguments!!.getSerializable("draftData")
        if (draftData != null) {
            view!!.find<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(false)
            view!!.find<RelativeLayout>(R.id.rl_in_community).visibility = View.GONE
            val data = draftData as DraftData
            list.add(data)
            // The draft's HTML content is parsed into elements that follow the draft header in the
            // list.
            val newsElementList = HtmlParser.parse(data.content)
            list.addAll(newsElementList)
            adapter.update(list)
        } else {
            reqAnnouncementDetailInfo()
        }

    }

    /**
     * Loading is shown before the background request and dismissed first on the UI thread,
     * whatever the outcome. The err branch builds an ErrorVo from the response code and body,
     * using an empty string when the body is null.
     */
    private fun reqAnnouncementDetailInfo() {
        val id = arguments!!.getInt("announcementId")
        showLoading()
        doAsync {
            val response = AnnouncementRepo.getAnnouncementDetailInfo(id)
            uiThreadExt {
                dismissLoading()
                response.success {
                    // A Gson with the shared adapter factory is built for each reply. The same
                    // setup is repeated in each like and collect handler.
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any?>())
                            .create()
                    val bean = gson.fromJson<AnnouncementBean>(it.data, AnnouncementBean::class.java)
                    // A code of 200 renders the content. A code of 4000 triggers the login
                    // module's logout call. Any other code shows the message ErrorCodeUtil derives
                    // from the bean.
                    if (bean.code == 200) {
                        showAnnouncementContent(bean.data)
                        // Order matters here: showShareBtn makes the right icon visible, and the
                        // check below may hide it again afterwards. Running the check first would
                        // let showShareBtn undo it.
                        showShareBtn(bean.data)
                        val agentId = bean.data.agentId
                        val userInfo = GlobalState.userInfo
                        // For example, with user id 7, agentId 7 and status 1, the icon is hidden.
                        // With status 2, or with no logged-in user, it stays visible.
                        if (userInfo != null && agentId == userInfo.id &&
                            (bean.data.status == 0 || bean.data.status == 1)) {
                            view!!.find<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(false)
                        }
                    } else if (bean.code == 4000) {
                        call(activity!!, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    val errorResult = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorResult))
                }
            }

        }
    }


    /**
     * The go-to-shop bar appears only when hasAgentProduct is true and agentName differs from the
     * user's nickname. If no user is logged in, the nickname is null, so any non-null agentName
     * shows the bar. Login is checked when the icon is tapped, not when it is set up.
     */
    fun showShareBtn(data: HomeListInfo) {
        if (data.hasAgentProduct) {
            val name = data.agentName
            val userInfo = GlobalState.userInfo
            if (name != userInfo?.nickName) {
                showGoShopBtn(data)
            }
        }

        view!!.find<CustomToolBar>(R.id.toolbar).setRightIconIsVisibility(true)
        view!!.find<CustomToolBar>(R.id.toolbar).setRightOptionListener(View.OnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                showShareDialog(data)
            }
        })
    }

    /**
     * The header is appended even when the content is empty. Parsing is skipped for empty content,
     * and a null or empty parse result adds nothing.
     */
    fun showAnnouncementContent(data: HomeListInfo) {
        list.add(data)
        if (data.content.length > 0) {
            val newsElementList = HtmlParser.parse(data.content)
            if (!newsElementList.isNullOrEmpty()) {
                list.addAll(newsElementList)
            }
        }
        adapter.update(list)
    }


    /**
     * The bar is made visible and the like and collect states are drawn from the current data
     * before any listener is attached.
     */
    private fun showGoShopBtn(data: HomeListInfo) {
        view!!.find<RelativeLayout>(R.id.rl_in_community).visibility=View.VISIBLE
        showLikeState(data)
        showCollectState(data)
        view!!.find<StyledTextView>(R.id.stv_go_to_shop).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                // The shop screen receives showFragmentType 1 and the announcement's agentId.
                call(context!!, "module_app", "open_other_shop") {
                    bundle.putInt("showFragmentType", 1)
                    bundle.putInt("agentId", data.agentId)
                }
            }
        }

        view!!.find<TextView>(R.id.tv_like).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                // data.islike is read at click time, and the like handlers update it on success.
                // Repeated taps therefore alternate between like and cancel once each reply has
                // arrived.
                if (data.islike) {
                    cancelLikeInfo(data)
                } else {
                    likeInfo(data)
                }
            }
        }

        view!!.find<TextView>(R.id.tv_collect).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                if (data.collect) {
                    cancelCollectInfo(data)
                } else {
                    collectInfo(data)
                }
            }
        }

    }

    /**
     * No loading indicator or error toast is shown. A non-200 code or a failed response leaves the
     * flag and the button unchanged.
     */
    private fun cancelCollectInfo(data: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.cancelCollectThisInfo(data.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any?>())
                            .create()
                    val basicVo = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (basicVo.code == 200) {
                        data.collect = false
                        showCollectState(data)
                    }
                }
            }
        }
    }


    /**
     * This mirrors cancelCollectInfo, except that a 200 reply sets collect to true.
     */
    private fun collectInfo(data: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.collectThisInfo(data.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any?>())
                            .create()
                    val basicVo = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (basicVo.code == 200) {
                        data.collect = true
                        showCollectState(data)
                    }
                }
            }

        }
    }


    private fun likeInfo(data: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.likeThisInfo(data.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any?>())
                            .create()
                    val basicVo = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (basicVo.code == 200) {
                        // The count is adjusted locally rather than fetched again. For example, 4
                        // becomes 5, and the label then shows "5".
                        data.likeNum++
                        data.islike = true
                        showLikeState(data)
                    }
                }
            }

        }
    }

    private fun cancelLikeInfo(data: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.cancelLikeThisInfo(data.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any?>())
                            .create()
                    val basicVo = gson.fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (basicVo.code == 200) {
                        // Cancelling from 1 brings the count to 0, which showLikeState renders as
                        // the text label instead of a number.
                        data.likeNum--
                        data.islike = false
                        showLikeState(data)
                    }
                }
            }

        }
    }


    fun showLikeState(data: HomeListInfo) {
        // A count of 0 shows the fixed label text, and any other count shows the number itself.
        view!!.find<TextView>(R.id.tv_like).text = if (data.likeNum == 0) "点赞" else data.likeNum.toString()
        if (data.islike) {
            var drawable = ContextCompat.getDrawable(context!!, R.mipmap.info_like_large)
            // setCompoundDrawables draws nothing unless the drawable has bounds, so bounds are set
            // from the drawable's minimum size. The safe call skips this when the resource lookup
            // returns null.
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            view!!.find<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null)
        } else {
            var drawable = ContextCompat.getDrawable(context!!, R.mipmap.info_unlike_large)
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            view!!.find<TextView>(R.id.tv_like).setCompoundDrawables(drawable, null, null, null)
        }
    }


    /**
     * The label text and the icon both follow the collect flag, which the collect handlers update
     * only after a 200 reply.
     */
    fun showCollectState(data: HomeListInfo) {
        if (data.collect) {
            view!!.find<TextView>(R.id.tv_collect).text = "已收藏"
            var drawable = ContextCompat.getDrawable(context!!, R.mipmap.info_collect_large)
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            view!!.find<TextView>(R.id.tv_collect).setCompoundDrawables(drawable, null, null, null)
        } else {
            view!!.find<TextView>(R.id.tv_collect).text = "收藏"
            var drawable = ContextCompat.getDrawable(context!!, R.mipmap.info_un_collect_large)
            drawable?.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight())
            view!!.find<TextView>(R.id.tv_collect).setCompoundDrawables(drawable, null, null, null)
        }
    }


    /**
     * The sheet offers two items, chat and timeline. The share sends postShareUrl and the title,
     * with an empty string as the description.
     */
    private fun showShareDialog(data: HomeListInfo) {
        val dataList = arrayListOf<ShareBottomSheet.ShareItemData>()
        dataList.add(ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share))
        dataList.add(ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share))
        val shareBottomSheet = ShareBottomSheet(context!!, dataList)
        shareBottomSheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
            override fun callback(type: Int) {
                val scene: Int
                // The sheet reports a share type: a WeChat chat share goes to scene 0 (a chat), any
                // other type to scene 1 (the timeline).
                when (type) {
                    ShareBottomSheet.WX_SESSION_TYPE -> {
                        scene = 0
                    }
                    else -> {
                        scene = 1
                    }
                }
                ShareUtil.instance.shareWxWebPage(context!!, scene, data.postShareUrl, data.title, "")
            }
        })
        shareBottomSheet.show()
    }


    /**
     * The host activity receives RESULT_OK on every back press, whether or not anything was liked
     * or collected, before the default back handling runs.
     */
    override fun onBackPressedSupport(): Boolean {
        activity!!.setResult(Activity.RESULT_OK)
        return super.onBackPressedSupport()
    }

}
