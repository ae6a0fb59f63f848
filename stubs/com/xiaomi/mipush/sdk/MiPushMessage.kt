// Stand-in for Xiaomi push's MiPushMessage (com.xiaomi.mipush.sdk): a pushed message.
package com.xiaomi.mipush.sdk

class MiPushMessage(val content: String?, val topic: String?, val alias: String?)
