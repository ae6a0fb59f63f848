/*
 * Builds the shop home screen: a header with three counts and a promotion banner, a three-column
 * grid of menu tiles, and click handlers that open the shop's activities. Each time the fragment
 * becomes visible, it shows or hides header sections by agent type, attaches the grid adapter and
 * fetches shop data on a background thread. The result is handled on the UI thread, where it fills
 * the counts and shopData and rebuilds itemList. Tile taps come back through the adapter callback
 * as a title string, and handleEvent dispatches on that string, so tile titles and its branches
 * must match exactly.
 */
package com.pribenor.weshopandroid.fragment.shop

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.bumptech.glide.Glide
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.activity.PromotionActivity
import com.pribenor.weshopandroid.activity.shop.AgentProductInfoActivity
import com.pribenor.weshopandroid.activity.shop.PerformanceActivity
import com.pribenor.weshopandroid.activity.shop.RepertoryInfoActivity
import com.pribenor.weshopandroid.activity.shop.SalesmanActivity
import com.pribenor.weshopandroid.activity.shop.ShareShopActivity
import com.pribenor.weshopandroid.activity.shop.ShopSettingActivity
import com.pribenor.weshopandroid.activity.shop.SmallCounterActivity
import com.pribenor.weshopandroid.adapter.MyShopAdapter
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.utils.AnimationHelper
import com.pribenor.weshopandroid.view.dialog.AgentProductListDialog
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyShopBean
import com.pribenor.weshoplib.model.MyShopData
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_my_shop.*
import org.jetbrains.anko.doAsync

/**
 *  "我的商铺"
 */
class MyShopFragment: BaseSupportFragment() {

    /**
     * Data from the last response with code 200; it stays null until one arrives, so anything read
     * from it, such as the promotion link, can be null.
     */
    private var shopData: MyShopData? = null

    /**
     * Backing list handed to the adapter on every rebuild; the shown code changes it only on the
     * UI thread.
     */
    val itemList = ArrayList<ShopItem>()

    override fun getLayoutId(): Int  = R.layout.fragment_my_shop

    /**
     * Runs once on lazy init, so listeners are bound once while the data reload happens on each
     * visibility; the userInfo!! read throws if no user is stored in GlobalState.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        toolbar.setTitleText(GlobalState.userInfo!!.nickName+ "的商铺")
        toolbar.setRightText("分享")
        toolbar.setRightOptionListener {
            startActivity(Intent(context!!, ShareShopActivity::class.java))
        }

        initListener()


    }


    /**
     * Created on first access in onSupportVisible; the callback expects a Msg whose obj1 is a
     * String title, and any other payload type throws ClassCastException.
     */
    val adapter by lazy {
        MyShopAdapter(object : UIEventInterface {
            override fun event(any: Any?, position: Int) {
                val msg = any as Msg
                val title = msg.obj1
                handleEvent(title as String)
            }
        })
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        val user = GlobalState.userInfo!!
        // A FACTORY agent loses the sale and data sections, so the packaged-sale dialog bound to
        // ll_sale cannot be reached by that agent; every other agentType, null included, shows
        // both.
        if(user.agentType == "FACTORY"){
            ll_sale.visibility = View.GONE
            ll_data.visibility = View.GONE
        }else {
            ll_data.visibility = View.VISIBLE
            ll_sale.visibility = View.VISIBLE
        }

        // Layout manager and adapter are set again on every visibility, not only the first.
        recycler_view.layoutManager = GridLayoutManager(context!!, 3)
        recycler_view.adapter = adapter

        // Rows are cleared here, before the request, and again by the success path and
        // showDefaultShopUI before they fill itemList, so overlapping requests never repeat
        // a row.
        itemList.clear()

         reqMyShopInfo()

        TCAgent.onPageStart(activity, "商铺主页")
    }


