/*
 * Routes the product screen to one of two root fragments, chosen by the CALL_TYPE extra. A
 * discount call needs a MyAgentDataInfo under PRODUCT_DISCOUNT. Without it, the activity shows an
 * error toast and closes. Any other call type hands the whole extras bundle to
 * ProductDetailFragment.
 */
package com.pribenor.weshopandroid.product.activity

import android.os.Bundle
import android.widget.Toast
import com.prirovia.common.utils.SysStatusBarUtil
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.product.fragment.ProductDiscountFragment
import com.pribenor.weshopandroid.product.fragment.product_detail.ProductDetailFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.MyAgentDataInfo

class ProductDetailActivity : BaseSupportActivity() {
    companion object {
        const val PRODUCT_ID = "productId"
        const val AGENT_ID = "agentId"
        const val IS_WITH_AGENT_ID = "isWithAgentId"
        const val AGENT_NAME = "agentName"
        const val CALL_TYPE = "callType"
        const val PRODUCT_DISCOUNT = "productDiscount"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.product_activity_product_detail)
        SysStatusBarUtil.setDarkBar(this@ProductDetailActivity)
        // The !! requires the activity to be started with extras; with none it throws before any
        // fragment loads.
        intent.extras!!.let {
            //如果CallType == open_product_discount,那么根据productDiscount进行跳转
            val callType = it.getString(CALL_TYPE, "open_product_detail")
            if (callType == "open_product_discount") {
                // An existing fragment restored after recreation is kept, so no duplicate root is
                // added.
                findFragment(ProductDiscountFragment::class.java) ?: run {
                    val productDiscount =
                            it.getSerializable(PRODUCT_DISCOUNT) ?: kotlin.run {
                                Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show()
                                finish()
                                return
                            }
                    // Any other Serializable type stored under this key makes the cast throw.
                    val myAgentDataInfo = productDiscount as MyAgentDataInfo
                    loadRootFragment(R.id.fl_container, ProductDiscountFragment.newInstance(myAgentDataInfo))
                }
            } else {
                findFragment(ProductDetailFragment::class.java) ?: run {
                    // The full extras bundle, including the keys declared above, is passed through
                    // unchanged.
                    loadRootFragment(R.id.fl_container, ProductDetailFragment.getInstance(it))
                }
            }
        }
    }
}
