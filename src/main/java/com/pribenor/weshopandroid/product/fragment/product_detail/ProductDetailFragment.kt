/*
 * Shows one product's detail page and routes the user to login, phone binding, account
 * verification, signing, recommending, sharing or buying it. onLazyInitView reads the product id,
 * prepares the WebView bridge and asks the presenter for the detail. The presenter answers through
 * showProductDetailView, which stores productDetail; every later handler (button listeners, the
 * JavaScript bridge, the sign dialog) reads that shared field. The presenter also calls back into
 * showProductSpecificationDialog, the two sign-result starters and showShoppingCartNum. The
 * product is reloaded after an agreement-sign result so the buttons follow the new status.
 */
package com.pribenor.weshopandroid.product.fragment.product_detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient

import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshopandroid.product.dialog.SignDialog
import com.pribenor.weshopandroid.product.dialog.SpringFestivalDialog
import com.pribenor.weshopandroid.product.dialog.VerifyAccountInfoDialog
import com.pribenor.weshopandroid.product.fragment.BrandDetailFragment
import com.pribenor.weshopandroid.product.fragment.LeaseH5Fragment
import com.pribenor.weshopandroid.product.fragment.ProductDiscountFragment
import com.pribenor.weshopandroid.product.fragment.ProductRecommendFragment
import com.pribenor.weshopandroid.product.fragment.RecommendSalesFragment
import com.pribenor.weshopandroid.product.fragment.SignAgentListFragment
import com.pribenor.weshopandroid.product.fragment.SignAgreementFragment
import com.pribenor.weshopandroid.product.fragment.SignContractFragment
import com.pribenor.weshopandroid.product.fragment.SignSuccessFragment
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.view.ProductSpecificationBottomSheet
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call

import kotlinx.android.synthetic.main.product_f_product_detail_new.*

class ProductDetailFragment :BaseMvpSupportFragment<ProductDetailContract.View, ProductDetailPresenter>(),ProductDetailContract.View{

    // Read from the "productId" argument in onLazyInitView and reused for the specification,
    // signing and reload requests.
    private var curProductId: Int = 0
    // Null until showProductDetailView runs; handlers dereference it with !!, so they presuppose
    // the detail has already loaded.
    private var productDetail: ProductDetailInfo? = null
    // Open-type marker for showWXShareDialog; only with this value does the share callback send
    // the link, and every call here passes it.
    private val WX_SHARE_INVITE_URL = 201
    // Event type sent with reqProductSpecification and handed back to
    // showProductSpecificationDialog to choose direct purchase over adding to the cart.
    private val TYPE_BUY_SELF = 1
    private val TYPE_ADD_SHOPPING_CART = 2

    override var mPresenter: ProductDetailPresenter = ProductDetailPresenter()

