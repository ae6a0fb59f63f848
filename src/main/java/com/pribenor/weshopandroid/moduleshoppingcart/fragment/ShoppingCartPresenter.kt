/*
 * Runs each shopping cart request on a background thread through Anko's doAsync and hands the
 * result to the block passed to uiThreadExt, where the view is updated. Every method follows the
 * same order: show the loading dialog, call ShoppingCartRepo or ProductRepo, dismiss the dialog,
 * then branch on the response. A successful body is parsed with Gson first as BaseVo to read its
 * code, then, where a payload is needed, again as the specific bean. Code 200 updates the view,
 * code 4000 sends "logout" to module_im and then module_login through call, and any other code or
 * transport error becomes a toast.
 */
package com.pribenor.weshopandroid.moduleshoppingcart.fragment

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

/**
 * Holds no state of its own; mView is not declared here, and every view call goes through ?. so a
 * null view skips the UI step while toasts and logout calls still run.
 */
class ShoppingCartPresenter : BaseMvpPresenterImpl<ShoppingCartContract.View>(), ShoppingCartContract.Presenter {
    override fun reqMyShoppingCart() {
        // The dialog is shown before the background work starts and is dismissed first in the
        // callback, so both the success and err paths close it.
        mView?.showLoadingDialog()
        doAsync {
            val response = ShoppingCartRepo.reqMyShoppingCart()
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    // A new Gson with NullStringToEmptyAdapterFactory is built for every response,
                    // and each method repeats this same registration so all parses share one
                    // configuration.
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    // This first parse only reads the code; the full cart is parsed in the 200
                    // branch as MyShoppingCartBean and only its data field reaches the view.
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2= gson.fromJson(it.data, MyShoppingCartBean::class.java)
                        mView?.showMyShoppingCart(vo2.data)
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    // The network error is wrapped in an ErrorVo, and a null data becomes an empty
                    // string so the constructor always gets a non-null message.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Changes a cart row's quantity; num and position are not used in the request beyond num and
     * are forwarded unchanged to the view so it can update that row.
     */
    override fun updateShoppingCart(productId: String, cartId: String, num: Int, attrId: String,
                                    npId: String, updateType: Int, position: Int) {
        mView?.showLoadingDialog()
        doAsync {
            val response = ShoppingCartRepo.updateShoppingCart(productId, cartId, num, attrId, npId)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2 = gson.fromJson(it.data, BaseVo::class.java)
                        // Only updateType 1 counts as an increase; any other value, for example 2
                        // or 0, takes the minus branch and calls productNumMinusOne with the same
                        // num.
                        if (updateType == 1) {
                            mView?.productNumPlusOne(cartId, num, position)
                        } else {
                            mView?.productNumMinusOne(cartId, num, position)
                        }
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Uses the repository overload without a quantity, so only the attribute and npId of the cart
     * row change.
     */
    override fun updateShoppingCartAttr(productId: String, cartId: String, attrId: String,
                                        npId: String) {
        mView?.showLoadingDialog()
        doAsync {
            val response = ShoppingCartRepo.updateShoppingCart(productId, cartId, attrId, npId)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2 = gson.fromJson(it.data, BaseVo::class.java)
                        // On success the whole cart is fetched again, which shows the loading
                        // dialog a second time and replaces the list rather than patching one row.
                        reqMyShoppingCart()
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Empties the cart on the server; the view is told only after a 200 code, so a failed call
     * leaves the shown cart as it was.
     */
    override fun clearShoppingCart() {
        mView?.showLoadingDialog()
        doAsync {
            val response = ShoppingCartRepo.clearShoppingCart()
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2 = gson.fromJson(it.data, BaseVo::class.java)
                        mView?.clearShoppingCartSuccess()
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    override fun deleteShoppingCart(cartIds: String) {
        mView?.showLoadingDialog()
        doAsync {
            // cartIds is sent as one string exactly as given; this class does not join or check
            // the ids.
            val response = ShoppingCartRepo.deleteShoppingCart(cartIds)
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2 = gson.fromJson(it.data, BaseVo::class.java)
                        toast("删除成功")
                        // Deletion reports through the same clearShoppingCartSuccess callback as
                        // clearing the whole cart, after the toast.
                        mView?.clearShoppingCartSuccess()
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Loads the specification of the product in one cart row so the view can open a dialog to
     * change it.
     */
    override fun reqProductSpecification(data: MyShopingCartData) {
        mView?.showLoadingDialog()
        doAsync {
            // prodId is converted with toString before it reaches ProductRepo.
            val response = ProductRepo.reqProductSpecification(data.prodId.toString())
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(
                            NullStringToEmptyAdapterFactory<Any>()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val vo2 = gson.fromJson(it.data, ProductSpecificationBean::class.java)
                        // The cart row passed in is handed back unchanged with the parsed
                        // specification, so the dialog knows which row it edits.
                        mView?.showProductSpecificationDialog(vo2, data)
                    } else if (vo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }
}
