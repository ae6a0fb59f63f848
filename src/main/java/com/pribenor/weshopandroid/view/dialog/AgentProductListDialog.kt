/*
 * Shows a bottom sheet that lists the agent's products by category. When the activity is created,
 * it fixes the sheet's height and drag behaviour. It then loads categories from ProductRepo on a
 * background thread and parses the JSON with Gson. If there are categories, it builds a tab per
 * category plus a leading "推荐" tab, each backed by an AgentProductListFragment in a ViewPager. If
 * there are none, it shows an empty state that points to BusinessOpportunityActivity. The caller
 * learns of a cancel through Callback, set either in getInstance or with setCallback.
 */
package com.pribenor.weshopandroid.view.dialog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialogFragment
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.utils.SizeUtil
import com.prirovia.common.utils.TabLayoutHelper
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.AgentProductListFragment
import com.pribenor.weshopandroid.product.activity.BusinessOpportunityActivity
import com.pribenor.weshoplib.adapter.MyPagerAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.SelectProductTypeInfo
import com.pribenor.weshoplib.model.SlectProductTypeListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.StyledTextView

import org.jetbrains.anko.doAsync

class AgentProductListDialog : BottomSheetDialogFragment() {

    companion object {
        /**
         * The type is stored in the arguments bundle, where dialogType reads it later. The
         * callback is held directly in mCallback rather than in the bundle.
         */
        fun getInstance(type:Int,callback: Callback): AgentProductListDialog {
            val dialog = AgentProductListDialog()
            val bundle = Bundle()
            bundle.putInt("dialogType",type)  //类型可定制，这里用于区分参数
            dialog.arguments = bundle
            dialog.mCallback = callback
            return dialog
        }

        /**
         * Only this type asks the repository to ignore categories without goods. Every other
         * value, including TYPE_LIST_RECURIT, passes false.
         */
        const val TYPE_LIST_SALE_PRODUCT:Int = 1
        const val TYPE_LIST_RECURIT:Int = 2
    }

    /**
     * This is read lazily on first use, so arguments must already hold "dialogType" from
     * getInstance, or the !! throws.
     */
    private val dialogType by lazy { arguments!!.getInt("dialogType") }

