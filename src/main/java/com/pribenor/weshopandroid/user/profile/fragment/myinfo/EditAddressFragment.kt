/*
 * Screen for adding a new receiving address or for editing or deleting an existing one; the mode
 * depends on whether getInstance put a ReceivingAddress under the "address" argument.
 * onActivityCreated wires the toolbar and calls initData, which fills the form in edit mode and
 * attaches the matching save and delete handlers. It then sets up the region picker and the
 * save-button check. The six province, city and district fields are shared state: they come from
 * the passed address or the picker, and the save and update calls read them. Save, update and
 * delete all call AddressRepo inside doAsync, then parse the reply into BaseVo and treat code 200
 * as success.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.user.profile.R
import com.pribenor.weshopandroid.user.profile.util.EmojiInputFilter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.repository.AddressRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.cityutil.CitysListener
import com.pribenor.weshoplib.util.cityutil.ProvinceAndCityBean
import com.pribenor.weshoplib.util.cityutil.ShowCityUtils
import com.pribenor.weshoplib.util.enable

import kotlinx.android.synthetic.main.user_profile_fragment_edit_address.*

import kotlin.properties.Delegates

import org.jetbrains.anko.doAsync

/**
 * @描述: 编辑收货地址
 */
class EditAddressFragment : BaseSupportFragment() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before initData assigns it,
     * so the picker must not be used before initData runs.
     */
    var showCityUtils: ShowCityUtils by Delegates.notNull()

    /**
     * An empty provinceName is how saveAddress and updateAddress detect that no region was chosen.
     * The ids are kept as strings; in edit mode they come from the address's numeric ids via
     * toString.
     */
    var provinceName: String = ""  //省份
    var provinceId: String = ""
    var cityName: String = ""  //城市
    var cityId: String = ""
    var distirctName: String = ""  //区县
    var districtId: String = ""

    override fun getLayoutId(): Int = R.layout.user_profile_fragment_edit_address

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //toolbar back 回退监听
        toolbar.setBackListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                _mActivity.onBackPressed()
            }
        })

        // initData runs before the picker listener is attached, so showCityUtils is assigned
        // before any tap can reach it.
        initData()


        //弹出城市选择
        ll_address_select.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                hideSoftInput()
                showCityUtils.showCitys(object: CitysListener{
                    override fun getPlaceData(bean: ProvinceAndCityBean?) {
                        // bean!! throws if the picker reports null. All six fields are replaced
                        // together, so the names and ids always describe the same selection.
                        provinceName = bean!!.provinceName
                        provinceId = bean.provinceCode
                        cityName = bean.cityName
                        cityId = bean.cityCode
                        distirctName = bean.countyName
                        districtId = bean.countyCode

                        // The names are joined by single spaces, for example "A B C", the same
                        // format initView uses in edit mode.
                        tv_address.text =provinceName + " " + cityName + " " + distirctName
                        tv_address.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_2e2e2e))
                    }
                })
            }
        })

        //按钮
        tv_save_receiving_address.enable(edit_name) { isButtonEnable() }
        // The same isButtonEnable check is passed for each input, and that check tests all three
        // fields together.
        tv_save_receiving_address.enable(edit_detail_address) { isButtonEnable() }
        tv_save_receiving_address.enable(edit_phone) { isButtonEnable() }

        // Assigning filters replaces any filters already set on the field. The phone field gets no
        // emoji filter.
        edit_detail_address.filters = arrayOf(EmojiInputFilter())
        edit_name.filters = arrayOf(EmojiInputFilter())
    }

    private fun initData() {
        showCityUtils = ShowCityUtils(context)

        //从前一页面获取地址信息, 若为新增地址信息address是空字段，若为编辑地址信息address有参
        val address = arguments?.getSerializable("address")
        if (address!=null){
            //填充数据
            toolbar.setTitleText("编辑地址")
            // getInstance only stores a ReceivingAddress or null here, so this cast holds for
            // fragments built through it.
            val addressInfo = address as ReceivingAddress
            provinceName = addressInfo.provName
            provinceId = addressInfo.provId.toString()
            cityName= addressInfo.cityName
            cityId = addressInfo.cityId.toString()
            distirctName = addressInfo.districtName
            districtId = addressInfo.districtId.toString()
            initView(addressInfo)

            // Edit mode enables saving at once because initView has just filled the fields.
            tv_save_receiving_address.isEnabled = true
            tv_delete.visibility = View.VISIBLE
            tv_delete.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    deleteAddress(addressInfo.addressId)
                }
            })
            tv_save_receiving_address.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The original object is passed so that its addressId and isDefault are sent
                    // back unchanged.
                    updateAddress(addressInfo)
                }
            })
        }else {
            //隐藏删除
            toolbar.setTitleText("添加新地址")
            tv_delete.visibility = View.GONE
            tv_save_receiving_address.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    saveAddress()
                }

            })
        }
    }

    //编辑已有地址的保存
    private fun updateAddress(addressInfo: ReceivingAddress) {
        val addressee = edit_name.text.toString()
        val address = edit_detail_address.text.toString()
        val phone = edit_phone.text.toString()

        // Only the province is checked, because the region fields are always set as a group.
        if (provinceName.isEmpty()) {
            toast("请选择所在地区")
            return
        }
        showLoading()
        // The repository call runs on a background thread. dismissLoading and the toasts run
        // inside uiThreadExt.
        doAsync {
            val response = AddressRepo.instance.updateAddress(address,addressee,phone,addressInfo.addressId,
                    provinceName,provinceId,cityName,cityId,distirctName,districtId,addressInfo.isDefault)
            uiThreadExt {
                dismissLoading()
                // A transport-level success can still be a rejection: the body is parsed into
                // BaseVo, and only code 200 counts as saved. Any other code shows ErrorCodeUtil's
                // message and keeps the screen open.
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val base = gson.fromJson(it.data, BaseVo::class.java)
                    if (base.code == 200) {
                        toast("保存成功")
                        _mActivity.onBackPressed()
                    } else toast(ErrorCodeUtil.getErrorMessage(base))
                }

                response.err {
                    // A null error body becomes an empty string before it is wrapped in ErrorVo.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    //保存地址
    private fun saveAddress() {
        val addressee = edit_name.text.toString()
        val address = edit_detail_address.text.toString()
        val phone = edit_phone.text.toString()

        if (provinceName.isEmpty()) {
            toast("请选择所在地区")
            return
        }

        showLoading()
        doAsync {
            // A new address passes 0 where updateAddress passes the existing isDefault.
            val response = AddressRepo.instance.saveAddress(address,addressee,phone,provinceName,provinceId,cityName,cityId,distirctName,districtId,0)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val base = gson.fromJson(it.data, BaseVo::class.java)
                    if (base.code == 200) {
                        toast("保存成功")
                        _mActivity.onBackPressed()
                    } else toast(ErrorCodeUtil.getErrorMessage(base))
                }

                response.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    //填充数据
    private fun initView(addressInfo: ReceivingAddress) {
        edit_name.setText(addressInfo.addressee)
        edit_phone.setText(addressInfo.phone)
        tv_address.text = addressInfo.provName + " " + addressInfo.cityName + " " + addressInfo.districtName
        // context!! throws if the fragment is no longer attached when this runs.
        tv_address.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_2e2e2e))
        edit_detail_address.setText(addressInfo.address)
    }

    //删除某个收货地址
    private fun deleteAddress(addressId: Int) {
        showLoading()
        doAsync {
            // The delete request uses only the id. Success closes the screen in the same way that
            // saving does.
            val response = AddressRepo.instance.deleteAddress(addressId)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    val base = gson.fromJson(it.data, BaseVo::class.java)
                    if (base.code == 200) {
                        toast("删除成功")
                        _mActivity.onBackPressed()
                    } else toast(ErrorCodeUtil.getErrorMessage(base))
                }

                response.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * 保存按钮 enable
     */
    private fun isButtonEnable(): Boolean =
            edit_name.text.isNotEmpty() &&
                    edit_phone.text.isNotEmpty() &&
                    edit_detail_address.text.isNotEmpty()

    companion object {
        /**
         * @param address 若为编辑地址时需要传入相应的address数据，否为空
         * @return EditAddressFragment
         */
        fun getInstance(address: ReceivingAddress? = null): EditAddressFragment {
            val editAddressFragment = EditAddressFragment()
            val arg = Bundle()
            // null is stored as well, so getSerializable returns null in initData and the fragment
            // opens in add mode.
            arg.putSerializable("address", address)
            editAddressFragment.arguments = arg
            return editAddressFragment
        }
    }


}
