// Stand-in for Tencent IM's IMFunc (com.tencent.imsdk): which maker's phone this is, from android.os.Build.
package com.tencent.imsdk;

import android.os.Build;

public class IMFunc {
    public static boolean isBrandXiaoMi() {
        return isBrand("xiaomi");
    }

    public static boolean isBrandHuawei() {
        return isBrand("huawei");
    }

    public static boolean isBrandMeizu() {
        return isBrand("meizu");
    }

    private static boolean isBrand(String name) {
        return name.equalsIgnoreCase(Build.BRAND) || name.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
