package com.nortetec.bazaar.util;

import android.app.Activity;

import com.umeng.socialize.UMSocialStandIn;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Share and social sign-in, handed on to the Umeng stand-in service. The image URL and the flags
 * the callers pass (all false) are not used by the stand-in.
 */
public class UmengShareUtils {

	public interface OnLoginSuccessListener {
		void OnLoginSuccess(String platformName, Map<String, Object> info);
	}

	/**
	 * Weibo takes text only, so the content carries the link.
	 */
	public static void Share2Weibo(Activity activity, String content, String imageUrl, boolean unusedFlag) {
		UMSocialStandIn.share(SHARE_MEDIA.SINA, null, content, null);
	}

	public static void Share2WeiXin(Activity activity, String title, String content, String url,
			String imageUrl, boolean unusedFlag, boolean unusedFlag2) {
		UMSocialStandIn.share(SHARE_MEDIA.WEIXIN, title, content, url);
	}

	public static void Share2WxCircle(Activity activity, String title, String content, String url,
			String imageUrl, boolean unusedFlag, boolean unusedFlag2) {
		UMSocialStandIn.share(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url);
	}

	/**
	 * The title is the mail's subject and the content, which carries the link, its body.
	 */
	public static void Share2Mail(Activity activity, String title, String content, String imageUrl,
			boolean unusedFlag) {
		UMSocialStandIn.share(SHARE_MEDIA.EMAIL, title, content, null);
	}

	/**
	 * The listener gets the platform's name (SHARE_MEDIA.name()) and the profile map.
	 */
	public static void login(Activity activity, SHARE_MEDIA platform, final OnLoginSuccessListener listener) {
		UMSocialStandIn.login(platform, new UMSocialStandIn.LoginListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, Map<String, Object> info) {
				listener.OnLoginSuccess(platform.name(), info);
			}
		});
	}
}
