// Stand-in for Xiaomi push's MiPushCommandMessage (com.xiaomi.mipush.sdk): the answer to a command
// such as "register".
package com.xiaomi.mipush.sdk

class MiPushCommandMessage(val command: String?, val commandArguments: List<String>?, val resultCode: Long)
