// Stand-in for Tencent IM v4's TIMSdkConfig (com.tencent.imsdk): the settings TIMManager.init takes.
package com.tencent.imsdk;

public class TIMSdkConfig {
    private final int sdkAppId;
    private boolean crashReport = true;
    private boolean logPrint;
    private TIMLogLevel logLevel = TIMLogLevel.DEBUG;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    /** Kept; this stand-in reports no crashes either way. */
    public TIMSdkConfig enableCrashReport(boolean enable) {
        crashReport = enable;
        return this;
    }

    /** Whether TIMManager writes what it does to the Android log. */
    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        logLevel = level;
        return this;
    }

    boolean isLogPrint() {
        return logPrint;
    }

    @Override
    public String toString() {
        return "sdkAppId " + sdkAppId + ", crashReport " + crashReport + ", log " + logLevel;
    }
}
