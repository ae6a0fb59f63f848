// Stand-in for Tencent IM v4's TIMUserConfigGroupExt (com.tencent.imsdk.ext.group): adds group storage to a user
// config (sharing its settings).
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigGroupExt extends TIMUserConfig {
    public TIMUserConfigGroupExt(TIMUserConfig config) {
        super(config);
    }

    /** With storage on, TIMGroupAssistant answers with the user's groups. */
    public TIMUserConfigGroupExt enableGroupStorage(boolean enable) {
        putGroupStorage(enable);
        return this;
    }
}
