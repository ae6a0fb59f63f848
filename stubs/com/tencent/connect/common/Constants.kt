// Stand-in for the QQ SDK's request codes (com.tencent.connect.common.Constants).
package com.tencent.connect.common

object Constants {
    /** The request code of a QQ share screen. */
    const val REQUEST_QQ_SHARE = 10103
}
