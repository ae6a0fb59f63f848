// Stand-in for Tencent IM v4's TIMElemType (com.tencent.imsdk): the kinds of message element.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, Custom, Face, GroupTips
}
