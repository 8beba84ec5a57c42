package com.nortetec.bazaar.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortetec.bazaar.engine.data.DynamicConfigsDataBodyConfigInfo;
import com.nortetec.bazaar.engine.utils.GsonUtils;

import java.util.List;

/**
 * Small settings kept in the "configs" SharedPreferences file. Each getter reads the key its
 * setter writes.
 */
public class Configs {
	private static final String PREFS_NAME = "configs";

	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_ARTICLE_LIST_GUIDE = "article_list_guide_done";
	private static final String KEY_ARTICLE_GUIDE = "article_guide_done";
	private static final String KEY_LAST_REQUEST_CONFIG_TIME = "last_request_config_time";
	private static final String KEY_DYNAMIC_CONFIGS = "dynamic_configs";
	private static final String KEY_DOWNLOAD_APP_VERSION = "download_app_version";

	/**
	 * The dynamic configs are requested at most once in this time (one day).
	 */
	private static final long REQUEST_CONFIG_INTERVAL = 24 * 60 * 60 * 1000L;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The logged-in user's token, "" when none.
	 */
	public static String getToken(Context context) {
		return getPreferences(context).getString(KEY_TOKEN, "");
	}

	public static void saveToken(Context context, String token) {
		getPreferences(context).edit().putString(KEY_TOKEN, token).commit();
	}

	/**
	 * The logged-in user's id, "" when nobody is logged in.
	 */
	public static String getUserId(Context context) {
		return getPreferences(context).getString(KEY_USER_ID, "");
	}

	public static void saveUserId(Context context, String userId) {
		getPreferences(context).edit().putString(KEY_USER_ID, userId).commit();
	}

	/**
	 * True until doneArticleListGuide is called.
	 */
	public static boolean needArticleListGuide(Context context) {
		return !getPreferences(context).getBoolean(KEY_ARTICLE_LIST_GUIDE, false);
	}

	public static void doneArticleListGuide(Context context) {
		getPreferences(context).edit().putBoolean(KEY_ARTICLE_LIST_GUIDE, true).commit();
	}

	/**
	 * True until doneArticleGuide is called.
	 */
	public static boolean needArticleGuide(Context context) {
		return !getPreferences(context).getBoolean(KEY_ARTICLE_GUIDE, false);
	}

	public static void doneArticleGuide(Context context) {
		getPreferences(context).edit().putBoolean(KEY_ARTICLE_GUIDE, true).commit();
	}

	/**
	 * True when the dynamic configs were never requested, or last requested at least
	 * REQUEST_CONFIG_INTERVAL ago.
	 */
	public static boolean needRequestDynamicConfig(Context context) {
		long last = getPreferences(context).getLong(KEY_LAST_REQUEST_CONFIG_TIME, 0);
		return System.currentTimeMillis() - last >= REQUEST_CONFIG_INTERVAL;
	}

	public static void saveLastRequestConfigTime(Context context) {
		getPreferences(context).edit().putLong(KEY_LAST_REQUEST_CONFIG_TIME, System.currentTimeMillis()).commit();
	}

	/**
	 * Keeps the received config list, as JSON.
	 */
	public static void setDynamicConfigs(Context context, List<DynamicConfigsDataBodyConfigInfo> configList) {
		getPreferences(context).edit().putString(KEY_DYNAMIC_CONFIGS, GsonUtils.createGson().toJson(configList)).commit();
	}

	/**
	 * The version whose download the user confirmed last.
	 */
	public static void setDownloadAppVersion(Context context, String version) {
		getPreferences(context).edit().putString(KEY_DOWNLOAD_APP_VERSION, version).commit();
	}
}
