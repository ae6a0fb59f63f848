/*
 * Shows a dialog of counter banners loaded in the background from ShopRepo. Tapping a list item
 * passes that item's image string to the Callback and closes the dialog. Tapping the banner frame
 * asks the Callback to pick a photo instead. The Callback lives only in a field set by
 * getInstance, so both click paths and the adapter read the same possibly null reference.
 */
package com.pribenor.weshopandroid.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.CounterBannerHolder
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.CounterBannerBean
import com.pribenor.weshoplib.repository.ShopRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.BaseDialogFragment
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class CounterBannerDialog : BaseDialogFragment() {

    companion object {
        /**
         * The callback is stored in a field rather than in arguments, so this factory is the only
         * place it gets set.
         */
        fun getInstance(callback: Callback): CounterBannerDialog {
            val dialog = CounterBannerDialog()
            dialog.callback = callback
            return dialog
        }
    }

    var callback: Callback? = null
    val adapter: BaseRvFooterAdapterImpl by lazy {
        // Item events arrive here: msgObj must be a Msg whose obj1 is a String, or the casts
        // throw. The event code is ignored, and a null callback still dismisses the dialog.
        object : BaseRvFooterAdapterImpl(object : UIEventInterface {
            override fun event(msgObj: Any?, code: Int) {
                val msg = msgObj as Msg
                callback?.callback(msg.obj1 as String)
                dismissAllowingStateLoss()
            }
        }
        ) {
            // Every view type gets a CounterBannerHolder, which is handed this adapter.
            override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return CounterBannerHolder.create(parent!!,this)
            }
        }
    }

    interface Callback {
        fun callback(bannerImg: String)
        fun selectPhoto()
    }


    // the support library's Fragment has no requireView()
    private fun requireView() = view!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title feature has to be requested before the content view is attached, which is why
        // it happens here before inflating.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))//透明背
        return inflater.inflate(R.layout.dialog_counter_banner, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_banner).setOnClickListener {
            callback?.selectPhoto()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        // This is the first access to the lazy adapter, so it is built here, after the view
        // exists.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The repository call runs off the main thread, and only the result handling moves back to
        // the UI thread.
        doAsync {
            val counterBanners = ShopRepo.getCounterBanners()
            uiThreadExt {
                counterBanners.success {
                    val gson= GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The same body is parsed twice: first as BaseVo just to read the code, then
                    // as CounterBannerBean when the code is 200.
                    val vo=gson.fromJson(it.data,BaseVo::class.java)
                    if(vo.code==200){
                        val bean=gson.fromJson(it.data, CounterBannerBean::class.java)
                        // Replaces the list contents with the returned records.
                        adapter.update(bean.data.list.records)
                    }else if(vo.code==4000){
                        // Code 4000 logs out both the IM and login modules, and no list update or
                        // toast happens.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    }
                    else{
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                counterBanners.err {
                    // A null error body becomes an empty string before the network error message
                    // is looked up.
                    val errorVo=ErrorVo(it.responseCode,it.data?:"")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }
}
