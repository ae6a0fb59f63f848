/*
 * Runs the shop's home screen: a RecyclerView filled by HomepagePresenter, a collapsing header
 * whose toolbars fade with scroll, a sticky category tab strip, and shortcut buttons that first
 * require sign-in. onLazyInitView wires the views and adapter and then calls reqHomepageInfo; the
 * presenter answers through the HomepageContract.View callbacks updateView and initStickTabLayout.
 * Taps inside list rows reach the adapter's UIEventInterface as Msg codes; taps on the sticky tabs
 * go straight to the presenter. Both clear the product data and call reqProductList with a
 * category id and tab index. Camera access for QR scanning goes through PermissionsDispatcher's
 * generated helpers.
 */
package com.pribenor.weshopandroid.fragment.main.homepage

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.prirovia.common.rv.TouchFixedSwipeRefreshLayout
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.pribenor.weshopandroid.App
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.activity.MainActivity
import com.pribenor.weshopandroid.activity.VideoViewActivity
import com.pribenor.weshopandroid.activity.mine.MyPropertyActivity
import com.pribenor.weshopandroid.activity.qrcode.ScanQRCodeActivity
import com.pribenor.weshopandroid.adapter.HomepageAdapter
import com.pribenor.weshopandroid.fragment.product.ProductSearchFragment
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.fragment.BrandDetailFragment
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.BannerData
import com.pribenor.weshoplib.model.ProductCategoryData
import com.pribenor.weshoplib.model.SupplierData
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.Msg
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class HomepageFragment : BaseMvpSupportFragment<HomepageContract.View, HomepagePresenter>(), HomepageContract.View, AppBarLayout.OnOffsetChangedListener {

    override var mPresenter = HomepagePresenter()
    /**
     * Created in initRecyclerView and read by the scroll listener to find the first visible row,
     * so it is set before any scroll events arrive.
     */
    var layoutManager : LinearLayoutManager ?= null
    /**
     * List position 2 serves two roles: the row that updateView scrolls to when isScroll is set,
     * and the threshold at which the sticky tab_layout_top is shown.
     */
    val curTayLayoutHolderPosition = 2
    /**
     * Set to 1 until showTipDialog has shown its first-login dialog, then set to 0, so each
     * fragment instance shows that dialog at most once.
     */
    var isFirstLogin = 1

    /**
     * Lazy, so the first access builds the adapter and its callback. Each event must carry a Msg;
     * its what field selects the action, and any code other than 1 to 4 is ignored.
     */
    val adapter : HomepageAdapter by lazy {
        HomepageAdapter(object : UIEventInterface{
            override fun event(data: Any?, msgWhat: Int) {

                val msg = data as Msg
                when(msg.what){
                    1 -> { // 点击产品列表上面的tab
                            // arg1 carries the tab index and arg2 the category id, matching the
                            // pair that the sticky tab click listener passes to reqProductList.
                            val tabIndex = msg.arg1
                            val categoryId = msg.arg2
                            // Selects the matching tab in the sticky strip so it shows the same
                            // category as the list's own tab row; !! assumes initStickTabLayout
                            // has already created that tab.
                            requireView().findViewById<TabLayout>(R.id.tab_layout_top).getTabAt(tabIndex)!!.select() // 切换tab
                            mPresenter.removeProductsData() // 移除数据
                            mPresenter.reqProductList(categoryId, tabIndex) // 获取新的商品列表
                    }
                    2 -> { // 点击banner图
                            val bannerData = msg.obj1 as BannerData
                            // showType 0 opens the link in a web page and 1 plays it as video; any
                            // other value does nothing.
                            if(bannerData.showType == 0){
                                val intent = Intent(context, WebViewActivity::class.java)
                                intent.putExtra("title", bannerData.title)
                                intent.putExtra("url", bannerData.bannerLink)
                                startActivity(intent)
                            }
                            if(bannerData.showType == 1){
                                val intent = Intent(context, VideoViewActivity::class.java)
                                val bundle = Bundle()
                                bundle.putString("title",bannerData.title)
                                bundle.putString("url", bannerData.bannerLink)
                                intent.putExtras(bundle)
                                startActivity(intent)
                            }
                    }
                    3 -> { // 点击商品列表
                            val productId = msg.arg1
                            val intent = Intent(context, ProductDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putInt("productId", productId)
                            // Product detail is always opened here with isWithAgentId set to
                            // false.
                            bundle.putBoolean("isWithAgentId", false)
                            intent.putExtras(bundle)
                            startActivity(intent)
                    }
                    4 -> {
                        // A supplier row opens BrandDetailFragment inside SingleFragmentActivity,
                        // passing the supplier's link as "url".
                        val supplierData = msg.obj1 as SupplierData
                        var bundle = Bundle()
                        bundle.putString(SingleFragmentActivity.FRAGMENT_NAME, BrandDetailFragment::class.java.name)
                        bundle.putString("url", supplierData.link)
                        SingleFragmentActivity.launch(context!!, bundle)
                    }
                }
            }

        })
    }

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    /** The pull-to-refresh's reload; the main screen also runs it when a user has signed in. */
    fun refresh() {
        // Resets the sticky strip to tab 0 before reloading, so after a refresh the strip shows
        // that tab.
        val head = requireView().findViewById<TabLayout>(R.id.tab_layout_top)
        head?.getTabAt(0)?.apply {
            requireView().findViewById<TabLayout>(R.id.tab_layout_top).getTabAt(0)!!.select()  // 刷新后默认推荐
        }
        mPresenter.reqHomepageInfo()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_page
    }

    /**
     * Runs the first time the fragment is shown; the listeners and adapter are attached before the
     * first request, so results can land in a ready list.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        initView()
        initRecyclerView()
        val headerBar = requireView().findViewById<AppBarLayout>(R.id.app_bar)
        // Registered here and removed in onDestroy; onOffsetChanged drives the header fades.
        headerBar?.addOnOffsetChangedListener(this)
        mPresenter.reqHomepageInfo()
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.ll_search).setOnClickListener {
            startSearchFragment()
        }
        requireView().findViewById<LinearLayout>(R.id.ll_search_close).setOnClickListener {
            startSearchFragment()
        }

        requireView().findViewById<LinearLayout>(R.id.ll_business_opportunity).setOnClickListener {
            startActivity(Intent(context, BusinessOpportunityActivity::class.java))
        }
        requireView().findViewById<ImageView>(R.id.iv_business_opportunity).setOnClickListener {
            startActivity(Intent(context, BusinessOpportunityActivity::class.java))
        }

        // The wallet button and its icon share the same rules: with no auth token the user goes to
        // login; a FACTORY agent whose allowLook is 0 gets a toast and stays; everyone else opens
        // MyPropertyActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_my_wallet).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                if (GlobalState.userInfo?.agentType == "FACTORY" && GlobalState.userInfo?.allowLook == 0) {
                    toast("暂无收入")
                    return@setOnClickListener
                }
                startActivity(Intent(context, MyPropertyActivity::class.java))
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_my_wallet).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                if (GlobalState.userInfo?.agentType == "FACTORY" && GlobalState.userInfo?.allowLook == 0) {
                    toast("暂无收入")
                    return@setOnClickListener
                }
                startActivity(Intent(context, MyPropertyActivity::class.java))
            }
        }

        // The recruit entries need sign-in, then ask the host MainActivity to switch to the shop
        // page; the cast assumes the host is MainActivity.
        requireView().findViewById<LinearLayout>(R.id.ll_recruit).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                (activity as MainActivity).showMyShopFragment()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_recruit).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                (activity as MainActivity).showMyShopFragment()
            }
        }

        // Scanning needs sign-in first, then runs the generated camera permission check, which
        // calls openQrCodeActivity only once CAMERA is granted.
        requireView().findViewById<ImageView>(R.id.tv_scan_scan).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                openQrCodeActivityWithPermissionCheck()
            }
        }
        requireView().findViewById<ImageView>(R.id.tv_write_article).setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                startActivity(Intent(context!!, LoginActivity::class.java))
            } else {
                // Posting needs sign-in and an authenticationStatus of 2; any other status only
                // shows a toast.
                if (GlobalState.userInfo?.authenticationStatus == 2) {
                    val intent = Intent(activity!!, InformationActivity::class.java)
                    intent.putExtra("fromSource", "edit")
                    startActivity(intent)
                } else {
                    toast("账户信息认证成功后才可以发帖")
                }
            }
        }
    }

    private fun initRecyclerView() {
        layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // Pull-to-refresh reuses refresh(), so it resets the tab strip and reloads the whole page.
        requireView().findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh)?.apply {
            setOnRefreshListener { refresh() }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The sticky tab strip is shown only once row 2 or a later row is the first
                // visible row. Example: first visible 1 hides it; first visible 3 shows it.
                if (layoutManager!!.findFirstVisibleItemPosition() >= curTayLayoutHolderPosition) {
                    requireView().findViewById<TabLayout>(R.id.tab_layout_top).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TabLayout>(R.id.tab_layout_top).visibility = View.GONE
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Second half of a scroll to a row that was off screen: smoothMoveToPosition set
                // mShouldScroll, and once the first scroll stops, the call runs again so the
                // target is now visible and can be aligned to the top.
                if (mShouldScroll && RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mShouldScroll = false;
                    smoothMoveToPosition(requireView().findViewById<RecyclerView>(R.id.recycler_view), mToPosition);
                }
            }
        });
    }

    /**
     * Target row saved by smoothMoveToPosition's third case, for the follow-up scroll once
     * scrolling stops.
     */
    private var mToPosition = 2

    /**
     * True only while a two-step scroll is pending; cleared before the follow-up call, so it runs
     * once.
     */
    private var mShouldScroll = false

    @NeedsPermission(Manifest.permission.CAMERA)
    fun openQrCodeActivity() {
        startActivity(Intent(context, ScanQRCodeActivity::class.java))
    }

    /**
     * A plain denial and a "never ask again" denial both lead to the same settings dialog.
     */
    @OnPermissionDenied(Manifest.permission.CAMERA)
    fun openQrCodeDenied() {
        showPermissionSettingDialog()
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    fun cameraNeverAskAgain() {
        showPermissionSettingDialog()
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; the only choices are its two buttons.
     * "设置" opens this app's details page in system settings with request code 1001, and "取消" does
     * nothing.
     */
    private fun showPermissionSettingDialog() {
        val appName = resources.getString(R.string.app_name)
        AlertDialog.Builder(context!!)
                .setPositiveButton("设置") { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context!!.packageName, null)
                    // onActivityResult catches code 1001 and runs the permission check again, so
                    // returning from settings retries the scan. If access is still denied, the
                    // dialog appears again.
                    startActivityForResult(intent, 1001)
                }
                .setNegativeButton("取消") { _, _ -> }
                .setCancelable(false)
                .setMessage("请在“设置”-应用-$appName-权限管理中开启权限,不开启相机权限将不能使用相机功能，确定不开启吗？")
                .show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses view?. so nothing is removed when the fragment no longer has a view.
        view?.findViewById<AppBarLayout>(R.id.app_bar)?.removeOnOffsetChangedListener(this)
    }

    override fun updateView(list: ArrayList<Any>, isScroll: Boolean) {
        // Stops the pull-to-refresh spinner, since a finished load means any refresh in progress
        // is over.
        requireView().findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing = false
        adapter.update(list)
        // When the presenter asks for it, scrolls to row 2 (curTayLayoutHolderPosition) with the
        // same helper used for off-screen targets.
        if (isScroll) {
            val lv = requireView().findViewById<RecyclerView>(R.id.recycler_view)
            smoothMoveToPosition(lv, curTayLayoutHolderPosition)
        }
        // Runs after every update; isFirstLogin keeps the dialog from repeating.
        showTipDialog()
    }

    /**
     * Rebuilds the strip from scratch: tab 0 is "推荐" and tab i shows list[i - 1]. Example: list
     * [A(id 7), B(id 9)] gives tabs 推荐, A, B, and a tap on tab 2 calls reqProductList(9, 2).
     */
    override fun initStickTabLayout(list: ArrayList<ProductCategoryData>) {
        requireView().findViewById<TabLayout>(R.id.tab_layout_top).removeAllTabs()
        requireView().findViewById<TabLayout>(R.id.tab_layout_top).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout_top).newTab())
        requireView().findViewById<TabLayout>(R.id.tab_layout_top).getTabAt(0)!!.text = "推荐"
        list.forEachIndexed { index, it ->
            requireView().findViewById<TabLayout>(R.id.tab_layout_top).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout_top).newTab())
            requireView().findViewById<TabLayout>(R.id.tab_layout_top).getTabAt(index + 1)!!.text = it.categoryName
        }

        // 通过反射取得每个 tab 的视图，以便监听其点击
        for (i in 0 until requireView().findViewById<TabLayout>(R.id.tab_layout_top).tabCount) {
            requireView().findViewById<TabLayout>(R.id.tab_layout_top).getTabAt(i)?.apply {
                // Reads the Tab's declared "view" field by reflection to reach its on-screen view,
                // then tags that view with its index so one listener can tell the tabs apart.
                var field = javaClass.getDeclaredField("view")
                field.isAccessible = true
                var view = field.get(this) as View
                view.tag = i
                view.setOnClickListener {
                    val index = it.tag as Int
                    if (index == 0) { // 推荐分类
                        mPresenter.removeProductsData()
                        mPresenter.reqProductList(0, index)  // 0 为推荐
                    }else{
                        // Index i minus one maps back into list because tab 0 has no category
                        // entry.
                        val categoryId = list[index-1].categoryId
                        mPresenter.removeProductsData()
                        mPresenter.reqProductList(categoryId, index)
                    }
                }
            }
        }


        // Styling is applied after all tabs exist, so every tab gets the indicator, colours, 25dp
        // indicator width and bold selected text.
        TabLayoutHelper.Builder(requireView().findViewById<TabLayout>(R.id.tab_layout_top))
                .setIndicatorDrawable(R.drawable.bg_tab_theme)
                .setNormalTextColor(R.color.color_gray_666666)
                .setSelectedTextColor(R.color.color_gray_333333)
                .setIndicatorWith(SizeUtil.dip2px(context!!, 25f))
                .setSelectedBold(true)
                .build()
    }

    /**
     * Scrolls so that the given row ends up at the top of the list. Visible bounds come from the
     * first and last attached child views.
     */
    private fun smoothMoveToPosition(mRecyclerView: RecyclerView, position: Int) {
        // 第一个可见位置
        val firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0))
        // 最后一个可见位置
        val lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.childCount - 1))
        when {
            position < firstItem -> {
                // 第一种可能:跳转位置在第一个可见位置之前
                mRecyclerView.smoothScrollToPosition(position)
            }
            // Example: visible rows 0 to 5 and target 2 give movePosition 2; scrolling by that
            // child's top lines it up with the top edge. The range check avoids asking for a child
            // that is not attached.
            position <= lastItem -> {
                // 第二种可能:跳转位置在第一个可见位置之后
                val movePosition = position - firstItem
                if (movePosition in 0 until mRecyclerView.childCount) {
                    val top = mRecyclerView.getChildAt(movePosition).top
                    mRecyclerView.smoothScrollBy(0, top)
                }
            }
            else -> {
                // 第三种可能:跳转位置在最后可见项之后
                mRecyclerView.smoothScrollToPosition(position)
                // A target below the visible rows can only be scrolled into view, not aligned, so
                // it is saved here. The idle handler in onScrollStateChanged then calls this
                // method again, which takes the second branch.
                mToPosition = position
                mShouldScroll = true
            }
        }
    }

    /**
     * Fades between the open and closed toolbars as the app bar collapses. Example with
     * totalScrollRange 400: threshold is 100. An offset of 50 shows the open toolbar at alpha 0.5.
     * An offset of 200 shows the closed one at alpha 1 - 200/300 ≈ 0.33, which reaches 1 at offset
     * 400.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val offset = Math.abs(verticalOffset)
        val total = requireView().findViewById<AppBarLayout>(R.id.app_bar).totalScrollRange
        val threshold = total / 4
        if (offset <= threshold) {
            requireView().findViewById<View>(R.id.include_home_toolbar_open).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.include_home_toolbar_close).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_open).alpha = 1 - offset.toFloat() / threshold
        } else {
            requireView().findViewById<View>(R.id.include_home_toolbar_close).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.include_home_toolbar_open).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_close).alpha = 1 - (total - offset).toFloat() / (total * 3 / 4)
        }
        // The three shortcut rows fade across the full range: offset 200 of 400 gives alpha 0.5,
        // and full collapse gives 0.
        val alpha = offset.toFloat() / total
        requireView().findViewById<LinearLayout>(R.id.ll_business_opportunity).alpha = 1 - alpha
        requireView().findViewById<LinearLayout>(R.id.ll_my_wallet).alpha = 1 - alpha
        requireView().findViewById<LinearLayout>(R.id.ll_recruit).alpha = 1 - alpha
    }

    private fun startSearchFragment() {
        var bundle = Bundle()
        bundle.putString(SingleFragmentActivity.FRAGMENT_NAME, ProductSearchFragment::class.java.getName())
        SingleFragmentActivity.launch(activity!!, bundle)
    }

    /**
     * Routes through the modularization call helper to the "module_login" module's "logout"
     * action, using the host activity.
     */
    override fun callLogin() {
        call(activity!!, "module_login","logout")
    }

    override fun showLoadingDialog() {
        // Runs the contract's default behaviour first, then the base fragment's own loading
        // indicator.
        super<HomepageContract.View>.showLoadingDialog()
        showLoading()
    }

    override fun dismissLoadingDialog() {
        super<HomepageContract.View>.dismissLoadingDialog()
        dismissLoading()
        // Also stops the pull-to-refresh spinner, so it stops whenever loading ends, not only in
        // updateView.
        requireView().findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh)?.apply {
            isRefreshing = false
        }

    }

    /**
     * Page timing for TCAgent analytics: the start is recorded after the base visibility handling,
     * and the end before it.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        TCAgent.onPageStart(App.i,"首页");
    }

    override fun onSupportInvisible() {
        TCAgent.onPageEnd(App.i,"首页");
        super.onSupportInvisible()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to PermissionsDispatcher's generated helper, which calls
        // openQrCodeActivity or one of the denial handlers.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            openQrCodeActivityWithPermissionCheck()
        }
    }

    /**
     * 是否需要显示提示框
     * 条件：用户信息的 firstLogin 为1且本地 isFirstLogin 为1
     */
    private fun showTipDialog(){
        // A null userInfo fails the check, so nothing is shown before user data is loaded.
        if(GlobalState.userInfo?.firstLogin == 1 && isFirstLogin == 1 ){
            if(GlobalState.userInfo?.extendType == 3){ // extendType 为3时显示推广者提示
                (this@HomepageFragment.activity as MainActivity).showPromotersTipDialog()
            }else {
                var videoUrl = ""
                // Looks for the banner titled "一分钟了解大掌柜". The last match wins, and with no match
                // the dialog gets an empty URL.
                if(mPresenter.banner.isNotEmpty()){
                    mPresenter.banner.forEach {
                        // 一分钟了解大掌柜
                        if(it.title=="一分钟了解大掌柜"){
                            videoUrl = it.bannerLink
                        }
                    }
                }
                (this@HomepageFragment.activity as MainActivity).showLearnBigBossDialog(videoUrl)
            }
            // Cleared only after a dialog has been requested, so later updateView calls skip this
            // block.
            isFirstLogin = 0  // 置为0，弹窗只显示一次
        }
    }
}
