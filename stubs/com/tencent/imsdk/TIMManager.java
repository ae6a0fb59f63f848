// Stand-in for Tencent IM v4's TIMManager (com.tencent.imsdk), done in process: sign-in with the identifier and sig
// the app passes, each user's conversations and messages kept in memory. A message sent to a user or group reaches
// the other party's conversation in the same process; messages that reached a user while signed out are handed to the
// message listeners at that user's next login. Nothing is sent off the device.
package com.tencent.imsdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    /** The error codes of this stand-in. */
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID = 6017;
    public static final int ERR_NOT_FOUND = 6019;
    public static final int ERR_IO = 6022;

    private static final TIMManager instance = new TIMManager();

    private TIMSdkConfig sdkConfig;
    private TIMUserConfig userConfig = new TIMUserConfig();
    /** The signed-in user, "" when none. */
    private String loginUser = "";
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMOfflinePushListener offlinePushListener;
    private final Map<String, TIMOfflinePushToken> offlinePushTokens = new HashMap<>();
    /** Each user's conversations by type and peer, in the order they were opened. */
    private final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    /** For each user, the messages that reached them since their last login. */
    private final Map<String, List<TIMMessage>> arrived = new HashMap<>();

    public static TIMManager getInstance() {
        return instance;
    }

    public boolean init(Context context, TIMSdkConfig config) {
        sdkConfig = config;
        log("init: " + config);
        return true;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    /** Signs identifier in (an empty identifier or sig fails), then tells the listeners and hands over what arrived. */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            callBack.onError(ERR_INVALID, "identifier and userSig are needed");
            return;
        }
        loginUser = identifier;
        log("login: " + identifier);
        callBack.onSuccess();
        if (userConfig.getConnectionListener() != null) userConfig.getConnectionListener().onConnected();
        if (userConfig.getRefreshListener() != null) userConfig.getRefreshListener().onRefresh();
        List<TIMMessage> msgs = arrived.remove(identifier);
        if (msgs == null) return;
        for (TIMMessageListener listener : messageListeners) {
            if (listener.onNewMessages(msgs)) break;
        }
    }

    public void logout(TIMCallBack callBack) {
        log("logout: " + loginUser);
        loginUser = "";
        callBack.onSuccess();
    }

    /** @return the signed-in user, "" when none */
    public String getLoginUser() {
        return loginUser;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    /** The signed-in user's conversation with peer, opened if new (one held by nobody when signed out). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (loginUser.isEmpty()) return new TIMConversation("", type, peer);
        return conversation(loginUser, type, peer);
    }

    /** Hears the messages that reach a user not signed in (an offline push). */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    /** Keeps the signed-in user's push token. */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        if (loginUser.isEmpty()) {
            callBack.onError(ERR_NOT_LOGGED_IN, "not logged in");
        } else if (token == null) {
            callBack.onError(ERR_INVALID, "no token");
        } else {
            offlinePushTokens.put(loginUser, token);
            log("push token of " + loginUser + ": " + token);
            callBack.onSuccess();
        }
    }

    /** The signed-in user's conversations (for TIMManagerExt and TIMGroupAssistant). */
    public List<TIMConversation> conversationList() {
        Map<String, TIMConversation> own = conversations.get(loginUser);
        return own == null ? new ArrayList<TIMConversation>() : new ArrayList<>(own.values());
    }

    /** Deletes the signed-in user's conversation with peer and its messages; false if there is none. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(loginUser);
        return own != null && own.remove(key(type, peer)) != null;
    }

    /** Every user's conversation with peer: for a group, its members. */
    public List<TIMConversation> conversationsWith(TIMConversationType type, String peer) {
        List<TIMConversation> found = new ArrayList<>();
        for (Map<String, TIMConversation> own : conversations.values()) {
            TIMConversation conversation = own.get(key(type, peer));
            if (conversation != null) found.add(conversation);
        }
        return found;
    }

    void send(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        if (loginUser.isEmpty() || !loginUser.equals(conversation.owner)) {
            fail(conversation, msg, callBack, ERR_NOT_LOGGED_IN, "not logged in as this conversation's user");
            return;
        }
        if (msg.getElementCount() == 0) {
            fail(conversation, msg, callBack, ERR_INVALID, "the message has no elements");
            return;
        }
        try {
            msg.keepFiles();
        } catch (IOException e) {
            fail(conversation, msg, callBack, ERR_IO, e.toString());
            return;
        }
        msg.sent(conversation, loginUser);
        conversation.add(msg);
        if (conversation.getType() == TIMConversationType.C2C) {
            if (!conversation.getPeer().equals(loginUser)) {
                arrive(conversation(conversation.getPeer(), TIMConversationType.C2C, loginUser), msg);
            }
        } else {
            for (TIMConversation member : conversationsWith(conversation.getType(), conversation.getPeer())) {
                if (member != conversation) arrive(member, msg);
            }
        }
        log("sent " + msg.getMsgUniqueId() + " to " + conversation.getType() + " " + conversation.getPeer());
        callBack.onSuccess(msg);
    }

    private void fail(TIMConversation conversation, TIMMessage msg, TIMValueCallBack<TIMMessage> callBack, int code, String desc) {
        msg.failed(conversation);
        log("send failed: " + desc);
        callBack.onError(code, desc);
    }

    private void arrive(TIMConversation to, TIMMessage msg) {
        TIMMessage copy = msg.copyFor(to);
        to.add(copy);
        List<TIMMessage> list = arrived.get(to.owner);
        if (list == null) arrived.put(to.owner, list = new ArrayList<>());
        list.add(copy);
        // a user not signed in here gets it as an offline push
        if (!to.owner.equals(loginUser) && offlinePushListener != null) {
            offlinePushListener.handleNotification(new TIMOfflinePushNotification(copy));
        }
    }

    private TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> own = conversations.get(owner);
        if (own == null) conversations.put(owner, own = new LinkedHashMap<>());
        TIMConversation conversation = own.get(key(type, peer));
        if (conversation == null) own.put(key(type, peer), conversation = new TIMConversation(owner, type, peer));
        return conversation;
    }

    private static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    private void log(String msg) {
        if (sdkConfig != null && sdkConfig.isLogPrint()) Log.d("TIM", msg);
    }
}
