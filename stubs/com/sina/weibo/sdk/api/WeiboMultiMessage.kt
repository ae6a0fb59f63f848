// Stand-in for the Weibo SDK's WeiboMultiMessage (com.sina.weibo.sdk.api): what a Weibo share posts.
package com.sina.weibo.sdk.api

class WeiboMultiMessage {
    var textObject: TextObject? = null
}
