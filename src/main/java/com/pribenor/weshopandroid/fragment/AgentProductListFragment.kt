/*
 * Shows one category's products in a three-column grid and turns taps on them into detail screens
 * or share sheets. The listType argument decides which list is loaded and what a tap does: 1 loads
 * agent products, and any other value loads recruit products. Loading and the fetching of share
 * copy run on a background thread through doAsync, and the results are handled back on the UI
 * thread. Each server response with code 200 goes on to share or display. Code 4000 logs out the
 * im and login modules, except in the agent list loader, and any other code shows a toast.
 * productList is shared by both loaders, the adapter and updateList, and its first entry becomes
 * selectedProductInfo.
 */
package com.pribenor.weshopandroid.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.AgentProductAdapter
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshoplib.BaseUiListener
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.model.RecruitProductBean
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.share.ShareUtil
import com.pribenor.weshoplib.view.ShareBottomSheet
import com.pribenor.weshoplib.view.ShareBottomSheet.ShareItemData
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_agent_product_list.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Create it through getInstance, because listType and categoryId are read lazily from arguments
 * and arguments!! throws if they were never set.
 */
class AgentProductListFragment : BaseFragment() {
    /**
     * The host implements this to receive the view that the adapter reports in a Msg whose what is
     * 1.
     */
    interface Callback {
        fun callback(topView : View)
    }

    /**
     * Set only by getInstance and not saved in arguments, so a fragment rebuilt by the system from
     * its arguments has a null callback, and what 1 events are then dropped by the safe call.
     */
    var mCallback : Callback? = null

