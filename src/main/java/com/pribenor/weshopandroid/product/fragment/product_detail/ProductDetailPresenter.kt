/*
 * Loads a product's details and runs the actions a product page offers for a
 * ProductDetailContract.View: signing a superior contract, signing an agreement, WeChat sharing,
 * fetching specifications, adding to the cart and counting the cart. Every method follows the same
 * path. It runs a repository call inside doAsync, switches back with uiThreadExt, and parses the
 * raw JSON string with Gson using NullStringToEmptyAdapterFactory. It then branches on the body's
 * code: 200 updates the view, 4000 (in four methods) triggers logout calls to the IM and login
 * modules, and any other code toasts a mapped error. productDetail is the one piece of shared
 * state: getProductDetail writes it and shareUrlToWx reads it, so sharing needs an earlier
 * successful detail load.
 */
package com.pribenor.weshopandroid.product.fragment.product_detail

import android.content.Context
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.MyShoppingCartBean
import com.pribenor.weshoplib.model.ProductDetailBean
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ProductSpecificationBean
import com.pribenor.weshoplib.model.ShareBean
import com.pribenor.weshoplib.model.SignContractsBean
import com.pribenor.weshoplib.mvp.BaseMvpPresenterImpl
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.repository.ShoppingCartRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class ProductDetailPresenter : BaseMvpPresenterImpl<ProductDetailContract.View>(), ProductDetailContract.Presenter {
    /**
     * Null until getProductDetail receives code 200. shareUrlToWx dereferences it with !!, so
     * calling share before a successful load throws.
     */
    var productDetail: ProductDetailInfo? = null
    val REQUEST_WX = 1
    /**
     * The loading dialog is dismissed on the UI thread before the result is inspected, so it
     * closes on the success path and on the error path alike.
     */
    override fun getProductDetail(proId: Int) {
        mView?.showLoadingDialog()
        doAsync {
            val response = ProductRepo.getProductDetail(proId.toString())
            LogUtil.e("Product_Detail", "request------------------")
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    // A response.success only means a reply arrived. The code inside the parsed
                    // JSON body decides whether the request actually worked.
                    val proMsg = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(it.data, ProductDetailBean::class.java)
                    if (proMsg.code == 200) {
                        productDetail = proMsg.data
                        // Passes the value just stored, so the view and later share calls work
                        // from the same detail object.
                        mView?.showProductDetailView(productDetail!!)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(proMsg))
                    }
                }
                response.err {
                    // A null error body is replaced with an empty string so that ErrorVo can still
                    // be built for the network error message.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * The signing screen opens only when the code is 200 and signnerUri has at least one entry. If
     * the list is empty, nothing is shown, not even a toast.
     */
    override fun signSuprior(referAgentId: Int, curSupplierId: Int, curProductId: Int) {
        mView!!.showLoadingDialog()
        doAsync {
            val response = CommonRepo.signSuperior(referAgentId.toString(), curSupplierId.toString())
            uiThreadExt {
                mView?.dismissLoadingDialog()
                response.success {
                    val bean = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(it.data, SignContractsBean::class.java)
                    if (bean.code == 200) {
                        if (bean.data.signnerUri.isNotEmpty()) {
                            // Only the first signer entry is used. With two entries, index 0's url
                            // goes to the view together with fileDetailUri and curProductId.
                            val signUri = bean.data.signnerUri[0]
                            mView?.startSignContractFragment(signUri.url, bean.data.fileDetailUri, curProductId)
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Chooses a product name key before asking for share copy. For LOAN products, one exact
     * product name maps to the first fixed key and any other name maps to the second. Non-LOAN
     * products send an empty name.
     */
    override fun shareUrlToWx(context: Context, type: Int, shareUrl: String, shareImgUrl: String) {
        doAsync {
            var productName = ""
            if (productDetail!!.productType == "LOAN") {
                productName = if (productDetail!!.name == "房司令借款") {
                    "03-fangsiling"
                } else {
                    "03-360jietiao"
                }
            }
            // Runs on the background thread. The first argument is always 1, and productType comes
            // from the stored detail.
            val shareCopywriting = CommonRepo.getShareCopywriting(1, productDetail!!.productType, productName)
            uiThreadExt {
                shareCopywriting.success {
                    val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The body is parsed twice: first as BaseVo only to read the code, then as
                    // ShareBean only when the code is 200. This way, error bodies never have to
                    // match ShareBean's shape.
                    val data = gsonBuilder.fromJson(it.data, BaseVo::class.java)
                    if (data.code == 200) {
                        val shareBean = gsonBuilder.fromJson(it.data, ShareBean::class.java)
                        // Falls back to the caller's image when the server's bsImage is empty. For
                        // example, bsImage "" means shareImgUrl is used.
                        val mUrlImg = if (shareBean.data.bsImage.isNotEmpty()) {
                            shareBean.data.bsImage
                        } else {
                            shareImgUrl
                        }
                        ShareUtil.instance.shareWxWebPage(context, type, shareUrl, shareBean.data.bsTitle, shareBean.data.bsContent
                                , mUrlImg, ShareUtil.instance.SHARE_PRODUCT)
                    } else if (data.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                shareCopywriting.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Uses mView!! both before and after the request. The view must therefore still be attached
     * when the result arrives, or the dismiss call throws.
     */
    override fun reqSignNoAgreement(supplierId: Int, agentId: Int, agentName: String) {
        mView!!.showLoadingDialog()
        doAsync {
            val response = CommonRepo.signAgreement(agentId.toString(), supplierId.toString())
            uiThreadExt {
                mView!!.dismissLoadingDialog()
                response.success {
                    val data = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create().fromJson(it.data, BaseVo::class.java)
                    if (data.code == 200) {
                        // agentName is never sent to the server. It is only handed to the success
                        // screen.
                        mView!!.startSignSuccessFragment(agentName)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * No loading dialog is shown here. eventType is not sent either; it is passed back unchanged
     * with the parsed specification so the dialog knows which action opened it.
     */
    override fun reqProductSpecification(productId: Int, eventType: Int) {
        doAsync {
            val response = ProductRepo.reqProductSpecification(productId.toString())
            uiThreadExt {
                response.success {
                    val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val data = gsonBuilder.fromJson(it.data, BaseVo::class.java)
                    if (data.code == 200) {
                        // This second parse, into the full specification type, happens only after
                        // the BaseVo pass has confirmed code 200.
                        val productSpecificationBean = gsonBuilder.fromJson(it.data, ProductSpecificationBean::class.java)
                        mView!!.showProductSpecificationDialog(productSpecificationBean, eventType)
                    } else if (data.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * All six values are passed straight to ShoppingCartRepo. Only the reply's code decides which
     * branch follows.
     */
    override fun addShoppingCart(prodId: String, supplierId: String, num: Int, agentId: Int, attrId: String, npId: String) {
        doAsync {
            val response = ShoppingCartRepo.addShoppingCart(prodId, supplierId, num, agentId, attrId, npId)
            uiThreadExt {
                response.success {
                    val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val data = gsonBuilder.fromJson(it.data, BaseVo::class.java)
                    if (data.code == 200) {
                        val addShoppingCartBean = gsonBuilder.fromJson(it.data, BaseVo::class.java)
                        // After a successful add, a toast is shown and reqMyShoppingCart starts a
                        // second request so the view's cart count reflects the new item.
                        toast("添加购物车成功")
                        reqMyShoppingCart()
                    } else if (data.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }

    /**
     * Called on its own or right after a successful addShoppingCart. It fetches the whole cart
     * just to report how many entries it holds.
     */
    override fun reqMyShoppingCart() {
        doAsync {
            val response = ShoppingCartRepo.reqMyShoppingCart()
            uiThreadExt {
                response.success {
                    val gsonBuilder = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val data = gsonBuilder.fromJson(it.data, BaseVo::class.java)
                    if (data.code == 200) {
                        val shoppingCartBean = gsonBuilder.fromJson(it.data, MyShoppingCartBean::class.java)
                        // The count is the number of entries in data, not the sum of quantities.
                        // For example, two lines with num 3 each give 2.
                        mView!!.showShoppingCartNum(shoppingCartBean.data.size)
                    } else if (data.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
            }
        }
    }
}
