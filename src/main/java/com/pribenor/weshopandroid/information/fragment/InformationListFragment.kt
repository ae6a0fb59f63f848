/*
 * Shows two paged lists of information items, a discover feed and a collection list, each held in
 * its own ListContentView inside a ViewPager that is linked to a TabLayout. Both lists go through
 * setupListContent, which routes refresh, load-more and item events to reqInformationList. That
 * method fetches one page of 10 items on a background thread, then parses the JSON on the UI
 * thread and either replaces or appends to the view's dataList, depending on curPageNo. Like and
 * unlike taps call the repository and, on code 200, patch the matching items in place. Returning
 * from the detail screen with RESULT_OK reloads the collection list from page 1.
 */
package com.pribenor.weshopandroid.information.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.pribenor.weshopandroid.information.ListContentView
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.adapter.InformationListAdapter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class InformationListFragment : BaseSupportFragment() {

    /**
     * Page 0 of the pager and request type 0; it is assigned in onLazyInitView, so reading it
     * before that call throws, as Kotlin lateinit does.
     */
    private lateinit var discoverListContentView: ListContentView

    /**
     * Page 1 of the pager and request type 1; onActivityResult reloads it through
     * updateCollectionContentView.
     */
    private lateinit var collectionListContentView: ListContentView

    override fun getLayoutId(): Int {
        return R.layout.info_fragment_list
    }

    /**
     * Builds the views in order: tabs, the two content views, the pager adapter, the tab-pager
     * link, list wiring, the two buttons, and tab styling. The fields must be set before the
     * adapter and setupListContent read them.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        //设置TabLayout
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(
            view!!.findViewById<TabLayout>(R.id.tab_layout).newTab(), true
        )
        view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(view!!.findViewById<TabLayout>(R.id
            .tab_layout).newTab())

        discoverListContentView = ListContentView(context!!)
        collectionListContentView = ListContentView(context!!)

        // The adapter returns the same two preallocated views, not new ones, so a page that is
        // destroyed and re-created keeps its loaded list and page number.
        view!!.findViewById<ViewPager>(R.id.view_pager).also {
            it.adapter = object : android.support.v4.view.PagerAdapter() {
                override fun instantiateItem(container: ViewGroup, position: Int) = when (position) {
                    0 -> discoverListContentView
                    else -> collectionListContentView
                }.also {
                    // The pager does not attach the returned object itself, so the view must be
                    // added here; destroyItem undoes this with removeView.
                    container.addView(it)
                }

                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                    container.removeView(`object` as View)
                }

                // The item objects are the page views themselves, so a page view is simply
                // compared with the object.
                override fun isViewFromObject(view: View, obj: Any) = view == obj

                override fun getPageTitle(position: Int) = when (position) {
                    0 -> "发现"
                    else -> "收藏"
                }

                override fun getCount() = 2

            }
        }
        // Once the adapter is set, setupWithViewPager rebuilds the tabs from getPageTitle, so the
        // titles come from the adapter.
        view!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(view!!
            .findViewById<ViewPager>(R.id.view_pager))
        // The type argument picks the endpoint in reqInformationList: 0 loads the home list, and
        // any other value loads the user's collection.
        setupListContent(discoverListContentView, 0)
        setupListContent(collectionListContentView, 1)

        // Opens the search screen by passing the fragment's class name under FRAGMENT_NAME, which
        // SingleFragmentActivity receives in the bundle.
        view!!.findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            val bundle = Bundle()
            bundle.putString(SingleFragmentActivity.FRAGMENT_NAME, InformationSearchFragment::class.java
                .name)
            SingleFragmentActivity.launch(activity!!,bundle)
        }

        view!!.findViewById<ImageView>(R.id.iv_write_article).setOnClickListener {
            // Writing needs a login; with an empty auth token the user goes to the login module,
            // and the editor is not opened.
            if (GlobalState.authToken.isEmpty()) {
                //跳到登陆界面
                activity!!.call("module_login", "login")
                return@setOnClickListener
            }
            val intent = Intent(activity!!, InformationActivity::class.java)
            intent.putExtra("fromSource", "edit")
            startActivity(intent)
        }

        // Styles the tabs after setupWithViewPager has created them; the widths are converted from
        // dp to px with the current context.
        TabLayoutHelper.Builder(view!!.findViewById<TabLayout>(R.id.tab_layout)).setIndicatorDrawable(R.drawable.bg_tab_black)
            .setNormalTextColor(R.color.color_gray_666666)
            .setSelectedTextColor(R.color.color_gray_333333)
            .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
            .setTabItemWith(SizeUtil.dip2px(context!!, 96f))
            .setSelectedBold(true)
            .setTextSize(17f)
            .build()

    }

    /**
     * Wires one list to its data source. A refresh or the initial load resets curPageNo to 1, so
     * the next response clears dataList. Load-more increments first, so after page 2 it requests
     * page 3, and that page is appended.
     */
    private fun setupListContent(listContentView: ListContentView, type: Int) {
        listContentView.srl.setOnRefreshListener {
            listContentView.curPageNo = 1
            reqInformationList(listContentView, type)
        }
        listContentView.adapter = InformationListAdapter(UIEventInterface { any, _ ->
            val msg = any as Msg
            // Event codes from the adapter: 0 opens the item's detail screen, 1 toggles its like
            // state, and any other value is ignored.
            when (msg.what) {
                0 -> {
                    //跳转到资讯详情
                    val info = msg.obj1 as HomeListInfo
                    val intent = Intent(activity!!, InformationActivity::class.java)
                    intent.putExtra("info_id", info.id)
                    // Request code 100 is what onActivityResult checks before reloading the
                    // collection list.
                    startActivityForResult(intent, 100)
                }
                1 -> {
                    if (GlobalState.authToken.isEmpty()) {
                        //跳到登陆界面
                        activity!!.call("module_login", "login")
                        return@UIEventInterface
                    }
                    val info = msg.obj1 as HomeListInfo
                    // The current islike flag decides the direction: a liked item is unliked, and
                    // an unliked item is liked.
                    if (info.islike) {
                        cancelLikeThisInfo(info, listContentView)
                    } else {
                        likeThisInfo(info, listContentView)
                    }
                }
            }
        }, BaseRvFooterAdapter.LoadMore {
            listContentView.curPageNo++
            reqInformationList(listContentView, type)
        })
        listContentView.initListener = {
            listContentView.curPageNo = 1
            reqInformationList(listContentView, type)
        }
    }

    /**
     * Both branches do the same thing against different endpoints: fetch page curPageNo with a
     * size of 10 off the UI thread, then switch back to the UI thread before touching any views.
     * The refresh spinner is stopped first, whether the request succeeded or failed.
     */
    private fun reqInformationList(contentView: ListContentView, type: Int) {
        if (type == 0) {
            doAsync {
                val response = AnnouncementRepo.getHomeList(contentView.curPageNo, 10)
                uiThreadExt {
                    contentView.srl.isRefreshing = false
                    response.success {
                        val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                        // The body is parsed once as BaseVo just to read the code; it is parsed a
                        // second time as HomeListBean only when the code is 200.
                        val baseVo = gson.fromJson(data, BaseVo::class.java)
                        when {
                            baseVo.code == 200 -> {
                                val bean = gson.fromJson(data, HomeListBean::class.java)
                                // Page 1 means a fresh load, so old items are dropped; any later
                                // page is appended to what is already there.
                                if (contentView.curPageNo == 1) {
                                    contentView.dataList.clear()
                                }
                                contentView.dataList.addAll(bean.data.list)
                                LogUtil.e("dataListSize", contentView.dataList.size.toString())
                                // An empty result on page 1 shows the empty view and hides the
                                // RecyclerView; otherwise the list is shown.
                                if (contentView.dataList.isEmpty()) {
                                    contentView.emptyView.visibility = View.VISIBLE
                                    contentView.rv.visibility = View.GONE
                                } else {
                                    contentView.emptyView.visibility = View.GONE
                                    contentView.rv.visibility = View.VISIBLE
                                }
                                // More pages exist while the items requested so far are fewer than
                                // the total. With a total of 25, page 2 gives 20 < 25, so more
                                // exist; page 3 gives 30 < 25, which is false, so load-more stops.
                                contentView.adapter.update(
                                    contentView.dataList, contentView.curPageNo * 10 < bean.data.total
                                )
                            }
                            // Code 4000 logs out of both the IM and login modules; the list and
                            // the page number are left unchanged.
                            baseVo.code == 4000 -> {
                                //退出IM和登录
                                Tool.getContext().call("module_im", "logout")
                                Tool.getContext().call("module_login", "logout")
                            }
                            else -> {
                                toast(ErrorCodeUtil.getErrorMessage(baseVo))
                            }
                        }
                    }
                    // A transport-level failure builds an ErrorVo from the response code and the
                    // body, using an empty string when the body is null, and toasts the resulting
                    // message.
                    response.err {
                        val errorVo = ErrorVo(responseCode, data ?: "")
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    }
                }
            }
        } else {
            // The collection list needs a login. Without a token, no request is sent: the spinner
            // stops, the empty view is shown, and dataList keeps whatever it held before.
            if (GlobalState.authToken.isEmpty()) {
                contentView.srl.isRefreshing = false
                contentView.emptyView.visibility = View.VISIBLE
                return
            }
            doAsync {
                val response = AnnouncementRepo.getMyCollectList(contentView.curPageNo, 10)
                uiThreadExt {
                    contentView.srl.isRefreshing = false
                    response.success {
                        val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                        val baseVo = gson.fromJson(data, BaseVo::class.java)
                        when {
                            baseVo.code == 200 -> {
                                val bean = gson.fromJson(data, HomeListBean::class.java)
                                if (contentView.curPageNo == 1) {
                                    contentView.dataList.clear()
                                }
                                contentView.dataList.addAll(bean.data.list)
                                LogUtil.e("dataListSize", contentView.dataList.size.toString())
                                // This branch switches only the empty view; the RecyclerView's
                                // visibility is not changed here.
                                if (contentView.dataList.isEmpty()) {
                                    contentView.emptyView.visibility = View.VISIBLE
                                } else {
                                    contentView.emptyView.visibility = View.GONE
                                }
                                contentView.adapter.update(
                                    contentView.dataList, contentView.curPageNo * 10 < bean.data.total
                                )
                            }
                            baseVo.code == 4000 -> {
                                //退出IM和登录
                                Tool.getContext().call("module_im", "logout")
                                Tool.getContext().call("module_login", "logout")
                            }
                            else -> {
                                toast(ErrorCodeUtil.getErrorMessage(baseVo))
                            }
                        }
                    }
                    response.err {
                        val errorVo = ErrorVo(responseCode, data ?: "")
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    }
                }
            }
        }
    }

    //更新收藏页面
    private fun updateCollectionContentView() {
        // Resets the collection list to page 1 so the reload replaces its contents instead of
        // appending to them.
        collectionListContentView.curPageNo = 1
        reqInformationList(collectionListContentView, 1)
    }

    //取消点赞
    private fun cancelLikeThisInfo(info: HomeListInfo, contentView: ListContentView) {
        // Unlikes the item on the server. On code 200, every entry in this view's dataList with
        // the same id gets one fewer like and islike set to false, and its row is redrawn. Other
        // codes and request errors change nothing.
        doAsync {
            val response = AnnouncementRepo.cancelLikeThisInfo(info.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val bean = gson.fromJson(data, BaseVo::class.java)
                    if (bean.code == 200) {

                        contentView.dataList.forEachIndexed { index, any ->
                            val itemInfo = any as HomeListInfo
                            if (itemInfo.id == info.id) {
                                itemInfo.likeNum--
                                itemInfo.islike = false
                                // Only the row at this index is redrawn, which keeps the scroll
                                // position and leaves the other rows untouched.
                                contentView.adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
        }
    }

    //点赞
    private fun likeThisInfo(info: HomeListInfo, contentView: ListContentView) {
        // Mirror of cancelLikeThisInfo: on code 200, each matching entry in this view's list gains
        // one like and gets islike set to true. Items in the other tab's list are not touched.
        doAsync {
            val response = AnnouncementRepo.likeThisInfo(info.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val bean = gson.fromJson(data, BaseVo::class.java)
                    if (bean.code == 200) {

                        contentView.dataList.forEachIndexed { index, any ->
                            val itemInfo = any as HomeListInfo
                            if (itemInfo.id == info.id) {
                                itemInfo.likeNum++
                                itemInfo.islike = true
                                contentView.adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Starts page tracking under a fixed page name each time the fragment becomes visible.
        TCAgent.onPageStart(activity, "资讯主页")
    }

    override fun onSupportInvisible() {
        // Ends the tracking started in onSupportVisible, and does so before the superclass call.
        TCAgent.onPageEnd(activity, "资讯主页")
        super.onSupportInvisible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the detail screen opened with request code 100 and returning RESULT_OK reloads the
        // collection list; other results are ignored.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            //刷新收藏列表
            updateCollectionContentView()
        }
    }
}
