/*
 * Shows a list of five legal documents and opens each one in WebViewActivity. onActivityCreated
 * sets the label of each ItemCommon row and gives the row a click handler. The handler starts
 * WebViewActivity with a "title" extra that matches the row label and a "url" extra taken from a
 * constant in Url. The toolbar's back button passes the press to the host activity.
 */
package com.pribenor.weshopandroid.setting.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.repository.Url
import com.pribenor.weshoplib.view.ItemCommon

class LawInfoFragment: BaseSupportFragment() {

    /**
     * Supplies the layout whose toolbar and five ItemCommon rows are looked up by id in
     * onActivityCreated.
     */
    override fun getLayoutId(): Int= R.layout.setting_fragment_law_info

    /**
     * Each view!! here throws NullPointerException if the fragment's view does not exist yet when
     * this runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            // Runs only when back is tapped, so activity!! is checked at that moment and throws if
            // the fragment is no longer attached.
            activity!!.onBackPressed()
        })
        // 平台服务协议
        view!!.findViewById<ItemCommon>(R.id.item_platform_service_protocol).setTextViewName("平台服务协议")
        // 软件许可协议
        view!!.findViewById<ItemCommon>(R.id.item_software_agree_protocol).setTextViewName("软件许可协议")
        // 隐私政策
        view!!.findViewById<ItemCommon>(R.id.item_privacy_policy).setTextViewName("隐私政策")
        // 服务规则
        view!!.findViewById<ItemCommon>(R.id.item_service_rule).setTextViewName("服务规则")
        // 用户权益保障承诺书
        view!!.findViewById<ItemCommon>(R.id.item_user_rights_protection).setTextViewName("用户权益保障承诺书")

        // Every handler repeats the label text as its "title" extra, so renaming a row means
        // editing both strings.
        view!!.findViewById<ItemCommon>(R.id.item_platform_service_protocol).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "平台服务协议")
            intent.putExtra("url", Url.PLATFORM_SERVICE_PROTOCOL_URL)
            startActivity(intent)
        }
        view!!.findViewById<ItemCommon>(R.id.item_software_agree_protocol).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "软件许可协议")
            intent.putExtra("url", Url.SOFTWART_PERMIT_PROTOCOL_URL)
            startActivity(intent)
        }
        view!!.findViewById<ItemCommon>(R.id.item_privacy_policy).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "隐私政策")
            intent.putExtra("url", Url.PRIVACY_POLICY_URL)
            startActivity(intent)
        }
        view!!.findViewById<ItemCommon>(R.id.item_service_rule).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "服务规则")
            intent.putExtra("url", Url.SERVICE_RULE_URL)
            startActivity(intent)
        }
        // A new document needs a label call above, a handler like these and its own URL constant
        // in Url.
        view!!.findViewById<ItemCommon>(R.id.item_user_rights_protection).setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", "用户权益保障承诺书")
            intent.putExtra("url", Url.USER_RIGHTS_PROTECTION_URL)
            startActivity(intent)
        }
    }

}
