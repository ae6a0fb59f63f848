/*
 * Shows one salesman's details as a list: a header row followed by that salesman's products, plus
 * a toolbar button that opens a chat with them. The salesman comes from the arguments set by
 * getInstance. onActivityCreated wires the toolbar and list, then calls reqMemberDetail. That
 * method fetches the detail off the main thread and parses the payload with Gson. Back on the UI
 * thread it rebuilds dataList and passes it to the adapter.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.salesman.SalesmanDetailAdapter
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.model.SaleManDetailBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil

import kotlinx.android.synthetic.main.fragment_members_details.*

import org.jetbrains.anko.doAsync

class SalesmanDetailFragment : BaseSupportFragment() {
    /**
     * Holds mixed row types: index 0 is a MySaleManInfo header and every later entry is a product
     * from the response.
     */
    val dataList = ArrayList<Any>()
    private val salesmanInfo: MySaleManInfo by lazy {
        arguments!!.getSerializable("salesmanInfo") as MySaleManInfo
    }

    companion object {
        fun getInstance(mySaleManInfo: MySaleManInfo): SalesmanDetailFragment {
            val fragment = SalesmanDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("salesmanInfo", mySaleManInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Item events from the adapter are ignored; the callback does nothing.
     */
    val adapter = SalesmanDetailAdapter(UIEventInterface { _, _ -> })

    override fun getLayoutId(): Int {
        return R.layout.fragment_members_details
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener {
            activity!!.onBackPressed()
        }
        toolbar.setRightText("聊天")
        toolbar.setRightOptionListener {
            val intent = Intent(context!!, ChatActivity::class.java)
            val bundle = Bundle()
            // The chat screen receives the numeric agentId converted to a String, together with
            // name, avatar and uuid, and isShowMoreTag set to false.
            bundle.putString("agentId", salesmanInfo.agentId.toString())// agentId
            bundle.putString("memberName", salesmanInfo.agentNickname)//名字
            bundle.putBoolean("isShowMoreTag", false)
            bundle.putString("avatar", salesmanInfo.agentAvatar)//头像
            bundle.putString("uuid", salesmanInfo.uuid)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        recycler_view.layoutManager = LinearLayoutManager(context!!)
        recycler_view.adapter = adapter
        reqMemberDetail()
    }

    /**
     * 请求接口
     */
    private fun reqMemberDetail() {
        // The dialog is dismissed inside uiThreadExt before either the success or the err branch
        // runs, so it closes on both outcomes.
        showLoading()
        doAsync {
            val mySalemanDetail = CommonRepo.getMySalemanDetail(salesmanInfo.agentId)
            uiThreadExt {
                dismissLoading()
                mySalemanDetail.success {
                    // A transport-level success still carries its own code in the body, so the raw
                    // payload is parsed here and checked below.
                    val detailList = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(data, SaleManDetailBean::class.java)
                    if (detailList.code == 200) {
                        // Cleared first so that running the request again replaces the rows
                        // instead of appending a second header and product set.
                        dataList.clear()
                        var city = ""
                        // Builds the location text. Province "A" with city "B" gives "AB". When
                        // city equals province, for example "A" and "A", city is blanked and the
                        // result is "A". If either value is null, the text stays "".
                        if (detailList.data.province != null && detailList.data.city != null) {
                            if (detailList.data.city == detailList.data.province) {//数据矫正
                                detailList.data.city = ""
                            }
                            city = detailList.data.province + detailList.data.city
                        }
                        // Header row built from the detail response. Fields the response lacks are
                        // filled with 0, 0f or "". The avatar must be present or the assertion
                        // throws.
                        val mySaleManInfo = MySaleManInfo(
                                0,
                                detailList.data.nickname, detailList.data.avatar!!, 0, 0f, 0,
                                city, "", detailList.data.phone, detailList.data.realName)
                        dataList.add(mySaleManInfo)
                        // The header is added before the products so it lands at index 0.
                        dataList.addAll(detailList.data.products)
                        adapter.update(dataList)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(detailList))
                    }
                }
                mySalemanDetail.err {
                    // A network-level failure; a null data is replaced with "" before the ErrorVo
                    // is built for the message lookup.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

}
