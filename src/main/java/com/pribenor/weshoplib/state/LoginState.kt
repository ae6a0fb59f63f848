/*
 * Plain mutable holder for a token, phone, third-party info and tag.
 */
package com.pribenor.weshoplib.state

import com.pribenor.weshoplib.model.ThirdLoginInfo

class LoginState {
    var token = ""
    var phone = ""
    var thirdLoginInfo: ThirdLoginInfo? = null
    var tag:String? = ""
}