    /**
     * getMyShop runs inside doAsync off the main thread; uiThreadExt moves handling back so the
     * views and itemList are touched only on the UI thread.
     */
    private fun reqMyShopInfo() {
        doAsync {
            val response = ProductRepo.getMyShop()
            uiThreadExt {
                response.success {
                    // The raw body string in data is parsed into MyShopBean with a Gson instance
                    // built for this call, with NullStringToEmptyAdapterFactory registered.
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson<MyShopBean>(data, MyShopBean::class.java)
                    if (bean.code == 200) {
                        tv_sign_pro_num.text = bean.data.signProNum.toString()
                        tv_salesman_num.text = bean.data.salesmanNum.toString()
                        tv_month_transaction_num.text = bean.data.monthTranNum.toString()
                        shopData = bean.data

                        // The banner is made visible only when show is 1; for any other value its
                        // visibility is left unchanged, and a failed image load falls back to the
                        // bundled banner.
                        if(bean.data.show==1){
                            iv_promotion_banner.visibility = View.VISIBLE
                            view_line.visibility = View.VISIBLE
                            Glide.with(context).load(bean.data.bannerimg).error(R.mipmap.my_shop_promotion_banner).into(iv_promotion_banner)
                        }
                        val user = GlobalState.userInfo!!
                        itemList.clear()

                        // A factory agent gets three tiles; every other agent gets seven, plus the
                        // promotion-data tile when extendType is 2 or 3. For example, a
                        // non-factory user with extendType 3 sees 8 tiles, and one with extendType
                        // 1 sees 7.
                        if(user.agentType == "FACTORY"){
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_agent_info,"产品代理信息",
                                "查看所代理产品的","信息、政策、协议"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_sale_performance,
                                "销售业绩","查看所代理","产品的销售数据"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_my_saleman,
                                "我的销售员","查看销售员信息","招募销售员"))

                            adapter.update(itemList)

                        }else{
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_small_counter_tag,"小专柜","分享个性店铺","产品打包销售",true))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_agent_info,"产品代理信息",
                                "查看所代理产品的","信息、政策、协议"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_sale_performance,
                                "销售业绩","查看所代理","产品的销售数据"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_my_saleman,
                                "我的销售员","查看销售员信息","招募销售员"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_repertory,
                                "库存","管理产品","库存和进货"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_business_info,
                                "业务信息","查看和处理","产品的业务流程"))
                            itemList.add(ShopItem(R.mipmap.ic_my_shop_renovation,
                                "店铺管理","装修小程序店铺","设置店铺公告"))

                            if(GlobalState.userInfo!!.extendType == 2 ||
                                GlobalState.userInfo!!.extendType == 3
                            ){

                                if(GlobalState.userInfo!!.agentType != "FACTORY"){
                                    itemList.add(ShopItem(R.mipmap.ic_my_shop_promotion_data,"推广数据","查看推广员的","推广数据明细",true))
                                }
                            }

