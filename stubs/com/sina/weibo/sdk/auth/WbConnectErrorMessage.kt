// Stand-in for the Weibo SDK's WbConnectErrorMessage (com.sina.weibo.sdk.auth): why a Weibo sign-in
// failed.
package com.sina.weibo.sdk.auth

class WbConnectErrorMessage(val errorCode: String, val errorMessage: String)
