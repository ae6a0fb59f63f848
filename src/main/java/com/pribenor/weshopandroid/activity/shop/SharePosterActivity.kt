/*
 * Shows a SharePosterFragment for the product sent in the intent's "productInfo" extra, passing on
 * its id, name, both prices and small image URL; without that extra it shows a toast and closes.
 */
package com.pribenor.weshopandroid.activity.shop

import android.os.Bundle
import android.widget.Toast

import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.product.fragment.SharePosterFragment
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.MyAgentDataInfo

class SharePosterActivity : BaseSupportActivity() {

    companion object {
        /**
         * Extras key under which callers put the serialized MyAgentDataInfo.
         */
        const val PRODUCT_INFO = "productInfo"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_poster)
        val mapInfo = intent.extras
        val data = mapInfo?.getSerializable(PRODUCT_INFO)
        // Covers both an intent with no extras and one without this key; finish then ends the
        // activity with no fragment loaded.
        if (data == null) {
            Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            val info = data as MyAgentDataInfo
            // Only on first creation; after recreation the restored fragment is kept instead of
            // adding another.
            if (savedInstanceState == null) loadRootFragment(
                R.id.fl_container_activity, SharePosterFragment.getInstance(
                    info.proId, info.proName, info.salePrice, info.price, info.smallImgUrl
                )
            )
        }
    }
}
