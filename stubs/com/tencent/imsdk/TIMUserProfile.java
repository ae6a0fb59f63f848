// Stand-in for Tencent IM v4's TIMUserProfile (com.tencent.imsdk): a user's IM profile. The nickname is the one the IM
// service holds for the user, which the backend imports from its accounts (the backend stand-in, stubs/server, hands
// its lookup over through setNickNames); nobody sets a remark through this stand-in, so it stays empty.
package com.tencent.imsdk;

import java.util.function.Function;

public class TIMUserProfile {
    /** A user's nickname by identifier, "" for a user the backend does not know. */
    private static Function<String, String> nickNames = identifier -> "";

    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    /** Where the IM service finds each user's nickname: the backend's accounts. */
    public static void setNickNames(Function<String, String> lookup) {
        nickNames = lookup;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickNames.apply(identifier);
    }

    public String getRemark() {
        return "";
    }
}
