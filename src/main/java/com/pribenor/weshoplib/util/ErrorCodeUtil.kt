/*
 * Turns failed responses into user-facing Chinese text. Network errors are split on connectivity
 * alone and ignore the ErrorVo content. Business errors map a numeric code to a fixed message or
 * to the server's own message. Any other code gets a fallback string that holds the code and
 * message.
 */
package com.pribenor.weshoplib.util

import android.util.Log

import com.prirovia.common.http.ErrorVo
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.BaseVo

object ErrorCodeUtil {

    /**
     * Returns a server-side message when the device reports a connection and a check-your-network
     * message otherwise; the argument is not read.
     */
    fun getNewWorkErrorMessage(it: ErrorVo): String {
        return if (NetworkUtils.getInstance().isNetworkConnected(Tool.context)) {
            "服务器开小差了"
        }else{
            "网络连接错误，请检查网络后再试"
        }
    }

    /**
     * Checks codes in order and returns at the first match, so only codes that match nothing reach
     * the logging and fallback below.
     */
    fun getErrorMessage(it: BaseVo): String {
        if(it.code == 50210){
            return "无效的邀请码"
        }else if(it.code == 50211) {
            return "有一份待签合同"
        }else if (it.code == 500001) {
            return "绑定失败，该微信已绑定其他账号"
        }else if (it.code == 500010) {
            return "账号或密码错误"
        }else if (it.code == 500011) {
            return "账号不存在"
        }else if (it.code == 500012) {
            return "手机号未绑定"
        }else if (it.code == 500013) {
            return "该昵称已存在"
        }else if (it.code == 500014) {
            return "不可重新设置昵称"
        }else if (it.code == 500015) {
            return "该手机号已经注册"
        }else if (it.code == 500016) {
            return "验证码错误"
        }else if (it.code == 500017) {
            return "验证码发送过于频繁，请稍后尝试"
        }else if (it.code == 500601) {
            return "无效的帖子"
        }else if (it.code == 500602) {
            return "没有发帖权限"
        }else if (it.code == 500020) {
            // For this code the server's own message is shown as is, as it is for 500030 and for
            // 500036 through 500038.
            return it.message
        }else if (it.code == 500021) {
            return "代理身份信息认证正在审核"
        }else if (it.code == 500022) {
            return "银行卡不可重复添加"
        }else if (it.code == 500023) {
            return "非法昵称"
        }else if (it.code == 500024) {
            return "该帐号没有经过身份验证"
        }else if (it.code == 500025) {
            return "你不能代理该产品"
        }else if (it.code == 500026) {
            return "无效的token"
        }else if (it.code == 500027) {
            return "申请无效,已有代理不能成为顾问"
        }else if (it.code == 500028) {
            return "没有代理任何产品不能成为销售代表"
        }else if (it.code == 500029) {
            return "账号已被锁定，请联系客服"
        }else if (it.code == 500030) {
            return it.message
        }else if (it.code == 500031) {
            return "签约无效"
        }else if (it.code == 500032) {
            return "更新余额失败"
        }else if (it.code == 500033) {
            return "产品不存在"
        }else if (it.code == 500034) {
            return "积分不足"
        }else if (it.code == 500035) {
            return "签名错误"
        }else if (it.code == 500036) {
            return it.message
        }else if (it.code == 500037) {
            return it.message
        }else if (it.code == 500038) {
            return it.message
        }else if (it.code == 500039) {
            return "签约失败"
        }else if (it.code == 500301) {
            return "订单不存在"
        }else if (it.code == 500601) {
            return "无效的帖子"
        }else if (it.code == 500602) {
            return "没有发帖权限"
        }else if (it.code == 500603) {
            return "帖子已被删除"
        }else if (it.code == 500301) {
            return "订单不存在"
        }else if (it.code == 500302) {
            return "库存不足"
        }else if (it.code == 500212) {
            return "上级没有代理该产品"
        }else if (it.code == 500304) {
            return "该地区暂时缺货"
        }else if (it.code == 401) {
            return "已签到"
        }
        // Logs only when a message is present, using the code as the log tag.
        if (it.message != null) {
            Log.e(it.code.toString(), it.message);
        }
        // The code is followed directly by the message with no separator, so code 123 with message
        // "x" gives "errorInfo:123x".
        return "errorInfo:" + it.code.toString() + it.message;
    }
}
