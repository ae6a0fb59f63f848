/*
 * Shows the registration protocol page by loading Url.REGISTER_PROTOCOL_URL into the layout's
 * WebView once the activity exists. The toolbar's back button pops the LoginActivity back stack.
 */
package com.pribenor.weshopandroid.login.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.login.R
import com.pribenor.weshopandroid.login.activity.LoginActivity
import com.pribenor.weshoplib.fragment.BaseFragment
import com.pribenor.weshoplib.repository.Url

/**
 * 协议说明
 */
class ProtocolFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.login_fragment_register_protocol, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            // The type check means that under any other host, back does nothing instead of failing
            // a cast.
            if (activity is LoginActivity) {
                (activity as LoginActivity).popBackStacks()
            }
        }
        // The page loads each time onActivityCreated runs, for example after the view is
        // recreated.
        view!!.findViewById<WebView>(R.id.web_view).loadUrl(Url.REGISTER_PROTOCOL_URL)
    }
}
