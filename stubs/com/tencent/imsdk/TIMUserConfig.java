// Stand-in for Tencent IM v4's TIMUserConfig (com.tencent.imsdk): the signed-in user's listeners and settings, set on
// TIMManager. The extensions made from a config (TIMUserConfigMsgExt, TIMUserConfigGroupExt) share its settings.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;

public class TIMUserConfig {
    private final Settings settings;

    public TIMUserConfig() {
        settings = new Settings();
    }

    /** A config sharing config's settings: what is set on either holds for both. */
    protected TIMUserConfig(TIMUserConfig config) {
        settings = config.settings;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        settings.userStatusListener = listener;
        return this;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return settings.userStatusListener;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        settings.connListener = listener;
        return this;
    }

    public TIMConnListener getConnectionListener() {
        return settings.connListener;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        settings.groupEventListener = listener;
        return this;
    }

    public TIMGroupEventListener getGroupEventListener() {
        return settings.groupEventListener;
    }

    public TIMRefreshListener getRefreshListener() {
        return settings.refreshListener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        settings.refreshListener = listener;
    }

    public TIMGroupSettings getGroupSettings() {
        return settings.groupSettings;
    }

    public void setGroupSettings(TIMGroupSettings groupSettings) {
        settings.groupSettings = groupSettings;
    }

    /** Set through TIMUserConfigMsgExt. */
    public TIMMessageRevokedListener getMessageRevokedListener() {
        return settings.revokedListener;
    }

    protected void putMessageRevokedListener(TIMMessageRevokedListener listener) {
        settings.revokedListener = listener;
    }

    /** Whether TIMGroupAssistant answers from the stored groups; set through TIMUserConfigGroupExt. */
    public boolean isGroupStorageEnabled() {
        return settings.groupStorage;
    }

    protected void putGroupStorage(boolean enable) {
        settings.groupStorage = enable;
    }

    private static class Settings {
        TIMUserStatusListener userStatusListener;
        TIMConnListener connListener;
        TIMGroupEventListener groupEventListener;
        TIMRefreshListener refreshListener;
        TIMGroupSettings groupSettings = new TIMGroupSettings();
        TIMMessageRevokedListener revokedListener;
        boolean groupStorage;
    }
}
