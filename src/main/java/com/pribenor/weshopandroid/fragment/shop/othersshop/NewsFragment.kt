/*
 * Shows one agent's shop news as a paged list that supports pull-to-refresh, automatic load-more,
 * opening an item's detail screen and toggling likes. Setup happens in onActivityCreated, and
 * onLazyInitView adds the initial-load hook. Every load path first sets
 * list_content_view.curPageNo and then calls reqShopNews. reqShopNews fetches the page on a
 * background thread and applies the result on the UI thread. The like and unlike calls follow the
 * same background-then-UI pattern and edit the shared dataList in place.
 */
package com.pribenor.weshopandroid.fragment.shop.othersshop

import android.content.Intent
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.information.ListContentView
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.adapter.InformationListAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.fragment_news.*
import org.jetbrains.anko.doAsync

class NewsFragment : BaseSupportFragment() {
    companion object {
        /**
         * Puts agentId into the fragment arguments, which is where the lazy agentId property reads
         * it back from.
         */
        fun getInstance(agentId: String): NewsFragment {
            val fragment = NewsFragment()
            val bundle = Bundle()
            bundle.putString("agentId", agentId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Evaluated on first use inside reqShopNews. The !! throws if the fragment was built without
     * arguments, for example without getInstance.
     */
    private val agentId by lazy {
        arguments!!.getString("agentId")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupListContent(list_content_view)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // Whenever list_content_view invokes initListener, loading restarts from page 1.
        list_content_view.initListener = {
            list_content_view.curPageNo = 1
            reqShopNews()
        }
    }

    private fun setupListContent(listContentView: ListContentView) {
        //设置刷新步骤
        listContentView.srl.setOnRefreshListener {
            // The page is reset before the request so that a successful reply clears dataList
            // instead of appending to stale rows.
            listContentView.curPageNo = 1
            reqShopNews()
        }

        //设置Adapter
        listContentView.adapter = InformationListAdapter(object : UIEventInterface {
            override fun event(info: Any?, position: Int) {
                // Casts info to Msg, which throws if the adapter sends anything else. what 0 opens
                // the detail screen, and what 1 likes or unlikes depending on the item's current
                // islike. Any other value is ignored.
                val msg = info as Msg
                if (msg.what == 0) {
                    val infoData = msg.obj1 as HomeListInfo
                    val intent = Intent(activity, InformationActivity::class.java)
                    intent.putExtra("info_id", infoData.id)
                    startActivity(intent)
                } else if (msg.what == 1) {
                    val infoData = msg.obj1 as HomeListInfo
                    if (infoData.islike) {
                        cancelLikeThisInfo(infoData, listContentView)
                    } else {
                        likeThisInfo(infoData, listContentView)
                    }
                }
            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // Advances the page counter before requesting, so reqShopNews appends rather than
                // clears.
                listContentView.curPageNo++
                reqShopNews()
            }
        })

        //设置自动加载更多
        listContentView.adapter.autoLoadMore(true)
    }

    private fun reqShopNews() {
        doAsync {
            // The page size of 10 here must match the 10 in the full-page check below.
            val res = AnnouncementRepo.getShopNews(agentId, list_content_view.curPageNo, 10)
            uiThreadExt {
                // Stops the refresh spinner whether the call succeeded or failed.
                list_content_view.srl.isRefreshing = false

                res.success {
                    val homeListBean = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, HomeListBean::class.java)
                    if (homeListBean.code == 200) {
                        // Page 1 replaces the whole list, while later pages are appended.
                        if (list_content_view.curPageNo == 1) {
                            list_content_view.dataList.clear()
                        }
                        list_content_view.dataList.addAll(homeListBean.data.list)
                        // The second argument is true only when a full page came back. For
                        // example, 10 items gives true and 7 items gives false.
                        list_content_view.adapter.update(
                            list_content_view.dataList,
                            homeListBean.data.list.size == 10
                        )
                    } else {
                        // The HTTP call succeeded but the body reports a non-200 code, so its
                        // error message is shown.
                        toast(ErrorCodeUtil.getErrorMessage(homeListBean))
                    }
                }

                res.err {
                    // A null error body becomes an empty string before it is turned into a
                    // message.
                    val vo = ErrorVo(responseCode, data ?: "")
                    toast(
                        ErrorCodeUtil.getNewWorkErrorMessage(vo)
                    )
                }
            }
        }
    }

    private fun cancelLikeThisInfo(
        info: HomeListInfo,
        contentView: ListContentView
    ) {
        doAsync {
            val res = AnnouncementRepo.cancelLikeThisInfo(info.id)
            uiThreadExt {

                res.success {
                    val vo = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        // Local state changes only after the server answers with code 200, and any
                        // other outcome leaves the item untouched. Every row whose id matches
                        // loses one like and is redrawn.
                        contentView.dataList.forEachIndexed { index, item ->
                            if ((item as HomeListInfo).id == info.id) {
                                item.likeNum--
                                item.islike = false
                                contentView.adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun likeThisInfo(
        info: HomeListInfo,
        contentView: ListContentView
    ) {
        doAsync {
            val res = AnnouncementRepo.likeThisInfo(info.id)
            uiThreadExt {

                res.success {
                    val vo = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, BaseVo::class.java)
                    if (vo.code == 200) {
                        // Mirrors the unlike path: every row whose id matches gains one like, is
                        // marked liked and is redrawn.
                        contentView.dataList.forEachIndexed { index, item ->
                            if ((item as HomeListInfo).id == info.id) {
                                item.likeNum++
                                item.islike = true
                                contentView.adapter.notifyItemChanged(index)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * This layout supplies list_content_view, which is reached through the synthetic import.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_news
    }
}
