// Stand-in for Tencent IM v4's TIMUserProfile (com.tencent.imsdk): a user's IM profile. Nobody sets a nickname or
// remark through this stand-in, so both stay empty.
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return "";
    }

    public String getRemark() {
        return "";
    }
}
