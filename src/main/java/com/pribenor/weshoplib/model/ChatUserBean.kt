package com.pribenor.weshoplib.model

/**
 * <pre>
 * @Description: 获取聊天用户名密码
 * </pre>
 */
data class ChatUserBean (val data:ChatUserData):BaseVo()
