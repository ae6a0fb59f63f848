// Stand-in for the QQ SDK's UiError (com.tencent.tauth): why a QQ sign-in or share failed.
package com.tencent.tauth

class UiError(val errorCode: Int, val errorMessage: String)