    /**
     * This list and fragments stay index-aligned: category i feeds fragment i and tab i.
     */
    private val categoryList: ArrayList<SelectProductTypeInfo> = ArrayList()
    private val fragments: ArrayList<Fragment> = ArrayList()

    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_agent_product_list,container, false)
    }

    /**
     * Bottom-sheet setup needs the dialog's window and the inflated view, and both exist by this
     * callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBottomSheetBehavior()
        reqProductCategories(dialogType == TYPE_LIST_SALE_PRODUCT)

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // A cancel reports an empty Msg to the caller before dismissing, even though nothing
            // was chosen.
            mCallback?.callback(Msg())
            dismissAllowingStateLoss()
        }
    }

    interface Callback {
        fun callback(msg: Msg)
    }

    var mCallback: Callback? = null

    /**
     * 获取商品主类目
     */
    private fun reqProductCategories(ignoreNoGoods:Boolean) {
        // The repository call runs off the main thread. View changes happen only inside
        // uiThreadExt, back on the UI thread.
        doAsync {
            val response = ProductRepo.getProductCategories(ignoreNoGoods)
            uiThreadExt {
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create().fromJson(
                        it.data, SlectProductTypeListBean::class.java)
                    // Only a body code of 200 counts as success. Any other code is shown as a
                    // toast through ErrorCodeUtil.
                    if (bean.code == 200) {
                        if (bean.data.isNotEmpty()){
                            requireView().findViewById<LinearLayout>(R.id.ll_container).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.empty_ui).visibility = View.GONE
                            // Both lists are emptied together before refilling, which keeps them
                            // aligned if a request completes more than once.
                            categoryList.clear()
                            fragments.clear()
                            // A synthetic category with id -1 is prepended. For example, 3 server
                            // categories produce 4 tabs and 4 fragments.
                            categoryList.add(SelectProductTypeInfo(-1,"推荐"))
                            categoryList.addAll(bean.data)
                            initTabAndViewPager()
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.ll_container).visibility = View.GONE
                            requireView().findViewById<View>(R.id.empty_ui).visibility = View.VISIBLE

                            // Only TYPE_LIST_RECURIT changes the first tip. The second tip is the
                            // same text for both types.
                            if (dialogType == TYPE_LIST_RECURIT){
                                requireView().findViewById<TextView>(R.id.tv_tips_1).text = "哎呀~您还不是任何品牌的销售代表"
                                requireView().findViewById<TextView>(R.id.tv_tips_2).text = "店铺暂无商品，快去签约吧！"
                            }else{
                                requireView().findViewById<TextView>(R.id.tv_tips_1).text = "啊哦~您还没有签约任何产品"
                                requireView().findViewById<TextView>(R.id.tv_tips_2).text = "店铺暂无商品，快去签约吧！"
                            }

                            requireView().findViewById<StyledTextView>(R.id.stv_cancel).setOnClickListener {
                                dialog?.dismiss()
                            }

                            // The sign button opens BusinessOpportunityActivity and then closes
                            // this dialog.
                            requireView().findViewById<StyledTextView>(R.id.stv_sign).setOnClickListener {
                                startActivity(Intent(context,BusinessOpportunityActivity::class.java))
                                dialog?.dismiss()
                            }

                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                // A transport failure becomes an ErrorVo. Null data is replaced with an empty
                // string before the message is looked up.
                response.err() {
                    ErrorVo(it.responseCode, it.data ?: "").run {
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(this))
                    }
                }
            }
        }
    }

    private fun initTabAndViewPager(){
        // Each category adds one tab and one fragment. Only the first fragment, the "推荐" one, gets
        // a callback that triggers the user guide with the view it reports.
        categoryList.forEachIndexed { index, info ->
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(requireView().findViewById<TabLayout>(R.id.tab_layout).newTab())
            if (index == 0){
                fragments.add(AgentProductListFragment.getInstance(info.categoryId,dialogType, object:AgentProductListFragment.Callback{
                    override fun callback(view: View) {
                        showUserGuide(view)
                    }
                }))
            }else{
                fragments.add(AgentProductListFragment.getInstance(info.categoryId,dialogType))
            }
        }
        // setupWithViewPager repopulates the TabLayout's tabs from the adapter. That is why the
        // tab titles are set afterwards, by index, from categoryList.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = MyPagerAdapter(childFragmentManager,fragments)
        requireView().findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
        categoryList.forEachIndexed { index, info ->
            requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)!!.text = info.categoryName
        }

        // Styling is applied last, once all tabs exist. The indicator width is 25dp converted to
        // pixels.
        TabLayoutHelper.Builder(requireView().findViewById<TabLayout>(R.id.tab_layout))
            .setIndicatorDrawable(R.drawable.bg_tab_theme)
            .setNormalTextColor(R.color.color_gray_666666)
            .setSelectedTextColor(R.color.color_gray_333333)
            .setIndicatorWith(SizeUtil.dip2px(context!!, 25F))
            .setSelectedBold(true)
            .build()

    }

    /**
     * The guide is anchored to fl_container and cannot be dismissed by tapping anywhere. Its label
     * plus setShowCounts(1) limit it to a single showing.
     */
    private fun showUserGuide(lightView: View) {
        NewbieGuide.with(this)
            .setLabel("sale_product_guide_1")
            .anchor(requireView().findViewById<FrameLayout>(R.id.fl_container))
            .setShowCounts(1)
            .addGuidePage(GuidePage.newInstance()
                .addHighLight(lightView)
                .setEverywhereCancelable(false)
                .setLayoutRes(R.layout.layout_guide_sale_product_1, R.id.iv_guide_1))
            .show()
    }


    private fun initBottomSheetBehavior(){
        // design_bottom_sheet is the sheet container inside the BottomSheetDialog's window. Its
        // peek height is set to 600dp in pixels.
        val bottomSheetBehavior = BottomSheetBehavior.from(dialog!!.window!!.findViewById(R.id.design_bottom_sheet) as View)
        bottomSheetBehavior.peekHeight = SizeUtil.dip2px(context!!, 600F)
        (requireView().parent as View).setBackgroundColor(Color.TRANSPARENT)
        // Any drag that starts is immediately pushed back to collapsed, so the sheet stays at its
        // peek height.
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            // 拖动时强制回到折叠状态
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_DRAGGING){
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            // No slide handling is needed, since position is only controlled through state
            // changes.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

        })
    }

    /**
     * This replaces whatever callback getInstance set, and it is used the same way by the cancel
     * button.
     */
    fun setCallback(callback:Callback){
        this.mCallback = callback
    }

}
