// Stand-in for Tencent IM v4's TIMImageType (com.tencent.imsdk): the sizes a sent image is kept in.
package com.tencent.imsdk;

public enum TIMImageType {
    Thumb, Large
}
