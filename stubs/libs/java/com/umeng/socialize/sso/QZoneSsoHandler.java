/*
 * Plain stand-in for the Umeng social SDK's QZone handler (com.umeng.socialize), which no registry
 * serves. The stand-in service needs no platform set-up, so these calls do nothing.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }

    public void addToSocialSDK() {
    }
}
