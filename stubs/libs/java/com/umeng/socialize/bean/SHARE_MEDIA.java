/*
 * Plain stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the
 * platforms the app signs in and shares with.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA,
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    EMAIL
}
