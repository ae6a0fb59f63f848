/*
 * Declares the MVP contract for the order confirmation screen as a pair of interfaces. Presenter
 * holds the requests for receiving addresses, address checks, property balance and the three
 * payment routes. View holds the callbacks a presenter uses to show the outcomes.
 */
package com.pribenor.weshopandroid.fragment.order.confirm_order

import android.content.Context
import com.pribenor.weshopandroid.order.fragment.confirm_order.ConfirmOrdersFragment
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.mvp.BaseMvpPresenter
import com.pribenor.weshoplib.mvp.BaseMvpView

object ConfirmOrderContract {
    interface View : BaseMvpView {
        fun showDefaultAddressUI(data: ReceivingAddress)
        fun updateAddress()
        fun showEditAddressUI()
        fun addressIsArrive(list: List<String>, isPayNext: Boolean)
        fun saveDefaultAddressSuccess(addressId: Int)
        fun showMyIntegral(integral: Int)
        fun allIntegralPaySuccess()
        fun aliPay(orderInfo: String)
    }

    /**
     * Extends BaseMvpPresenter with the View above as its type argument, binding each presenter to
     * this screen's view.
     */
    interface Presenter : BaseMvpPresenter<View> {
        fun updateDefaultAddress(address: String, addressee: String, phone: String, addressId: Int, provName: String, provId: String, cityName: String, cityId: String, districtName: String, districtId: String, isDefault: Int)
        fun updateAddressInfo(receivingAddress: ReceivingAddress)
        fun saveAddress(address: String, addressee: String, phone: String, provName: String, provId: String, cityName: String, cityId: String, districtName: String, districtId: String, isDefault: Int)

        fun init(context: Context)
        fun destoryData()
        fun reqDefaultAddress()
        fun showCityUtil()
        /**
         * isPayNext defaults to false when omitted. View.addressIsArrive takes a parameter with
         * the same name.
         */
        fun checkAddress(receiveId: String, productIds: String, isPayNext: Boolean = false)
        fun deleteShoppingCart(cartId: String)
        fun reqMyPropertyDetail()
        /**
         * All three payment requests take the same inputs: a receiving address id, an integral
         * amount and the order list.
         */
        fun reqAllIntegralPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>)
        fun reqWxPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>)
        fun reqAliPay(receiveId: Int, integral: Int, orderList: ArrayList<ConfirmOrdersFragment.OrderInfo>)
    }
}
