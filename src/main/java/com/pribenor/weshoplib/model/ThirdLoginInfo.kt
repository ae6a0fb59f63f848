/*
 * Carries a third-party login result: token, nickname, a reassignable avatar and a
 * profile-completion flag.
 */
package com.pribenor.weshoplib.model

data class ThirdLoginInfo(
    var thirdPartyAvatar: String,
    val needImproveProfile: Boolean,
    val thirdPartyNickname: String,
    val token: String
)
