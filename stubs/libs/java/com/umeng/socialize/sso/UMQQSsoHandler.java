/*
 * Plain stand-in for the Umeng social SDK's QQ sign-in handler (com.umeng.socialize), which no
 * registry serves. The stand-in service needs no platform set-up, so these calls do nothing.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void setTargetUrl(String targetUrl) {
    }

    public void addToSocialSDK() {
    }
}
