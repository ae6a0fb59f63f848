// Stand-in for Tencent IM v4's TIMGroupSettings (com.tencent.imsdk): which group and member fields to fetch. Kept in
// the user config; this stand-in has no group profiles to fetch.
package com.tencent.imsdk;

public class TIMGroupSettings {
    private Options groupInfoOptions = new Options();
    private Options memberInfoOptions = new Options();

    public Options getGroupInfoOptions() {
        return groupInfoOptions;
    }

    public void setGroupInfoOptions(Options options) {
        groupInfoOptions = options;
    }

    public Options getMemberInfoOptions() {
        return memberInfoOptions;
    }

    public void setMemberInfoOptions(Options options) {
        memberInfoOptions = options;
    }

    public static class Options {
        private long flags;

        /** @param flags the fields wanted, one bit each */
        public void setFlags(long flags) {
            this.flags = flags;
        }

        public long getFlags() {
            return flags;
        }
    }
}
