package com.pribenor.weshoplib

import android.os.Environment

object Const {

    object FilePath {
        /** where the app keeps the images it saves or downloads */
        val IMAGE_PATH: String = Environment.getExternalStorageDirectory().absolutePath + "/i7wan8/image"
    }

    /** the values of ProductDetailInfo.signType */
    object SignTag {
        const val CANNOT_SIGN = "Cannot_sign"
        const val NO_SIGN = "No_sign"
        const val AGREEMENT_SIGN = "Agreement_sign"
        const val CONTRACT_SIGN = "Contract_sign"
    }

    /** TalkingData event ids */
    object TDEvent {
        const val REGISTER_SUCCESS = "register_success"
        const val AUTHENTICATION_SUCCESS = "authentication_success"
        const val SIGN_SUCCESS = "sign_success"
    }
}
