/*
 * Shows the agents who sell one product and lets the user sign with an agent, chat with an agent
 * or view the supplier's profile. The product comes in through the arguments and drives every
 * request. The list loads once in onActivityCreated, and row taps come back through a Msg whose
 * what field picks the action. Each network call follows the same steps: show loading, run the
 * repository call on a doAsync background thread, then on the UI thread dismiss loading, parse the
 * body with Gson and check its code before acting. Signing branches on the product's signType.
 */
package com.pribenor.weshopandroid.product.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.product.adapter.ProductAgentsListAdapter
import com.pribenor.weshopandroid.product.dialog.BigBossInfoDialog
import com.pribenor.weshopandroid.product.dialog.SignDescriptionDialog
import com.pribenor.weshopandroid.product.dialog.SignDialog
import com.pribenor.weshoplib.Const
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.BigBossBean
import com.pribenor.weshoplib.model.ProductAgentBean
import com.pribenor.weshoplib.model.ProductAgentInfo
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.SignContractsBean
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.PrefUtil
import com.tendcloud.tenddata.TCAgent
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.product_fragment_list_sign_agent.*
import org.jetbrains.anko.doAsync

class SignAgentListFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.product_fragment_list_sign_agent
    }

    /**
     * Assigned in onActivityCreated. Because it is lateinit, any use before then throws.
     */
    lateinit var adapter: ProductAgentsListAdapter
    /**
     * Read on first access from the arguments that getInstance stores. It throws if the fragment
     * was created without them or if the value is not a ProductDetailInfo.
     */
    val productDetail by lazy{
        arguments!!.getSerializable("productDetail")as ProductDetailInfo
    }
    companion object {
        /**
         * Stores the product under the same key that the lazy productDetail later reads.
         */
        fun getInstance(productDetailInfo: ProductDetailInfo): SignAgentListFragment {
            val bundle = Bundle()
            val fragment = SignAgentListFragment()
            bundle.putSerializable("productDetail", productDetailInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener {
            _mActivity.onBackPressed()
        }
        // The right toolbar option opens the same description dialog that can appear after
        // loading, but it does not change the preference counter.
        toolbar.setRightOptionListener {
            SignDescriptionDialog().show(fragmentManager, SignDescriptionDialog::class.java.name)
        }
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Row events arrive as a Msg with the row's ProductAgentInfo in obj1. A what of 1 starts
        // signing, 2 opens a chat with that agent and 3 loads the supplier info for that agent.
        // Any other value does nothing.
        adapter = ProductAgentsListAdapter(object : UIEventInterface {
            override fun event(o: Any?, jumpType: Int) {
                val msg = o as Msg
                val productAgentInfo = msg.obj1 as ProductAgentInfo
                if (msg.what == 1) {
                    showSignDialog(productAgentInfo.id, productAgentInfo.nickName)
                } else if (msg.what == 2) {
                    // Sends the agent's id as a string, plus nickname, avatar and uuid, to the
                    // module_im open_chat action through its bundle.
                    call(this@SignAgentListFragment, "module_im","open_chat"){
                                    bundle.putString("agentId", productAgentInfo.id.toString())
                                    bundle.putString("memberName", productAgentInfo.nickName)
                                    bundle.putBoolean("isShowMoreTag", true)
                                    bundle.putString("avatar", productAgentInfo.avatar)
                                    bundle.putString("uuid", productAgentInfo.uuid)
                    }
                } else if (msg.what == 3) {
                    getBigBossInfo(productAgentInfo.id, productDetail.supplierId)
                }
            }
        })
        recycler_view.adapter = adapter
        // The adapter is attached before this request because the success path calls update on it.
        reqProductAgentList()
    }

    private fun reqProductAgentList() {
        showLoading()
        doAsync {
            // A blocking call, so it runs on the doAsync background thread.
            val productAgentList = CommonRepo.getProductAgentList(productDetail.id.toString())
            // Results are handled on the UI thread, where loading is dismissed first on both
            // success and error.
            uiThreadExt {
                dismissLoading()
                productAgentList.success {
                    // NullStringToEmptyAdapterFactory is registered here, as in every parse in
                    // this class. A body code of 200 is the only case treated as success.
                    val data = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(this.data, ProductAgentBean::class.java)
                    if (data.code == 200) {
                        adapter.update(data.data)
                        // The description dialog is considered only after the list has arrived.
                        showSignDescriptionDialog()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                // On a transport failure, builds an ErrorVo from the response code and body, using
                // an empty string when the body is null.
                productAgentList.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    /**
     * Shows the description dialog at most three times, using a count that preferences keep as a
     * string. For example, a stored "2" parses to 2, which is below 3, so "3" is saved and the
     * dialog shows. The next time, 3 is not below 3, so nothing shows. The stored value must parse
     * as an integer.
     */
    internal fun showSignDescriptionDialog() {
        val showCount = PrefUtil.getSignDesShowCount(context!!)
        if (Integer.parseInt(showCount) < 3) {
            val count = Integer.parseInt(showCount) + 1
            PrefUtil.saveSignDesShowCount(context!!, count.toString())
            SignDescriptionDialog().show(fragmentManager, SignDescriptionDialog::class.java.name)
        }
    }

    /**
     * Asks the user to confirm signing with the chosen agent, then routes by the product's
     * signType. A signType that matches none of the three tags starts nothing, but the dialog is
     * still dismissed.
     */
    private fun showSignDialog(superiorAgentId: Int,superiorAgentNickname:String) {
        val signDialog = SignDialog.getInstance(productDetail.supplierName,superiorAgentNickname)
        signDialog.show(childFragmentManager, SignAgentListFragment::class.java.name)
        signDialog.setDialogCallBack(object : SignDialog.DialogCallback {
            override fun callback() {
                if (productDetail.signType == Const.SignTag.AGREEMENT_SIGN) {
                    start(SignAgreementFragment.newInstance(superiorAgentId, productDetail.id, productDetail.supplierId,
                            productDetail.agreementLink,productDetail.name,superiorAgentNickname))
                } else if (productDetail.signType == Const.SignTag.CONTRACT_SIGN) {
                    signContract(superiorAgentId)
                } else if (productDetail.signType == Const.SignTag.NO_SIGN) {
                    reqSignNoAgreement(superiorAgentId,
                            productDetail.supplierId,productDetail.name,productDetail.id,superiorAgentNickname)
                }
                // dismissAllowingStateLoss does not throw if this runs after the fragment state
                // has been saved.
                signDialog.dismissAllowingStateLoss()
            }
        })
    }

    /**
     * Asks the server for a contract against the agent and the product's supplier, then opens the
     * contract screen with the first signer URL and the file detail URI.
     */
    private fun signContract(superiorAgentId: Int) {

        showLoading()
        doAsync {
            val response = CommonRepo.signSuperior(superiorAgentId.toString(),
                    productDetail.supplierId.toString())
            uiThreadExt {
                dismissLoading()
                response.success {
                    val signContractsBean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(data, SignContractsBean::class.java)
                    if (signContractsBean.code == 200) {
                        // If the signer list is empty, a successful response leaves the user on
                        // this screen with no message.
                        if (signContractsBean.data.signnerUri.isNotEmpty()){
                            start(SignContractFragment.getInstance(signContractsBean.data.signnerUri[0].url,signContractsBean.data.fileDetailUri,productDetail.id,productDetail.productType))
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(signContractsBean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    private fun signProduct(superiorAgentId: Int, productId: Int) {

    }

    /**
     * Signs directly, without an agreement screen. On success it opens the success screen with the
     * agent and product names and records the SIGN_SUCCESS analytics event.
     */
    private fun reqSignNoAgreement(agentId: Int, curSupplierId: Int,productName:String, curProductId: Int,agentName:String) {
        showLoading()
        doAsync {
            val response = CommonRepo.signAgreement(agentId.toString(), curSupplierId.toString())
            uiThreadExt {
                dismissLoading()
                response.success {
                    val baseVo = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(data, BaseVo::class.java)
                    // The success screen is started before the event is sent, and both happen only
                    // when the code is 200.
                    if (baseVo.code == 200) {
                        start(SignSuccessFragment.getInstance(agentName,
                                productName, curProductId))
                        TCAgent.onEvent(context, Const.TDEvent.SIGN_SUCCESS)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    /**
     * Loads the supplier profile for the given agent and supplier and shows it in
     * BigBossInfoDialog.
     */
    private fun getBigBossInfo(agentId: Int, supplierId: Int) {
        showLoading()
        doAsync {
            val responseResult = CommonRepo.getBigBossInfo(agentId, supplierId)
            uiThreadExt {
                dismissLoading()
                responseResult.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()

                    // The body is parsed once as BaseVo just to read code, then parsed again as
                    // BigBossBean only when the code is 200. This way the profile fields are read
                    // only from a successful body.
                    val baseVo = gson.fromJson(data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val bigBossBean = gson.fromJson(data, BigBossBean::class.java)
                        BigBossInfoDialog.getInstance(bigBossBean.data.enterpriseInfo, bigBossBean.data.salesmanNo, bigBossBean.data.supplierIntro, bigBossBean.data.title)
                                .show(childFragmentManager, BigBossInfoDialog::class.java.name)
                    } else if (baseVo.code == 4000) { //没有登录
                        // Both logout actions are called with Tool.context rather than this
                        // fragment, and they run in this order.
                        call(Tool.context, "module_im", "logout") //退出即时通讯
                        call(Tool.context, "module_login","logout")//退出登录
                    }else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                // Network errors here give only a toast. The logout branch above runs only when
                // the server returns code 4000 in an otherwise successful response.
                responseResult.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }
}