                            adapter.update(itemList)

                        }

                    }else if(bean.code == 4000){
                        // Code 4000 asks the IM module and the login module to log out; no tiles
                        // are added, so the grid stays empty after the clear in onSupportVisible.
                        call("module_im","logout")
                        call("module_login","logout")
                    } else {
                        // Any other code shows the default tiles and toasts the message
                        // ErrorCodeUtil derives from the bean.
                        showDefaultShopUI()

                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    // The err block wraps the response code and body in ErrorVo, with an empty
                    // string when the body is null, before falling back to the default tiles.
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    showDefaultShopUI()
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }



    /**
     * Rebuilds the same tiles as the success path, except that the promotion-data tile is never
     * added; header counts and shopData keep whatever values they already had.
     */
    internal  fun showDefaultShopUI(){

        val user = GlobalState.userInfo!!
        itemList.clear()
        if(user.agentType == "FACTORY"){
            itemList.add(ShopItem(R.mipmap.ic_my_shop_agent_info,"产品代理信息",
                "查看所代理产品的","信息、政策、协议"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_sale_performance,
                "销售业绩","查看所代理","产品的销售数据"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_my_saleman,
                "我的销售员","查看销售员信息","招募销售员"))


        }else{
            itemList.add(ShopItem(R.mipmap.ic_my_shop_small_counter_tag,"小专柜","分享个性店铺","产品打包销售",true))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_agent_info,"产品代理信息",
                "查看所代理产品的","信息、政策、协议"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_sale_performance,
                "销售业绩","查看所代理","产品的销售数据"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_my_saleman,
                "我的销售员","查看销售员信息","招募销售员"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_repertory,
                "库存","管理产品","库存和进货"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_business_info,
                "业务信息","查看和处理","产品的业务流程"))
            itemList.add(ShopItem(R.mipmap.ic_my_shop_renovation,
                "店铺管理","装修小程序店铺","设置店铺公告"))
        }
        adapter.update(itemList)
    }

    /**
     * Binds the header areas: the sale and recruit areas open product-list dialogs, the count
     * areas open their detail screens, and the banner opens a web page.
     */
    private fun initListener() {
        ll_sale.setOnClickListener {
            showSaleProductDialog()
        }
        ll_recruit.setOnClickListener {
            showRecruitDialog()
        }

        ll_news.setOnClickListener {
            startActivity(Intent(context, InformationActivity::class.java))
        }

        //跳到产品代理信息
        ll_agent_product_num.setOnClickListener {
            startActivity(Intent(context!!, AgentProductInfoActivity::class.java))
        }

        //跳到我的销售员
        ll_my_salesman_num.setOnClickListener {
            startActivity(Intent(context!!, SalesmanActivity::class.java))
        }

        ll_month_transaction_num.setOnClickListener {
            startActivity(Intent(context, PerformanceActivity::class.java))
        }

        //点击打开邀请好友页面
        iv_promotion_banner.setOnClickListener {
            // WebViewActivity reads the page from the "title" and "url" extras.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "邀请好友")
            intent.putExtra("url", Url.INVITE_FRIDENT_URL)
            startActivity(intent)
        }

    }



    /**
     * Dispatches a tapped tile by its exact title; a title without a branch does nothing.
     */
    internal fun handleEvent(title:String){

        when(title){
            "我的销售员" -> startActivity(Intent(context!!, SalesmanActivity::class.java))

            "库存" -> startActivity(Intent(context!!, RepertoryInfoActivity::class.java))

            "小专柜" -> startActivity(Intent(context!!, SmallCounterActivity::class.java))

            "产品代理信息" -> startActivity(Intent(context!!, AgentProductInfoActivity::class.java))

            "业务信息" -> startActivity(Intent(context!!, com.pribenor.weshopandroid.activity.shop.BusinessInfoActivity::class.java))

            "店铺管理" -> startActivity(Intent(context!!, ShopSettingActivity::class.java))

            "推广数据" -> {
                // The promotion screen gets its URL from shopData; before any response with code
                // 200 that value is null.
                val intent = Intent(context!!, PromotionActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", "我的推广业绩")
                bundle.putString("url",shopData?.promotedatalink)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            "销售业绩" -> startActivity(Intent(context, PerformanceActivity::class.java))
        }
    }

    /**
     * 招募
     */
    fun showRecruitDialog() {
        // Mode 2 opens the product-list dialog for recruiting and the sale dialog below uses mode
        // 1; both callbacks ignore the returned Msg, and the class name serves as the fragment
        // tag.
        val dialog =AgentProductListDialog.getInstance(2, object : AgentProductListDialog.Callback {
            override fun callback(msg: Msg) {}
        })
        dialog.show(childFragmentManager, AgentProductListDialog::class.java.name)
    }

    /**
     * 打包销售
     */
    private fun showSaleProductDialog() {
        val dialog = AgentProductListDialog.getInstance(1, object : AgentProductListDialog.Callback {
            override fun callback(msg: Msg) {

            }
        })
        dialog.show(childFragmentManager, AgentProductListDialog::class.java.name)
    }

    /**
     * One grid tile: an icon resource, a title that handleEvent matches on, two subtitle lines and
     * a tip flag, which is set only for the small counter and promotion-data tiles.
     */
    data class ShopItem(
        var icon : Int = R.mipmap.ic_my_shop_small_counter_tag,
        var title : String = "",
        var subtitle1 : String = "",
        var subtitle2 : String = "",
        var isShowTip : Boolean = false
    )

    override fun onSupportInvisible() {
        /**
         * Ends the page timing that onSupportVisible starts, using the same page name, so each
         * start is paired with this end.
         */
        TCAgent.onPageEnd(activity, "商铺主页")
        super.onSupportInvisible()
    }
    override fun onPause() {
        super.onPause()
        // Runs releaseAnimation on a new AnimationHelper each time the fragment pauses.
        AnimationHelper().releaseAnimation()
    }
}
