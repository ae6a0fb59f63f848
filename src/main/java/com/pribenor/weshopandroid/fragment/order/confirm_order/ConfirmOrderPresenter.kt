/*
 * Drives an order confirmation screen: it loads the user's points and default delivery address,
 * saves or updates addresses, checks whether an address can receive the chosen products, and
 * submits payment by WeChat Pay, Alipay or points alone. Each network method runs its repository
 * call on a background thread with doAsync, then handles the reply on the UI thread with
 * uiThreadExt. Replies are parsed from raw JSON by a Gson built with
 * NullStringToEmptyAdapterFactory, and results go to the view through mView. init must run first,
 * because it creates the city picker and starts reqMyPropertyDetail, which on success chains into
 * reqDefaultAddress. The region fields are written by the picker callback or updateAddressInfo,
 * and cartIds is read after a successful order to clear the bought items from the cart.
 */
package com.pribenor.weshopandroid.fragment.order.confirm_order

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.order.fragment.confirm_order.ConfirmOrdersFragment
import com.pribenor.weshopandroid.wxapi.WxPayUtil
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.AliPayBean
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.CheckAddressBean
import com.pribenor.weshoplib.model.DefaultAddressInfo
import com.pribenor.weshoplib.model.MyAssetDetailBean
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.model.WxOrderPayBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.cityutil.CitysListener
import com.pribenor.weshoplib.util.cityutil.ProvinceAndCityBean
import com.pribenor.weshoplib.util.cityutil.ShowCityUtils
import com.quarafen.android.modularization.call
import kotlin.properties.Delegates
import org.jetbrains.anko.doAsync

/**
 * Every view call goes through mView?. so it is skipped when mView is null, for example when a
 * reply arrives after the view is gone.
 */
