// Stand-in for the Weibo SDK's WbAuthListener (com.sina.weibo.sdk.auth): hears how a Weibo sign-in
// ended.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void onFailure(WbConnectErrorMessage errorMessage);

    void cancel();
}