    /**
     * 1 selects the agent list and agent-style taps; every other value selects recruit behaviour.
     */
    val listType: Int by lazy {
        arguments!!.getInt("listType")
    }
    /**
     * The handler casts every event to Msg, so the adapter must send Msg objects; its obj1 is a
     * View for what 1 and a MyAgentDataInfo for what 2.
     */
    val adapter: AgentProductAdapter by lazy {
        AgentProductAdapter(UIEventInterface { data, _ ->
            val msg = data as Msg
            // Msg values other than 1 and 2 are ignored.
            when(msg.what) {
                1->{
                    val view = msg.obj1 as View
                    mCallback?.callback(view)
                }
                2->{
                    val info = msg.obj1 as MyAgentDataInfo
                    if(listType == 1){
                        // GOODS opens the detail screen with callType open_product_discount and
                        // the whole item serialized under productDiscount.
                        if (info.productType == "GOODS") {
                            val intent = Intent(context!!, ProductDetailActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("callType", "open_product_discount")
                            bundle.putSerializable("productDiscount", info)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        } else if (info.productType == "POS") {
                            // POS shares its buy link with a queryid parameter appended, so a
                            // shareBuy ending in ?id=5 is shared as ?id=5&queryid=1; other types
                            // share shareBuy unchanged.
                            val aliInviteUrl = info.shareBuy + "&queryid=1"
                            showShareDialog(info, aliInviteUrl)
                        } else {
                            showShareDialog(info, info.shareBuy)
                        }
                    }else{
                        // In recruit mode every product type goes to the recruit share sheet,
                        // whatever its productType.
                        showRecuritShareDialog(info)
                    }
                }
            }
        })
    }

    /**
     * Each loader clears and refills this list, and the adapter receives it through update;
     * isChecked flags are changed on these same objects.
     */
    val productList = ArrayList<MyAgentDataInfo>()
    val categoryId: Int by lazy {
        arguments!!.getInt("categoryId")
    }

    companion object {
        /**
         * Both ints go into the arguments bundle so the lazy properties can read them later; the
         * callback defaults to null.
         */
        fun getInstance(categoryId: Int,listType : Int,callback : AgentProductListFragment.Callback? = null): AgentProductListFragment {
            val fragment = AgentProductListFragment()
            val bundle = Bundle()
            bundle.putInt("categoryId", categoryId)
            bundle.putInt("listType",listType)
            fragment.arguments = bundle
            fragment.mCallback = callback
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_agent_product_list, container, false)
    }

    /**
     * The view exists by now, so the synthetic recycler_view reference resolves; each call starts
     * exactly one load for the current listType.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // context!! requires the fragment to be attached; the value 3 sets the number of grid
        // columns.
        recycler_view.layoutManager = GridLayoutManager(this.context!!, 3)
        recycler_view.adapter = this.adapter
        // Stops the grid from sending nested scroll events to a scrolling parent.
        recycler_view.isNestedScrollingEnabled = false
        if(listType == 1){
            reqAgentProductList()
        }else{
            reqRecruitProductList()
        }
    }

    /**
     * The request runs off the main thread, and the success or error block then runs in uiThread.
     */
    private fun reqRecruitProductList(){
        doAsync {
            val response = ProductRepo.getRecuritProductList(categoryId)
            uiThread {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    // The body is parsed twice: first as BaseVo to read only the code, then, on
                    // 200, as the full RecruitProductBean.
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val recuritProductBean = gson.fromJson(data, RecruitProductBean::class.java)
                        productList.clear()
                        productList.addAll(recuritProductBean.data.products)
                        // Recruit items come with id and name, so they are copied into proId and
                        // proName, the fields that updateList compares and that the agent list
                        // already fills.
                        for (p in productList) {
                            p.proId = p.id
                            p.proName = p.name
                        }
                        // The first product is preselected; an empty result leaves
                        // selectedProductInfo at its earlier value.
                        if (productList.size > 0) {
                            productList[0].isChecked = true
                            selectedProductInfo = productList[0]
                        }
                        adapter.update(productList)
                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                // A transport-level failure is turned into an ErrorVo from the response code and
                // the raw body, with a null body replaced by an empty string.
                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Unlike the recruit loader, this parses the body once as MyAgentProductBean and has no 4000
     * branch, so every non-200 code, 4000 included, only shows a toast.
     */
    private fun reqAgentProductList(){
        doAsync {
            val response = ProductRepo.getMyAgentProduct(categoryId, true)
            uiThread {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val agentProductBean = gson.fromJson(data, MyAgentProductBean::class.java)
                    if (agentProductBean.code == 200) {
                        productList.clear()
                        productList.addAll(agentProductBean.data.agentProducts)
                        // Same preselection rule as the recruit list: the first item is checked
                        // and stored, and an empty list changes neither.
                        if (productList.size > 0) {
                            productList[0].isChecked = true
                            selectedProductInfo = productList[0]
                        }
                        adapter.update(productList)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(agentProductBean))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * 分享招募商品
     */
    fun showRecuritShareDialog(data : MyAgentDataInfo){
        // Four options: the two WeChat targets go through startWxEntryActivity with shareType 0 or
        // 1, QQ goes through shareQQ, and Weibo shares at once without asking the server for copy.
        val shareDialog = ShareBottomSheet(
            this.context!!,
            arrayListOf(
                ShareItemData("微信", R.mipmap.ic_weixin_share),
                ShareItemData("朋友圈", R.mipmap.ic_timeline_share),
                ShareItemData("QQ好友", R.mipmap.ic_qq_share),
                ShareItemData("微博", R.mipmap.ic_weibo_share)
            )
        )
        shareDialog.setCallBack(ShareBottomSheet.ShareCallBack {
            when (it) {
                ShareBottomSheet.WX_SESSION_TYPE -> {
                    startWxEntryActivity(0, data)
                }
                ShareBottomSheet.WX_TIMELINE_TYPE -> {
                    startWxEntryActivity(1, data)
                }
                ShareBottomSheet.SHARE_QQ_FRIEND -> {
                    shareQQ(data)
                }
                ShareBottomSheet.WEIBO_SHARE -> {
                    // The text joins supplier name, message and link, so the values A, B and U
                    // give "A，B:U".
                    ShareUtil.instance.shareWeibo(
                        activity!!,
                        "${data.supplierName}，${data.supplierMsg}:${data.shareUrl}"
                    )
                }
                else -> {
                }

            }
        })
        shareDialog.show()
    }
    /**
     * Asks the server for category 2 copy for this product type; the thumbnail starts as
     * supplierImg and is replaced by bsImage when that is non-empty.
     */
    private fun shareQQ(productInfo: MyAgentDataInfo) {
        var smallImg = productInfo.supplierImg

        doAsync {
            val response = CommonRepo.getShareCopywriting(2, productInfo.productType)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val shareBean = gson.fromJson(data, ShareBean::class.java)

                        if (shareBean.data.bsImage.isNotEmpty()) {
                            smallImg = shareBean.data.bsImage
                        }
                        // LOAN, POS and LEASE use the server's bsContent; every other type uses
                        // the supplier name and message joined by a full-width comma.
                        val contentStr = if (productInfo.productType != "LOAN" && productInfo.productType != "POS"
                            && productInfo.productType != "LEASE") {
                            "${productInfo.supplierName}，${productInfo.supplierMsg}"
                        } else {
                            shareBean.data.bsContent
                        }
                        // The title always comes from the server, while the link is the product's
                        // shareUrl rather than a buy link.
                        ShareUtil.instance.shareQQ(
                            activity!!,
                            shareBean.data.bsTitle,
                            contentStr,
                            productInfo.shareUrl,
                            smallImg,
                            BaseUiListener()
                        )
                    } else if (baseVo.code == 4000) {
                        // Code 4000 logs the user out of both modules and shares nothing.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }
    /**
     * 从服务器获取分享的文案和图片
     */
    private fun startWxEntryActivity(shareType: Int, productInfo: MyAgentDataInfo) {
        // SHENKAR and POS start with an empty image string, so they send an image only when the
        // server returns a non-empty bsImage.
        var smallImg = if (productInfo.productType == "SHENKAR" || productInfo.productType == "POS") ""
        else productInfo.supplierImg

        doAsync {
            val response = CommonRepo.getShareCopywriting(2, productInfo.productType)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val shareBean = gson.fromJson(data, ShareBean::class.java)

                        if (shareBean.data.bsImage.isNotEmpty()) {
                            smallImg = shareBean.data.bsImage
                        }
                        val contentStr = if (productInfo.productType != "LOAN" && productInfo.productType != "POS"
                            && productInfo.productType != "LEASE") {
                            "${productInfo.supplierName}，${productInfo.supplierMsg}"
                        } else {
                            shareBean.data.bsContent
                        }

                        // shareType 0 targets a WeChat chat and 1 targets the timeline, as chosen
                        // in showRecuritShareDialog.
                        shareWxWebPage(
                            shareType,
                            productInfo.shareUrl,
                            shareBean.data.bsTitle,
                            contentStr,
                            smallImg
                        )
                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Requires an attached context; it only passes its arguments through to ShareUtil.
     */
    private fun shareWxWebPage(shareType: Int, shareUrl: String, title: String, content: String, smallImg: String) {
        ShareUtil.instance.shareWxWebPage(
            this.context!!,
            shareType,
            shareUrl,
            title,
            content,
            smallImg
        )
    }
    /**
     * Offers only the two WeChat targets and shares the link passed in by the caller (shareBuy, or
     * the queryid variant for POS), not shareUrl.
     */
    fun showShareDialog(productDiscount: MyAgentDataInfo, aliInviteUrl: String) {
        val shareDialog = ShareBottomSheet(
            this.context!!,
            arrayListOf(
                ShareItemData("微信", R.mipmap.ic_weixin_share),
                ShareItemData("朋友圈", R.mipmap.ic_timeline_share)
            )
        )
        shareDialog.setCallBack(ShareBottomSheet.ShareCallBack {
            // Types other than the two WeChat ones do nothing, because the when has no else
            // branch.
            when (it) {
                ShareBottomSheet.WX_SESSION_TYPE ->{
                    shareBuyToWx(productDiscount,aliInviteUrl,0)
                }
                ShareBottomSheet.WX_TIMELINE_TYPE -> {
                    shareBuyToWx(productDiscount,aliInviteUrl,1)
                }
            }
        })
        shareDialog.show()
    }
    /**
     * 分享商品给好友
     */
    private fun shareBuyToWx(info: MyAgentDataInfo, aliInviteUrl: String,shareType : Int) {
        doAsync {
            //借款商品按产品名称区分文案
            val productName = if (info.productType == "LOAN") {
                // LOAN products choose a copy key by exact match on proName: the first key for
                // that one name and the second for every other loan; non-loan products send an
                // empty name.
                if (info.proName == "房司令借款") "03-fangsiling" else "03-360jietiao"
            } else ""
            // Asks for copy category 1, where the recruit share paths ask for category 2.
            val response = CommonRepo.getShareCopywriting(1, info.productType, productName)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val shareBean = gson.fromJson(data, ShareBean::class.java)
                        // The server image wins when it is non-empty; otherwise the product's own
                        // smallImgUrl is used.
                        val smallImg = if (shareBean.data.bsImage.isNotEmpty()) shareBean.data.bsImage
                        else info.smallImgUrl

                        // The qualified this reaches the fragment from inside the success lambda;
                        // here the content is always bsContent, for every product type, and
                        // SHARE_PRODUCT is passed as an extra argument.
                        ShareUtil.instance.shareWxWebPage(
                            this@AgentProductListFragment.context!!,
                            shareType,
                            aliInviteUrl,
                            shareBean.data.bsTitle,
                            shareBean.data.bsContent,
                            smallImg, ShareUtil.instance.SHARE_PRODUCT
                        )
                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }

                response.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }

    }

    /**
     * Set to the first product after each non-empty load; updateList changes only the isChecked
     * flags and leaves this field as it is.
     */
    var selectedProductInfo: MyAgentDataInfo? = null

    /**
     * Clears every flag, then checks each item whose proId equals the chosen one, so duplicate ids
     * are all checked; the whole grid is then redrawn with notifyDataSetChanged.
     */
    private fun updateList(checkedProduct: MyAgentDataInfo) {
        for (product in productList) {
            product.isChecked = false
            if (checkedProduct.proId == product.proId) {
                product.isChecked = true
            }
        }
        adapter.notifyDataSetChanged()
    }
}