class ConfirmOrderPresenter : BaseMvpPresenterImpl<ConfirmOrderContract.View>()
        , ConfirmOrderContract.Presenter {

    /**
     * Assigned only in init; reading it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context


    override fun init(context: Context) {
        this.mContext = context
        // showCityUtil and destoryData depend on this assignment, so neither may run before init.
        showCityUtils = ShowCityUtils(mContext)
        reqMyPropertyDetail()
    }

    override fun destoryData() {
        // Releases the picker created in init; calling it before init throws from the notNull
        // delegate.
        showCityUtils.remove()
    }

    /**
     * Delegates.notNull makes any read before init throw IllegalStateException instead of
     * returning null.
     */
    private var showCityUtils by Delegates.notNull<ShowCityUtils>()

    /**
     * 省名称
     */
    var provinceName = ""

    /**
     * 省id
     */
    var provinceId = ""

    /**
     * 城市名称
     */
    var cityName = ""

    /**
     * 城市id
     */
    var cityId = ""

    /**
     * 区县名称
     */
    var distirctName = ""

    /**
     * 区县id
     */
    var districtId = ""

    var payType = 0

    /**
     * Holds the order number from the last successful WeChat or Alipay order; stays empty until
     * one succeeds, and the points-only payment never sets it.
     */
    var generatedOrderNo = ""

    var tempPayType = 0

    /**
     * Set to true only after a successful WeChat order reply; nothing in this class sets it back
     * to false.
     */
    var isWxPay = false


    override fun showCityUtil() {
        showCityUtils.showCitys(object : CitysListener {

            // The picker reports codes, which are stored in the id fields, so provinceId holds
            // cBean.provinceCode.
            override fun getPlaceData(cBean: ProvinceAndCityBean) {
                this@ConfirmOrderPresenter.provinceName = cBean.provinceName
                this@ConfirmOrderPresenter.provinceId = cBean.provinceCode
                this@ConfirmOrderPresenter.cityName = cBean.cityName
                this@ConfirmOrderPresenter.cityId = cBean.cityCode
                this@ConfirmOrderPresenter.distirctName = cBean.countyName
                this@ConfirmOrderPresenter.districtId = cBean.countyCode

                // All six fields are written before this call, so the view reads a complete region
                // when it refreshes.
                mView?.updateAddress()

            }

        })
    }

    /**
     * Numeric ids become strings, e.g. provId 42 becomes "42". The fields must be set first,
     * because the following updateDefaultAddress call reads them and sends the address with
     * isDefault 1.
     */
    override fun updateAddressInfo(receivingAddress: ReceivingAddress) {
        this.provinceName = receivingAddress.provName
        this.provinceId = receivingAddress.provId.toString()
        this.cityName = receivingAddress.cityName
        this.cityId = receivingAddress.cityId.toString()
        this.distirctName = receivingAddress.districtName
        this.districtId = receivingAddress.districtId.toString()

        // 更新默认地址
        updateDefaultAddress(receivingAddress.address, receivingAddress.addressee, receivingAddress.phone, receivingAddress.addressId, provinceName,
                provinceId, cityName, cityId, distirctName, districtId, 1)
    }

    /**
     * 获取我的资产详情
     */
    override fun reqMyPropertyDetail() {
        // The repository call blocks on the background thread; uiThreadExt moves handling back to
        // the UI thread so the view and toasts can be touched.
        doAsync {
            val response = PropertyRepo.getMyPropertyDetail()
            uiThreadExt {
                response.success {
                    // The body is parsed twice: first as BaseVo to read code, then as
                    // MyAssetDetailBean only on 200, so bean.data is read only from a successful
                    // reply.
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val errorBean = gson.fromJson(it.data, BaseVo::class.java)
                    if (errorBean.code == 200) {
                        val bean = gson.fromJson(it.data, MyAssetDetailBean::class.java)

                        // The address request starts only after the points are shown, so if this
                        // call fails the default address is never loaded.
                        mView?.showMyIntegral(bean.data.integral)

                        // 随后查询默认收货地址
                        reqDefaultAddress()
                    } else if (errorBean.code == 4000) {
                        /**
                         * 退出登录
                         */
                        call(Tool.context, "module_im", "logout")
                        // A code of 4000 calls the logout action of module_im and then of
                        // module_login, by module name, and shows nothing to the user.
                        call(Tool.context, "module_login", "logout")
                    } else {
                        // Any other code shows the message ErrorCodeUtil maps from the parsed
                        // reply.
                        toast(ErrorCodeUtil.getErrorMessage(errorBean))
                    }
                }
                // err covers failed requests; a null body is replaced by "" so ErrorVo always gets
                // a string.
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * 请求默认收货地址信息
     */
    override fun reqDefaultAddress() {
        // The dialog is dismissed on the UI thread before success or err runs, so both paths close
        // it.
        mView?.showLoadingDialog()
        doAsync {
            val response = AddressRepo.getInstance().getDefaultAddress()
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, DefaultAddressInfo::class.java)
                    if (bean.code == 200) {
                        // Only when addressee, address and phone are all null or empty is there no
                        // default address; if any one has text, the address is shown.
                        // return@success leaves only this lambda.
                        if (bean.data.addressee.isNullOrEmpty() && bean.data.address.isNullOrEmpty() && bean.data.phone.isNullOrEmpty()) {
                            mView?.showEditAddressUI()
                            return@success
                        }

                        mView?.showDefaultAddressUI(bean.data)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                        // A non-200 code shows the error and also opens the edit form, the same
                        // screen as for a missing address.
                        mView?.showEditAddressUI()
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    // A failed request only shows a toast and leaves the address area as it was.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * 修改收货地址
     */
    override fun updateDefaultAddress(address: String, addressee: String, phone: String, addressId: Int, provName: String, provId: String, cityName: String, cityId: String, districtName: String, districtId: String, isDefault: Int) {
        // Runs with no loading dialog and tells the view nothing on success; a 200 reply is only
        // logged.
        doAsync {
            val response = AddressRepo.getInstance().updateAddress(address, addressee, phone, addressId, provName, provId, cityName, cityId, districtName, districtId, isDefault)
            uiThreadExt {
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, BaseVo::class.java)
                    if (bean.code == 200) {
                        LogUtil.e("", "保存默认地址成功")

                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }

                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * Set to true when a WeChat or Alipay order is created; the points-only path leaves it
     * unchanged.
     */
    var isOrderGenerated = false
    /**
     * Read as a comma-separated id list that must end with a comma, because deleteShoppingCart
     * sends a request only when the last character is a comma.
     */
    val cartIds = StringBuffer()

    /**
     * 微信支付
     */
    override fun reqWxPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>) {
        // The request body is built before the background work starts; the dialog this method
        // dismisses is not shown by it.
        val json = getPayJson("wechatpay", receiveId, integral, orderList)
        doAsync {
            val response = OrderRepo.getInstance().reqOrderPay(json)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, WxOrderPayBean::class.java)
                    if (bean.code == 200) {
                        // Flags, cart removal and the order number are all set before WeChat Pay
                        // is launched, so they hold even if the user cancels payment.
                        isOrderGenerated = true
                        isWxPay = true
                        // 删除购物车中对应的商品
                        deleteShoppingCart(cartIds.toString())
                        generatedOrderNo = bean.data.orderBiz.orderNo
                        // WxPayUtil gets the server's payment data, the amount and the order
                        // number for a goods purchase.
                        WxPayUtil(Tool.context).wxPay(bean.data.orderPay, bean.data.orderBiz.actualAmount, bean.data.orderBiz.orderNo
                                , WxPayUtil.PRODUCT_TYPE_GOODS)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * 支付宝方式支付
     */
    override fun reqAliPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>) {
        // Same flow as reqWxPay with "alipay", except isWxPay is not touched and payment is handed
        // to the view.
        val json = getPayJson("alipay", receiveId, integral, orderList)
        doAsync {
            val response = OrderRepo.getInstance().reqOrderPay(json)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, AliPayBean::class.java)
                    if (bean.code == 200) {
                        isOrderGenerated = true
                        // 删除购物车中对应的商品
                        deleteShoppingCart(cartIds.toString())
                        generatedOrderNo = bean.data.orderBiz.orderNo
                        // The view receives the orderPay value from the reply through aliPay.
                        mView?.aliPay(bean.data.orderPay)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * 积分全额支付
     */
    override fun reqAllIntegralPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>) {
        // Sends the same body shape and paymentMethod value as reqAliPay; only the handling of the
        // reply differs.
        val json = getPayJson("alipay", receiveId, integral, orderList)
        doAsync {
            val response = OrderRepo.getInstance().reqOrderPay(json)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().fromJson(it.data, BaseVo::class.java)
                    if (bean.code == 200) {
                        // Success is reported to the view before the cart request starts, and no
                        // order number is stored.
                        mView?.allIntegralPaySuccess()
                        // 删除购物车中对应的内容
                        deleteShoppingCart(cartIds.toString())
                    } else {
                        // Unlike the other payment paths, the server's own message is shown rather
                        // than one from ErrorCodeUtil.
                        toast(bean.message)
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * Builds the order body, e.g.
     * {"paymentMethod":"alipay","receiveId":7,"integral":100,"products":[{"productId":…,"quantity":…}]};
     * an empty list yields "products":[].
     */
    private fun getPayJson(payType: String, receiveId: Int, integral: Int, orderInfo: ArrayList<ConfirmOrdersFragment.OrderInfo>): String {
        val jsonObject = JsonObject()

        jsonObject.addProperty("paymentMethod", payType)
        jsonObject.addProperty("receiveId", receiveId)
        jsonObject.addProperty("integral", integral)

        val productArrays = JsonArray()
        orderInfo.forEach {
            val productObject = JsonObject()

            productObject.addProperty("productId", it.productId)
            productObject.addProperty("supplierId", it.supplierId)
            // productNum is sent under the key quantity.
            productObject.addProperty("quantity", it.productNum)
            productObject.addProperty("salePrice", it.salePrice)
            productObject.addProperty("attrId", it.attrId)
            productObject.addProperty("npId", it.npId)

            productArrays.add(productObject)
        }
        // Products keep the order of the list passed in.
        jsonObject.add("products", productArrays)

        return jsonObject.toString()
    }

    /**
     * 保存收货地址
     */
    override fun saveAddress(address: String, addressee: String, phone: String, provName: String, provId: String, cityName: String, cityId: String, districtName: String, districtId: String, isDefault: Int) {
        // Same dialog handling as reqDefaultAddress: shown here, dismissed before the reply is
        // read.
        mView?.showLoadingDialog()
        doAsync {
            val response = AddressRepo.getInstance().saveAddress(address, addressee, phone, provName, provId, cityName, cityId, districtName, districtId, isDefault)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val errorBean = gson.fromJson(it.data, BaseVo::class.java)
                    if (errorBean.code == 200) {
                        // 获取id
                        val bean = gson.fromJson(it.data, DefaultAddressInfo::class.java)
                        mView?.saveDefaultAddressSuccess(bean.data.addressId)
                    } else if (errorBean.code == 4000) {
                        /**
                         * 退出登录
                         */
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(errorBean))
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * No dialog is shown; isPayNext is not used here and goes unchanged to addressIsArrive along
     * with the reply data.
     */
    override fun checkAddress(receiveId: String, productIds: String, isPayNext: Boolean) {
        doAsync {
            val response = OrderRepo.getInstance().checkAddress(receiveId, productIds)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val errorBean = gson.fromJson(it.data, BaseVo::class.java)
                    if (errorBean.code == 200) {
                        val bean = gson.fromJson(it.data, CheckAddressBean::class.java)
                        // Runs only for code 200; 4000 logs out and other codes show an error.
                        mView?.addressIsArrive(bean.data, isPayNext)
                    } else if (errorBean.code == 4000) {
                        /**
                         * 退出登录
                         */
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(errorBean))
                    }
                }
                response.err {
                    val errorData = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorData))
                }
            }
        }
    }

    /**
     * Sends a request only when the input ends with a comma, e.g. "5,9," becomes "5,9" and is
     * sent, while "5,9" or "" sends nothing.
     */
    override fun deleteShoppingCart(cartId: String) {
        var cartIds = cartId
        // 最后字符为,, 将其删除掉
        if (cartIds.length > 0 && cartIds[cartIds.length - 1].toString() == ",") {
            cartIds = cartIds.substring(0, cartIds.length - 1)
            doAsync {
                // The result is not read, so a failed delete gives the user no message.
                ShoppingCartRepo.deleteShoppingCart(cartIds)
            }
        }

    }
}
