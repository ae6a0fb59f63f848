/*
 * Mutable chat screen values that start empty, zero, false, null or -1. Nothing here reads or
 * checks them, so callers set and read each field directly.
 */
package com.pribenor.weshoplib.state

import com.pribenor.weshoplib.model.Group
import com.pribenor.weshoplib.model.MembersDataBean

class ChatState {
    var tagetMessageIndex: Int = 0
    var imageUUid:String = ""
    var agentId:String = ""
    var memeberName:String = ""
    var leftAvatar:String = ""
    var uuid:String = ""
    var group: Group? = null
    var membersBean: MembersDataBean? = null
    var selfIsGroupOwner: Boolean = false
    var isShowMoreTag: Boolean = false
    var isC2CChat: Boolean = false
    var selectedMembersID: Int = -1
    var imSoundUri: String = ""
}