    companion object {
        /*打开账户认证、绑定手机页面请求码*/
        const val REQUEST_CODE_OPEN_ACCOUNT_INFO_ACTIVITY = 1000
        /*从签约协议页面跳转过来请求码*/
        const val REQUEST_SING_AGREEMENT_FRAGMENT = 1001

        // The bundle must carry "productId"; it may also carry "isWithAgentId", "agentId" and
        // "agentName", which toAgentProduct and startOtherProductDetailFragment read later.
        fun getInstance(bundle: Bundle): ProductDetailFragment {
            val fragment = ProductDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.product_f_product_detail_new
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Sizes the top placeholder view for the status bar and uses dark status-bar styling.
        SysStatusBarUtil.measureTopViewWithDarkColor(context, view_toolbar_top)
        iv_back.setOnClickListener {
            _mActivity.onBackPressed()
        }
        // The bridge and settings are installed before any URL is loaded, because the introduction
        // page is loaded only once the detail arrives.
        initWebView()
        // Bundle.getInt returns 0 when the key is absent, so a missing id requests product 0.
        curProductId=arguments!!.getInt("productId")
        mPresenter.getProductDetail(curProductId)
        LogUtil.e("Product_Detail", "onLazyInitView------------------")
    }

    // Runs on the first load and again after onFragmentResult reloads the detail, so the listeners
    // below are reassigned each time, replacing the previous ones.
    override fun showProductDetailView(product: ProductDetailInfo) {
        productDetail=product
        // The introduction field is used as the URL of the page shown in the WebView.
        web_view.loadUrl(productDetail!!.introduction)
        showBottomBtn(productDetail!!)
        tv_right_btn.setOnClickListener {
            // An empty auth token means nobody is logged in; the login module is opened through
            // the modular call router instead of acting.
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                handleSignOnClickEvent(productDetail!!)
            }
        }

        tv_left_btn.setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                handleLeftBtnClickEvent()
            }

        }

        iv_share.setOnClickListener {
            if (GlobalState.authToken.isEmpty()) {
                call(activity!!, "module_login", "login")
            } else {
                startProductRecommendFragment(productDetail!!)
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        web_view.webViewClient = object : WebViewClient() {
        }
        val webSettings = web_view.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        val jsInteration = JsInteration(object : JsInteration.Callback {
            override fun chooseProductSubTypeFromJs() {
                if (GlobalState.authToken.isEmpty()) {
                    call(activity!!, "module_login", "login")
                } else {
                    // Buying from the page is allowed only when the product has an agent and
                    // agentStatus is 3, the same state that showBottomBtn treats as signed.
                    if (productDetail!!.hasAgent && productDetail!!.agentStatus==3){
                        //请求规格选择接口
                        mPresenter.reqProductSpecification(curProductId, TYPE_BUY_SELF)
                    }else{
                        toast("请先签约该产品")
                    }

                }

            }

            override fun shenKar() {
                handleSignOnClickEvent(productDetail!!)
            }

            // Opens the given URL in WebViewActivity with a fixed title instead of inside this
            // fragment.
            override fun startShenkarPolicyFragment(url: String) {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("title", "佣金政策")
                intent.putExtra("url", url)
                startActivity(intent)
            }

            override fun startPartnerFragment(url: String) {
                startBrandFragment(url)
            }

            override fun openOtherProduct(proId: String) {
                startOtherProductDetailFragment(proId)
            }
        })
        web_view.addJavascriptInterface(jsInteration, "android")
    }

    private fun startOtherProductDetailFragment(id: String) {
        // Integer.parseInt throws NumberFormatException if the id from the page is not numeric.
        val intent = Intent(context, ProductDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("productId", Integer.parseInt(id))
        // The preset agent arguments are copied forward so the new detail page can still offer
        // signing with that agent.
        if (arguments!!.getBoolean("isWithAgentId")) {
            bundle.putBoolean("isWithAgentId", true)
            bundle.putInt("agentId", arguments!!.getInt("agentId"))
            bundle.putString("agentName", arguments!!.getString("agentName"))
        } else {
            bundle.putBoolean("isWithAgentId", false)
        }
        intent.putExtras(bundle)
        startActivity(intent)
        // The current activity is finished, so opening another product replaces this page instead
        // of stacking on it.
        activity!!.finish()
    }

    //左边按钮点击事件
    private fun handleLeftBtnClickEvent() {
        //SHENKAR、POS、LOAN 类型直接打开购买链接
        when (productDetail!!.productType) {
            "SHENKAR" -> {
                // For the SHENKAR, POS and LOAN types, shareBuy is opened in an external app
                // through ACTION_VIEW and the method returns; any other type falls through to the
                // purchase path below.
                val uri = Uri.parse(productDetail!!.shareBuy)
                startActivity(Intent(Intent.ACTION_VIEW, uri))

                return
            }
            "POS" -> {
                val uri = Uri.parse(productDetail!!.shareBuy)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            }
            "LOAN" -> {
                val uri = Uri.parse(productDetail!!.shareBuy)
                startActivity(Intent(Intent.ACTION_VIEW, uri))
                return
            }
        }

        // 活动期间先弹出春节提示框，确认后再购买
        val time = System.currentTimeMillis()
        // Outside the closed window from 1548345600001 to 1550246399999 ms, purchase proceeds
        // directly; inside it, the dialog must be confirmed first. For example, time 1548345600000
        // is below the lower bound and goes straight to purchase.
        if (1548345600001L > time || 1550246399999L < time) {
            // A bound phone number is required before buying; without one, the bind-phone page
            // opens with isAuthenticated true.
            if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                startBindPhoneFragment(true)
            } else {
                mPresenter.reqProductSpecification(curProductId, TYPE_BUY_SELF)
            }
        } else {
            val dialog = SpringFestivalDialog()
            dialog.setCallback(object : SpringFestivalDialog.Callback {
                override fun confirm() {
                    if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                        startBindPhoneFragment(true)
                    } else {
                        mPresenter.reqProductSpecification(curProductId, TYPE_BUY_SELF)
                        // Dismissal allows state loss, so it does not throw if the state has
                        // already been saved.
                        dialog.dismissAllowingStateLoss()
                    }
                }
            })

            // Shown through the child fragment manager so the dialog's lifetime is tied to this
            // fragment.
            dialog.show(childFragmentManager, SpringFestivalDialog::class.java.name)
        }


    }

    // Chooses the bottom bar in priority order: a product that cannot be signed disables the right
    // button; a FACTORY account on a product with an agent gets only recommend and share; a signed
    // product gets type-specific labels; anything else gets the sign button. For example, a signed
    // product of an unlisted type hides ll_bottom_bar and shows ll_sale_bottom_btn instead.
    private fun showBottomBtn(productDetail: ProductDetailInfo) {
        ll_bottom_bar.visibility = View.VISIBLE
        if (productDetail.signType == Const.SignTag.CANNOT_SIGN) {
            tv_right_btn.text = "此产品还未正式上架，敬请期待"
            tv_right_btn.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_gray_808080))
            // The disabled button ignores clicks, so the listener set in showProductDetailView
            // never fires for this state.
            tv_right_btn.isEnabled = false
            return
        }

        // 剔除工厂账号签约产品
        if (productDetail.hasAgent&& GlobalState.userInfo?.agentType == "FACTORY") {
            // Only the label changes; a click still goes through handleSignOnClickEvent, which for
            // a FACTORY account at agentStatus 0 starts the recommend flow.
            tv_right_btn.setText("立即推荐")
            iv_share.visibility = View.VISIBLE
            tv_left_btn.visibility = View.GONE
            return
        }
        if (productDetail.hasAgent && productDetail.agentStatus == 3) {
            // The theme gradient background is set only on these paths, since the unsignable path
            // above set a gray one.
            tv_right_btn.setBackgroundResource(R.drawable.bg_theme_gradient)

            when (productDetail.productType) {
                "SHENKAR" -> {
                    tv_right_btn.text = "立即推荐办卡"
                    tv_left_btn.text="办卡"
                }
                "LEASE" -> {
                    tv_right_btn.text = "立即销售"
                    // LEASE products have no direct-purchase button; the right button leads to the
                    // lease page through handleSignOnClickEvent.
                    tv_left_btn.visibility=View.GONE
                }
                "POS" -> {
                    tv_right_btn.text = "分享进件"
                    tv_left_btn.text="进件"
                }
                "LOAN" -> {
                    tv_right_btn.text = "立即推荐贷款"
                    tv_left_btn.text="贷款"
                }
                else -> {
                    tv_right_btn.text = "立即销售"
                    tv_left_btn.text="购买"

                    // The sale bar with buy, cart, add-to-cart and sell buttons replaces the
                    // generic two-button bar for these product types.
                    ll_sale_bottom_btn.visibility=View.VISIBLE
                    ll_bottom_bar.visibility=View.GONE
                    tv_bug_myself.setOnClickListener {
                        if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                            startBindPhoneFragment(true)
                        } else {
                            mPresenter.reqProductSpecification(curProductId, TYPE_BUY_SELF)
                        }
                    }
                    tv_shopping_cart.setOnClickListener {
                        // The fragment itself is passed to the router, so the cart module is
                        // opened from this fragment.
                        call(this, "module_shopping_cart", "open_shopping_cart")
                    }
                    tv_add_shopping_cart.setOnClickListener {
                        if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                            startBindPhoneFragment(true)
                        } else {
                            // Both purchase buttons request specifications; only the event type
                            // differs, and showProductSpecificationDialog branches on it later.
                            mPresenter.reqProductSpecification(curProductId, TYPE_ADD_SHOPPING_CART)
                        }
                    }
                    tv_sale.setOnClickListener {
                        if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                            startBindPhoneFragment(true)
                        } else {
                            // Selling opens the discount page for this product, the same page the
                            // right button opens for GOODS in handleSignOnClickEvent.
                            start(ProductDiscountFragment.newInstance(productDetail))
                        }
                    }
                }
            }

            // The share icon appears only when the product's share flag is set.
            iv_share.visibility = if (productDetail.share) View.VISIBLE else View.GONE
        } else {
            // 剔除工厂账号签约产品
            if (GlobalState.userInfo?.agentType == "FACTORY") {
                // A FACTORY account hides the whole bar on products it cannot sign.
                ll_bottom_bar.visibility=View.GONE
            }else{
                tv_left_btn.visibility = View.GONE
                iv_share.visibility = View.GONE
                // Unsigned products show only the sign button; its click leads to toAgentProduct
                // through handleSignOnClickEvent.
                tv_right_btn.text = "立即签约"
                tv_right_btn.setBackgroundResource(R.drawable.bg_theme_gradient)
            }
        }


    }


    private fun handleSignOnClickEvent(productDetail: ProductDetailInfo) {
        // Dispatches on agentStatus: 0 lets a FACTORY account recommend (if the product has an
        // agent) and sends others to signing; 1 goes to signing; 3 acts per product type; 2 shows
        // a review notice. Any other value does nothing.
        when (productDetail.agentStatus) {
            0 -> if (GlobalState.userInfo?.agentType == "FACTORY") {
                if(productDetail.hasAgent){
                    startProductRecommendFragment(productDetail)
                }else{
                    toast("不支持该操作")
                }
            } else {
                toAgentProduct()
            }
            1 -> toAgentProduct()
            // POS links get "&queryid=1" appended before sharing; types other than GOODS, POS and
            // LEASE share shareBuy unchanged.
            3 -> when (productDetail.productType) {
                "GOODS" ->
                    start(ProductDiscountFragment.newInstance(productDetail))
                "POS" ->
                    showWXShareDialog(productDetail.shareBuy + "&queryid=1", productDetail.smallImgUrl, WX_SHARE_INVITE_URL)

                "LEASE" ->
                   start(LeaseH5Fragment.newInstance(productDetail.shareBuy,productDetail))
                else -> showWXShareDialog(productDetail.shareBuy, productDetail.smallImgUrl, WX_SHARE_INVITE_URL)
            }
            2 -> toast("合同审核中")
        }
    }

    //立即推荐点击事件
    private fun startProductRecommendFragment(productDetail: ProductDetailInfo){
        // The counter is stored as a string and parsed on each call. The first three calls show
        // RecommendSalesFragment and increment it; after that ProductRecommendFragment is shown.
        // For example, a stored "2" passes 2<3, saves "3" and shows the sales page; the next call
        // sees "3" and shows the recommend page.
        val count=PrefUtil.getSaleH5Count(context!!)
        if (Integer.parseInt(count)<3){
            PrefUtil.saveSaleH5Count(context!!,(Integer.parseInt(count)+1).toString())
            start(RecommendSalesFragment.getInstance(productDetail, false))
        }else{
            start(ProductRecommendFragment.getInstance(productDetail))
        }
    }
    // Only a user whose authenticationStatus is 2 proceeds to signing. Status 1 gets a review
    // notice, and any other status gets the verification dialog.
    private fun toAgentProduct() {
        // 已认证：绑定手机后，有推荐代理商或指定代理商时直接弹出签约框，否则进入代理商列表
        // 审核中则提示，未认证则弹出认证提示框
        if (GlobalState.userInfo?.authenticationStatus== 2){
            //签约条件：用户手机绑定成功
            if (GlobalState?.userInfo?.phone.isNullOrEmpty()) {
                startBindPhoneFragment(true)
                return
            }
            // A reference agent is used only at agentStatus 1 with both a nickname and an id.
            // Otherwise the agent preset in the arguments is used, and without one the agent list
            // page opens.
            if (productDetail!!.agentStatus==1&& !productDetail!!.referenceAgentNickname.isNullOrEmpty()
                    && productDetail!!.referenceAgentId != null) {
                showSignDialog(productDetail!!.supplierName,productDetail!!.referenceAgentNickname, productDetail!!.referenceAgentId!! )
            }else if(arguments!!.getBoolean("isWithAgentId")){
                val agentName=arguments!!.getString("agentName")
                // getInt yields 0 if "agentId" was not put, even when "isWithAgentId" is true.
                val agentId=arguments!!.getInt("agentId")
                showSignDialog(productDetail!!.supplierName,agentName, agentId)
            }else{
                startSignAgentListFragment(productDetail!!)
            }

        }else{
            if (GlobalState?.userInfo?.authenticationStatus == 1) {
                toast("账户信息正在审核中")
            } else {
                showVerifyAccountInfoDialog()
            }
        }
    }

    private fun startSignAgentListFragment(productDetail: ProductDetailInfo){
          start(SignAgentListFragment.getInstance(productDetail))
    }

    private fun showVerifyAccountInfoDialog() {
        // After dismissing, the user without a phone number is sent to bind one with
        // isAuthenticated false; otherwise the verification page opens with the request code that
        // onActivityResult checks.
        val dialog = VerifyAccountInfoDialog()
        dialog.show(childFragmentManager, ProductDetailFragment::class.java.name)
        dialog.setDialogCallBack(object : VerifyAccountInfoDialog.DialogCallback {
            override fun callback() {
                dialog.dismiss()
                // 判断用户手机号是否绑定
                if (GlobalState.userInfo?.phone.isNullOrEmpty()) {
                    startBindPhoneFragment(false)
                } else {
                    call(this@ProductDetailFragment, "module_user_profile", "verify_account_info") {
                        bundle.putInt("requestCode", REQUEST_CODE_OPEN_ACCOUNT_INFO_ACTIVITY)
                    }
                }

            }
        })

    }

    // Both bind-phone entry points pass REQUEST_CODE_OPEN_ACCOUNT_INFO_ACTIVITY in the bundle, so
    // their results arrive in onActivityResult with that code.
    private fun startBindPhoneFragment(isAuthenticated: Boolean) {
        call(this, "module_user_profile", "bind_phone") {
            bundle.putBoolean("isAuthenticated", isAuthenticated)
            bundle.putInt("requestCode", REQUEST_CODE_OPEN_ACCOUNT_INFO_ACTIVITY)
        }
    }

    // On confirmation the path follows signType. NO_SIGN signs through the presenter at once;
    // AGREEMENT_SIGN opens the agreement page for a result, handled in onFragmentResult;
    // CONTRACT_SIGN asks the presenter to start contract signing; any other type shows a snackbar.
    // The dialog is dismissed in every case.
    private fun showSignDialog(supplierName: String,agentNickName: String, agentId: Int) {
        val signDialog = SignDialog.getInstance(supplierName,agentNickName)
        signDialog.show(childFragmentManager, ProductDetailFragment::class.java.name)
        signDialog.setDialogCallBack(object : SignDialog.DialogCallback {
            override fun callback() {
                if (productDetail?.signType == Const.SignTag.NO_SIGN) {
                    mPresenter.reqSignNoAgreement(productDetail!!.supplierId, agentId,agentNickName)
                } else if (productDetail?.signType == Const.SignTag.AGREEMENT_SIGN) {
                    startForResult(SignAgreementFragment.newInstance(agentId, curProductId, productDetail!!.supplierId,
                            productDetail!!.agreementLink, productDetail!!.name,agentNickName), REQUEST_SING_AGREEMENT_FRAGMENT)
                } else if (productDetail?.signType == Const.SignTag.CONTRACT_SIGN) {
                    mPresenter.signSuprior(agentId, productDetail!!.supplierId, curProductId)
                } else {
                    Snackbar.make(ll_parent, "此产品还未正式上架，暂时不能签约", Snackbar.LENGTH_SHORT).show()
                }
                signDialog.dismiss()
            }
        })
    }


    override fun startSignContractFragment(url: String, fileDetailUri: String, productId: Int) {
        // The product type comes from the loaded detail, so this needs productDetail to be set.
        start(SignContractFragment.getInstance(url, fileDetailUri,productId,productDetail!!.productType))
    }

    override fun startSignSuccessFragment(agentName: String) {
        start(SignSuccessFragment.getInstance(agentName,productDetail!!.name,curProductId))
        // A sign-success analytics event is recorded after the success page is started.
        TCAgent.onEvent(context, Const.TDEvent.SIGN_SUCCESS)
    }

    override fun showProductSpecificationDialog(bean: ProductSpecificationBean, eventType: Int) {
        // A product counts as having no specifications only when both price groups have empty SKU
        // names. A direct purchase then opens order confirmation with blank attribute fields and
        // no buyNum; adding to the cart uses quantity 1.
        if (bean.data.outPrice.skuName.isEmpty() && bean.data.withPrice.skuName.isEmpty()) {
            //如果无规格
            if (eventType == TYPE_BUY_SELF) {
                call(this, "module_order", "open_confirm_order_fragment") {
                    bundle.putSerializable("productDetail", productDetail)
                    bundle.putString("attrName", "")
                    bundle.putString("npName", "")
                    bundle.putString("attrId", "")
                    bundle.putString("npId", "")
                    bundle.putFloat("salePrice", productDetail!!.salePrice)
                }
            } else {
                mPresenter.addShoppingCart(productDetail!!.id.toString(), productDetail!!.supplierId.toString(), 1
                        , GlobalState.userInfo!!.id, "", "")
            }
        } else {
            // With specifications, the bottom sheet lets the user pick; its callback returns the
            // chosen ids, names, quantity, price and the original event type, which picks the
            // branch.
            ProductSpecificationBottomSheet.newInstance(bean, productDetail!!.smallImgUrl,productDetail!!.salePrice,
                    eventType, object : ProductSpecificationBottomSheet.Callback {
                override fun callback(attrs: String, npId: String, attrName: String, npName: String, proId: Long, num: Int, salePrice: Float, eventType: Int) {
                    if (eventType == TYPE_BUY_SELF) {
                        call(this@ProductDetailFragment, "module_order", "open_confirm_order_fragment") {
                            bundle.putSerializable("productDetail", productDetail)
                            bundle.putString("attrName", attrName)
                            bundle.putString("npName", npName)
                            bundle.putString("attrId", attrs)
                            bundle.putString("npId", npId)
                            bundle.putInt("buyNum", num)
                            bundle.putFloat("salePrice", salePrice)
                        }
                    } else {
                        // The product id passed here is the one chosen in the sheet, not
                        // productDetail.id as in the no-specification branch.
                        mPresenter.addShoppingCart(proId.toString(), productDetail!!.supplierId.toString(), num
                                , GlobalState.userInfo!!.id, attrs, npId)
                    }
                }
            }).show(childFragmentManager, ProductSpecificationBottomSheet::class.java.name)

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the bind-phone or verification pages with RESULT_OK update the cached
        // status; the extra defaults to 0 if absent.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_OPEN_ACCOUNT_INFO_ACTIVITY) {
            productDetail!!.authenticationStatus = data!!.getIntExtra("authenticationStatus", 0)
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A successful agreement sign reloads the detail, which reruns showProductDetailView and
        // rebuilds the buttons for the new sign status.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SING_AGREEMENT_FRAGMENT) {
            mPresenter.getProductDetail(curProductId)
        }
    }

    // Each @JavascriptInterface method forwards a page call to the Callback set up in initWebView.
    // WebView invokes these methods on its own background thread, not on the main thread.
    class JsInteration(val callback: Callback) {
        @JavascriptInterface
        fun chooseProductSubTypeFromJs(s: Any?) {
            callback.chooseProductSubTypeFromJs()
        }

        @JavascriptInterface
        fun toShenkar() {
            callback.shenKar()
        }

        @JavascriptInterface
        fun toskPolicy(url: String) {
            callback.startShenkarPolicyFragment(url)
        }

        @JavascriptInterface
        fun proIdFromJs(proId: String) {
            callback.openOtherProduct(proId)
        }

        @JavascriptInterface
        fun partnerUrlFromJs(url: String) {
            callback.startPartnerFragment(url)
        }

        interface Callback {
            fun chooseProductSubTypeFromJs()
            fun shenKar()
            fun startShenkarPolicyFragment(url: String)
            fun startPartnerFragment(url: String)
            fun openOtherProduct(proId: String)
        }

    }

    private fun startBrandFragment(url: String) {
        //在单独的 Activity 中打开品牌详情
        val bundle = Bundle()
        // SingleFragmentActivity is told which fragment to host by class name through its
        // FRAGMENT_NAME key, with the URL passed alongside.
        bundle.putString(SingleFragmentActivity.FRAGMENT_NAME, BrandDetailFragment::class.java.name)
        bundle.putString("url", url)
        SingleFragmentActivity.launch(context!!, bundle)
    }


    private fun showWXShareDialog(shareUrl: String, shareImgUrl: String, openType: Int) {
        // isNotInviteUrl is false for the invite type and is passed to the bottom sheet as its
        // last constructor argument.
        val isNotInviteUrl = openType != WX_SHARE_INVITE_URL
        val shareBottomSheet = ShareBottomSheet(context!!
                , arrayListOf(
                ShareBottomSheet.ShareItemData("微信", R.mipmap.ic_weixin_share),
                ShareBottomSheet.ShareItemData("朋友圈", R.mipmap.ic_timeline_share)
        ), isNotInviteUrl)

        shareBottomSheet.setCallBack(object : ShareBottomSheet.ShareCallBack {
            override fun callback(type: Int) {
                // The session share target maps to 0 and any other choice to 1 in the presenter
                // call; other open types send nothing.
                if (openType == WX_SHARE_INVITE_URL) {
                    if (type == ShareBottomSheet.WX_SESSION_TYPE) {
                        mPresenter.shareUrlToWx(context!!, 0, shareUrl, shareImgUrl)

                    } else {
                        mPresenter.shareUrlToWx(context!!, 1, shareUrl, shareImgUrl)

                    }
                }
            }
        })
        shareBottomSheet.show()
    }

    override fun showShoppingCartNum(num: Int) {
        // Zero or negative counts hide the badge, counts above 99 show "99+" (for example, 150),
        // and 1 to 99 show the number itself.
        if (num <= 0) {
            tv_shopping_cart_num.visibility = View.GONE
        } else if (num > 99) {
            tv_shopping_cart_num.visibility = View.VISIBLE
            tv_shopping_cart_num.text = "99+"
        } else {
            tv_shopping_cart_num.visibility = View.VISIBLE
            tv_shopping_cart_num.text = num.toString()
        }
    }

    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The cart count is refreshed each time the page becomes visible, but only for a logged-in
        // user.
        if (GlobalState.authToken.isNotEmpty()){
            mPresenter.reqMyShoppingCart()
        }
        // Page tracking starts here under the same page name that onSupportInvisible ends, so the
        // two calls stay paired.
        TCAgent.onPageStart(activity!!, "产品详情")
    }

    override fun onSupportInvisible() {
        // Tracking ends before the superclass call, the mirror of onSupportVisible.
        TCAgent.onPageEnd(activity!!, "产品详情")
        super.onSupportInvisible()
    }
}
