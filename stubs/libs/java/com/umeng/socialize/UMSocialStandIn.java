/*
 * Plain stand-in for the Umeng social SDK's sign-in and share service (com.umeng.socialize), which
 * no registry serves; it is not a rebuilt SDK and nothing leaves the device. Sign-in completes at
 * once with a profile made from the platform's name, under the SDK's keys (uid, access_token,
 * profile_image_url, screen_name). Share keeps what was shared in the lastShare* fields, where a
 * test can see it, and reports success.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMSocialStandIn {

    public interface LoginListener {
        void onComplete(SHARE_MEDIA platform, Map<String, Object> info);
    }

    public static SHARE_MEDIA lastSharePlatform;
    public static String lastShareTitle;
    public static String lastShareText;
    public static String lastShareUrl;

    /**
     * For SINA the profile is uid "sina-standin-user", access_token "sina-standin-token", screen_name
     * "sina-standin-name" and an empty profile_image_url.
     */
    public static void login(SHARE_MEDIA platform, LoginListener listener) {
        String name = platform.name().toLowerCase(Locale.US);
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("uid", name + "-standin-user");
        info.put("access_token", name + "-standin-token");
        info.put("profile_image_url", "");
        info.put("screen_name", name + "-standin-name");
        listener.onComplete(platform, info);
    }

    /**
     * Always succeeds: returns true. Title and url may be null where the platform takes text only.
     */
    public static boolean share(SHARE_MEDIA platform, String title, String text, String url) {
        lastSharePlatform = platform;
        lastShareTitle = title;
        lastShareText = text;
        lastShareUrl = url;
        return true;
    }
}
