// Stand-in for the Weibo SDK's TextObject (com.sina.weibo.sdk.api): the text of a Weibo share.
package com.sina.weibo.sdk.api

class TextObject {
    var text: String? = null
}
