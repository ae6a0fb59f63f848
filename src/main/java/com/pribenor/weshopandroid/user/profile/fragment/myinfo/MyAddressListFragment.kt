/*
 * Lists the user's receiving addresses and, depending on a launch flag, either returns a chosen
 * address to the host activity or makes a tapped address the server-side default. Each time the
 * fragment becomes visible, reqAddressList reloads dataList from the repository and hands it to
 * the adapter. The adapter's item events route to editing, returning the address, or updating the
 * default. A successful default update reloads the list. Back handling reads dataList to decide
 * whether to finish, warn, or return the current default.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.adapter.ReceivingAddressAdapter
import com.pribenor.weshopandroid.user.profile.holder.AddAddressHolder
import com.pribenor.weshopandroid.user.profile.holder.ReceivingAddressHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AddressListBean
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import org.jetbrains.anko.doAsync

/**
 * 收货地址
 */
class MyAddressListFragment : BaseSupportFragment() {

    companion object {

        /**
         * Extra key for the ReceivingAddress put into the result intent, both on a tap and on
         * back.
         */
        const val DEFAULT_ADDRESS = "address"

        fun newInstance(isSelectAddress: Boolean): MyAddressListFragment {
            val fragment = MyAddressListFragment()
            val bundle = Bundle()
            // The key must match the one read back in isSelectedAddress.
            bundle.putBoolean("isSelectAddress", isSelectAddress)
            fragment.arguments = bundle
            return fragment
        }

    }

    val isSelectedAddress by lazy {
        // Read on first use, so the fragment needs arguments set, as newInstance does, or this
        // throws.
        arguments!!.getBoolean("isSelectAddress")
    }

    override fun getLayoutId() = R.layout.user_profile_fragment_my_address_list

    val adapter by lazy {
        // Each event arrives as a Msg whose what picks the action and whose obj1 carries the
        // tapped ReceivingAddress.
        ReceivingAddressAdapter(UIEventInterface { o, _ ->
            val msg = o as Msg
            when (msg.what) {
                AddAddressHolder.ITEM_EVENT_TYPE_ADD_ADDRESS -> start(EditAddressFragment.getInstance())
                ReceivingAddressHolder.ITEM_EVENT_TYPE_SELECT_ADDRESS -> {
                    // In selection mode a tap returns the address and closes the activity instead
                    // of changing the default.
                    if (isSelectedAddress) {
                        //如果是选择，直接返回，我的地址页面不处理
                        val address = (msg.obj1 as ReceivingAddress)


                        setAddressDefault(address)

                    } else {
                        //不是从选择页面进入该页面，需要更新默认地址
                        val address = (msg.obj1 as ReceivingAddress)
                        // Only a non-default address triggers a server update; tapping the current
                        // default does nothing.
                        if (address.isDefault == 0) updateDefaultAddress(address) else Unit
                    }
                }

                ReceivingAddressHolder.ITEM_EVENT_TYPE_EDIT_ADDRESS -> {
                    start(EditAddressFragment.getInstance(msg.obj1 as ReceivingAddress))

                }
            }
        })
    }

    val dataList = ArrayList<Any>()
    /**
     * 将该地址设为默认地址
     */
    private fun updateDefaultAddress(data: ReceivingAddress) {
        doAsync {
            // Resends every existing field of the address unchanged, with 1 as the final argument.
            val response = AddressRepo.instance.updateAddress(
                    data.address, data.addressee, data.phone, data.addressId, data.provName, data.provId.toString(), data.cityName, data.cityId.toString(), data.districtName, data.districtId.toString(), 1
            )


            // Results are handled on the UI thread because they toast and refresh the adapter.
            uiThreadExt {
                response.success {
                    val baseVo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                            .fromJson<BaseVo>(it.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        LogUtil.e("", "保存默认地址成功")


                        // Reloading makes each row's isDefault match the server after the change.
                        reqAddressList()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))

                    }
                }
                response.err {

                    // A missing error body becomes an empty string before the message lookup.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title depends on the mode fixed at creation.
        if (isSelectedAddress) view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("选择地址") else view!!.findViewById<CustomToolBar>(R.id.toolbar).setTitleText("我的地址")
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            onBackPressedSupport()
        })

        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads on every return to visibility, so edits made in EditAddressFragment show up
        // here.
        reqAddressList()

    }

    private fun reqAddressList() {
        // Cleared before the request, so dataList stays empty while loading and after any failure.
        dataList.clear()

        showLoading()
        doAsync {
            val addressList = AddressRepo.instance.getAddressList()
            uiThreadExt {
                dismissLoading()
                addressList.success {

                    val baseVo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>()).create()
                            .fromJson<AddressListBean>(it.data, AddressListBean::class.java)

                    if (baseVo.code == 200) {

                        dataList.addAll(baseVo.data)
                        // A trailing 1 follows the addresses, so a successful load with no
                        // addresses leaves size 1.
                        dataList.add(1)
                        adapter.update(dataList)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))

                    }

                }
                addressList.err {
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }

    }

    private fun setAddressDefault(data: ReceivingAddress) {
        val intent = Intent()
        intent.putExtra(DEFAULT_ADDRESS, data)

        // Finishes with RESULT_OK so the caller reads the address under DEFAULT_ADDRESS.
        activity!!.setResult(Activity.RESULT_OK, intent)
        activity!!.finish()
    }

    override fun onBackPressedSupport(): Boolean {
        if (isSelectedAddress) {
            // Empty means nothing has loaded, so the activity closes without setting a result.
            if (dataList.isEmpty()) {
                activity!!.finish()
            } else if (dataList.size == 1) {
                // Size 1 holds only the trailing marker, meaning there are no addresses to choose
                // from.
                toast("请选择一个地址")
            } else {
                // Returns the address with isDefault == 1; if none is default, the page stays
                // open.
                dataList.forEach {
                    if (it is ReceivingAddress && it.isDefault == 1) {
                        val intent = Intent()
                        intent.putExtra(DEFAULT_ADDRESS, it)
                        activity!!.setResult(Activity.RESULT_OK, intent)
                        activity!!.finish()
                    }
                }
            }
        } else pop()
        // Always reports the back press as handled, whichever branch ran.
        return true
    }


}
