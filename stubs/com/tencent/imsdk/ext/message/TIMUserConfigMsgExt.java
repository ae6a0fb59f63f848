// Stand-in for Tencent IM v4's TIMUserConfigMsgExt (com.tencent.imsdk.ext.message): adds the revoke listener to a
// user config (sharing its settings).
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigMsgExt extends TIMUserConfig {
    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt setMessageRevokedListener(TIMMessageRevokedListener listener) {
        putMessageRevokedListener(listener);
        return this;
    }
}
