// Stand-in for OPPO push's SubscribeResult (com.coloros.mcssdk.mode): one result of a tag, alias or
// account command.
package com.coloros.mcssdk.mode

class SubscribeResult
