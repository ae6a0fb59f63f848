/*
 * Shows which backend domain the app uses and lets the user switch it between two fixed hosts, a
 * test host and a release host. A domain saved through PrefUtil takes priority, and the built-in
 * configDomain is shown when nothing is saved. The buttons only store the new host. Their message
 * asks the user to kill the process by hand, and nothing here applies the change to the running
 * app.
 */
package com.pribenor.weshopandroid.setting.fragment

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.setting.R
import com.pribenor.weshoplib.domain as configDomain
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.util.PrefUtil

class ChangePropFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int {
        return R.layout.setting_fragment_change_prop
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            _mActivity.onBackPressed()
        }
        val domain = PrefUtil.getDomain(context!!)
        // An empty string from PrefUtil counts as no saved domain.
        if (domain.isNotEmpty()){
            view!!.findViewById<TextView>(R.id.tv_cur_domain).text = domain
        }else{
            view!!.findViewById<TextView>(R.id.tv_cur_domain).text = configDomain
        }
        // Both buttons save a full URL with scheme and port, differing only in host, and show the
        // same message.
        view!!.findViewById<Button>(R.id.btn_change_test).setOnClickListener {
            PrefUtil.saveDomain(context!!, "http://test.shop-backend.example:20107")
            toast("更换成功，请手动杀进程")
        }

        view!!.findViewById<Button>(R.id.btn_change_release).setOnClickListener {
            PrefUtil.saveDomain(context!!, "http://service.shop-backend.example:20107")
            toast("更换成功，请手动杀进程")
        }
    }

}
