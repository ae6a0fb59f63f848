// Stand-in for the Weibo SDK's Oauth2AccessToken (com.sina.weibo.sdk.auth): a signed-in Weibo user
// and the token.
package com.sina.weibo.sdk.auth

class Oauth2AccessToken(val uid: String, val token: String)
