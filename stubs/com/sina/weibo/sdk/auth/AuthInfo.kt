// Stand-in for the Weibo SDK's AuthInfo (com.sina.weibo.sdk.auth): the app key, redirect address and
// scope of a Weibo sign-in.
package com.sina.weibo.sdk.auth

import android.content.Context

class AuthInfo(context: Context?, val appKey: String, val redirectUrl: String, val scope: String)
