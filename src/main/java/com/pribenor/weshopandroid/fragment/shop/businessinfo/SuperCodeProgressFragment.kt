/*
 * Shows a product's image, name and record count passed as arguments, then loads a list of
 * progress entries in the background into a footer-style recycler adapter. getInstance stores the
 * three values in a Bundle, and onActivityCreated reads them back, wires the toolbar, the list and
 * a row listener that opens a browser, then starts the request. reqSuperCodeProgress fetches off
 * the main thread and returns to the UI thread. There it first reads the status code, then fills
 * the list on 200, logs out on 4000 or shows an error toast.
 */
package com.pribenor.weshopandroid.fragment.shop.businessinfo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.SuperCodeProgressHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.SuperCodeProgressBean
import com.pribenor.weshoplib.model.SuperCodeProgressData
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_super_code_progress.*
import org.jetbrains.anko.doAsync

class SuperCodeProgressFragment : BaseSupportFragment() {


    companion object {
        /**
         * The Bundle keys must match the ones read in onActivityCreated; arguments are kept when
         * the fragment is recreated.
         */
        fun getInstance(smallImg: String, name: String, recordNum: Int): SuperCodeProgressFragment {
            val fragment = SuperCodeProgressFragment()
            val bundle = Bundle()
            bundle.putString("productImg", smallImg)
            bundle.putString("productName", name)
            bundle.putInt("recordNum", recordNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Every !! here throws if the fragment is detached or was created without getInstance.
        toolbar.setBackListener(View.OnClickListener { activity!!.onBackPressed() })
        tv_product_name.text = arguments!!.getString("productName")
        GlideUtil.loadImage(context!!, arguments!!.getString("productImg"), iv_product_img)
        val recordNum = arguments!!.getInt("recordNum")
        // For example, recordNum 12 shows "12"; appending "" changes nothing after toString.
        tv_record_num.text = recordNum.toString() + ""
        recycler_view.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)

        val eventListener = object : UIEventInterface {
            override fun event(o: Any?, i: Int) {
                // The cast assumes o is a Msg whose obj1 is a SuperCodeProgressData; any other
                // payload throws ClassCastException, and the int argument is ignored.
                var data: SuperCodeProgressData = (o as Msg).obj1 as SuperCodeProgressData
                // Without an update URL, fall back to the default site
                if (data.updateUrl.isNullOrEmpty()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.storefront.example"))
                    startActivity(intent)
                } else {
                    // If no installed app handles the VIEW intent, startActivity throws
                    // ActivityNotFoundException.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.updateUrl))
                    startActivity(intent)
                }
            }

        }

        // Rows are built by SuperCodeProgressHolder, which receives this adapter; the cast in
        // reqSuperCodeProgress depends on the adapter being a BaseRvFooterAdapter.
        recycler_view.adapter = object : BaseRvFooterAdapter(eventListener, null) {
            override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return SuperCodeProgressHolder.create(parent!!, this)
            }
        }
        // Must run after the adapter is set, because the success path casts and updates
        // recycler_view.adapter.
        reqSuperCodeProgress()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_super_code_progress
    }

    private fun reqSuperCodeProgress() {

        // dismissLoading runs before the success and err branches, so the loading indicator closes
        // on both paths.
        showLoading()
        doAsync {

            var superCodeProgress = ProductRepo.getSuperCodeProgress()
            uiThreadExt {
                dismissLoading()
                superCodeProgress.success {


                    var gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The first pass reads only the status code, and the body is parsed again as
                    // SuperCodeProgressBean only when that code is 200.
                    var base = gson.fromJson(it.data, BaseVo::class.java)
                    if (base.code == 200) {
                        var bean =gson.fromJson(it.data, SuperCodeProgressBean::class.java)
                        (recycler_view.adapter as BaseRvFooterAdapter).update(bean.data)
                    } else if (base.code == 4000) {
                        // Log out of both the IM and login modules
                        call<Unit>(Tool.context, "module_im", "logout")
                        // On this path there is no toast or list update, so the list keeps
                        // whatever it showed before.
                        call<Unit>(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(base))
                    }
                }


                superCodeProgress.err {
                    // A null response body becomes an empty string, so ErrorVo always receives a
                    // non-null value.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }

    }
}
