/*
 * Shows the agent products of one category in a three-column grid and lets the user tick up to
 * four of them into a shared SelectProductsState. getInstance packs categoryId and the state into
 * the arguments and sets callback. onActivityCreated casts the state back, prepares the list and
 * calls reqAgentProductList, which loads on a background thread and pre-checks products already
 * selected. Adapter taps reach handleEvent, which adds or removes the product in selectedList and
 * reports it through callback.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.selectProducts

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.SelectProductListAdapter
import com.pribenor.weshopandroid.state.SelectProductsState
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg

import kotlinx.android.synthetic.main.fragment_select_list.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SelectListFragment : BaseSupportFragment() {

    /**
     * Read lazily from the arguments set by getInstance; missing arguments make the !! throw.
     */
    val categoryId by lazy {
        arguments!!.getInt("categoryId")
    }

    val state by lazy {
        arguments!!.getSerializable("state")
    }

    /**
     * handleEvent and reqAgentProductList read this with !!, so onActivityCreated must set it
     * before either runs.
     */
    var selectState : SelectProductsState? = null

    /**回调接口*/
    var callback : SelectProductCallback? = null

    /**
     * Each adapter event is cast to Msg and forwarded with its position to handleEvent.
     */
    val adapter : SelectProductListAdapter by lazy {
        SelectProductListAdapter(UIEventInterface { any, index ->
            handleEvent( any as Msg,index)
        })
    }

    val productList = arrayListOf<MyAgentDataInfo>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_list
    }

    companion object {
        fun getInstance(categoryId : Int,state : SelectProductsState ,callback : SelectProductCallback) : SelectListFragment {
            val fragment = SelectListFragment()
            val bundle = Bundle()
            bundle.putInt("categoryId",categoryId)
            bundle.putSerializable("state",state)
            fragment.arguments = bundle
            // The callback is kept in a field, not in the arguments bundle.
            fragment.callback = callback
            return fragment

        }
    }

    /**
     * 初始化列表
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (state != null) {
            selectState = state as SelectProductsState
        }
        recycler_view.layoutManager = GridLayoutManager(context!!,3)
        recycler_view.adapter = adapter
        recycler_view.isNestedScrollingEnabled = false
        //请求代理商品列表
        reqAgentProductList()
    }

    /**
     * 请求代理商品列表
     */
    private fun reqAgentProductList() {
        // The request runs off the main thread; the parsing, list updates and toasts happen inside
        // uiThread.
        doAsync {
            val myAgentProduct = ProductRepo.getMyAgentProduct(categoryId,true)
            uiThread {
                myAgentProduct.apply {
                    success {
                        val agentBean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson<MyAgentProductBean>(data, MyAgentProductBean::class.java)
                        // A code other than 200 is shown as an error toast; err covers a failed
                        // request and passes data, or "" when it is null.
                        if (agentBean.code == 200) {
                            productList.clear()
                            productList.addAll(agentBean.data.agentProducts)
                            // Every product whose proId equals a selected proId converted to Int
                            // is marked checked; for example, selected 42L checks product 42.
                            selectState!!.selectedList.forEach {
                                val proId = it.proId
                                productList.forEach { pro->
                                    if (proId.toInt() == pro.proId) {
                                        pro.isChecked = true
                                    }
                                }
                            }
                            adapter.update(productList)
                        }else {
                            toast(ErrorCodeUtil.getErrorMessage(agentBean))
                        }
                    }
                    err {
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                    }
                }
            }
        }
    }

    /**
     * Scratch list, cleared and refilled on every handleEvent call.
     */
    val proIdList =arrayListOf<Long>()

    /**
     * 处理产品列表中的点击中的回调
     */
    internal fun handleEvent(msg: Msg, index: Int) {
        val myAgent =  msg.obj1 as MyAgentDataInfo
        val mySelectedCounterInfo = SelectProductsState.MySelectedCounterInfo(myAgent.proId.toLong(),myAgent.proName,myAgent.titleTag,myAgent.titlePrice,myAgent.smallImgUrl)
        //这里把之前所有的产品id转成list ，然后用contains判断是不是引用了同一个
        proIdList.clear()
        selectState!!.selectedList.forEach {
            proIdList.add(it.proId)
        }

        //如果这个产品id在商品列表中，而且这个商品是选中的，那么从商品列表中清除
        if (myAgent.isChecked && proIdList.contains(mySelectedCounterInfo.proId)) {
            myAgent.isChecked = false
            val iterator = selectState!!.selectedList.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().proId == mySelectedCounterInfo.proId) {
                    iterator.remove()
                }
            }
            adapter.notifyItemChanged(index)
        /**已经有4个以上*/
        }else if (selectState!!.selectedList.size >= 4){
            toast("最多只能选择4个产品作为专柜")
            return
            //如果当前列表中的数目小于四个,那么如果这个产品不是重复的就添加到列表中
        } else if (!selectState!!.selectedList.contains(mySelectedCounterInfo)&&(selectState!!.selectedList.size < 4)) {
                selectState!!.selectedList.add(mySelectedCounterInfo)
                myAgent.isChecked = true
                adapter.notifyItemChanged(index)
        }
        // Reached after a removal, an addition, or a tap matching no branch; the product is passed
        // with its current isChecked.
        callback?.callback(myAgent)

    }


    /**
     * Lets the host react to each accepted tap.
     */
    interface SelectProductCallback{
        fun callback(data : MyAgentDataInfo)
    }

}
