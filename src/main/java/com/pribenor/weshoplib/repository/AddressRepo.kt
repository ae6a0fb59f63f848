/*
 * Sends the address-book HTTP calls, save, update, delete, list and default lookup, through the
 * hPost and hGet builders, returning each raw Response. One shared instance is made lazily, under
 * a lock, on first use.
 */
package com.pribenor.weshoplib.repository

import com.prirovia.common.http.Response
import com.prirovia.common.http.hGet
import com.prirovia.common.http.hPost
import com.pribenor.weshoplib.state.GlobalState

class AddressRepo {
    companion object {
        /**
         * Renaming the JVM getter to shared keeps it from clashing with the getInstance function
         * below, which would otherwise compile to the same JVM signature.
         */
        @get:JvmName("shared")
        val instance: AddressRepo by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AddressRepo() }
        /** The same instance, in the accessor form the callers write. */
        fun getInstance() = instance
    }

    /**
     * isDefault is sent as given and defaults to 0; the other fields are sent under keys matching
     * their parameter names.
     */
    fun saveAddress(
        address: String,
        addressee: String,
        phone: String,
        provName: String,
        provId: String,
        cityName: String,
        cityId: String,
        districtName: String,
        districtId: String,
        isDefault: Int = 0
    ): Response {
        // Here the token is asserted with !!, so a missing token throws a NullPointerException
        // before any request is built.
        return hPost(Url.POST_SAVE_ADDRESS)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .addParam("address" to address)
            .addParam("addressee" to addressee)
            .addParam("phone" to phone)
            .addParam("isDefault" to isDefault)
            .addParam("provName" to provName)
            .addParam("provId" to provId)
            .addParam("cityName" to cityName)
            .addParam("cityId" to cityId)
            .addParam("districtName" to districtName)
            .addParam("districtId" to districtId)
            .exec()
    }

    fun getDefaultAddress(): Response {
        return hGet(Url.GET_DEFAULT_Address)
            .addHeader("Authorization" to GlobalState.authToken!!)
            .exec()
    }

    fun getAddressList(): Response {
        // This call and the delete and update calls pass GlobalState.authToken without the !!
        // assertion.
        return hGet(Url.GET_ADDRESS_LIST)
            .addHeader("Authorization" to GlobalState.authToken)
            .exec()
    }

    /**
     * addressId is the only body parameter.
     */
    fun deleteAddress(addressId: Int): Response {
        return hPost(Url.POST_DELETE_ADDRESS)
            .addHeader("Authorization" to GlobalState.authToken)
            .addParam("addressId" to addressId)
            .exec()
    }

    /**
     * Sends the same fields and keys as saveAddress plus addressId, which picks the record to
     * change.
     */
    fun updateAddress(
        address: String,
        addressee: String,
        phone: String,
        addressId: Int,
        provName: String,
        provId: String,
        cityName: String,
        cityId: String,
        districtName: String,
        districtId: String,
        isDefault: Int = 0
    ): Response {
        return hPost(Url.POST_UPDATE_ADDRESS)
            .addHeader("Authorization" to GlobalState.authToken)
            .addParam("address" to address)
            .addParam("addressee" to addressee)
            .addParam("phone" to phone)
            .addParam("addressId" to addressId)
            .addParam("isDefault" to isDefault)
            .addParam("provName" to provName)
            .addParam("provId" to provId)
            .addParam("cityName" to cityName)
            .addParam("cityId" to cityId)
            .addParam("districtName" to districtName)
            .addParam("districtId" to districtId)
            .exec()
    }
}
