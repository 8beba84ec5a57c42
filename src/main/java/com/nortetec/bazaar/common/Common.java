package com.nortetec.bazaar.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.nortetec.bazaar.Constant;
import com.nortetec.bazaar.GlobalSettingParameter;
import com.nortetec.bazaar.util.Util;

import java.io.File;

/**
 * Server addresses, storage paths and log settings shared by the app.
 */
public class Common {
	/**
	 * Default API root, Constant.SERVER_PATH without its trailing "/". getHost falls back to it.
	 */
	public static final String HOST = Constant.SERVER_PATH.substring(0, Constant.SERVER_PATH.length() - 1);

	/**
	 * HOST + ARTICLE_SHARE_ADDRESS + articleId is the shared link of an article.
	 */
	public static final String ARTICLE_SHARE_ADDRESS = "/article/share/";

	/**
	 * Image cache folder, under getBasePath().
	 */
	public static final String IMAGE_CACHE_DIR = "ImageCache/";

	/**
	 * Folder of the crash log. Mci3MLogUtil.configure sets it.
	 */
	public static String MCI_LOG_DIR = "";

	public static final String MCI_LOG_NAME = GlobalSettingParameter.MCI_LOG_NAME;

	/**
	 * Mci3MLogUtil writes nothing while this is false.
	 */
	public static final boolean NEED_PRINT_MCI_LOG = true;

	/**
	 * The API root, "https://host[:port]" (or http) with no trailing "/". The url_root setting overrides
	 * HOST.
	 */
	public static String getHost(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(Constant.KEY_URL_ROOT, HOST);
	}

	/**
	 * Images are served by the API root.
	 */
	public static String getImageServer(Context context) {
		return getHost(context);
	}

	/**
	 * The app's folder on storage, ending with "/".
	 */
	public static String getBasePath() {
		return Util.getSDCardPath() + File.separator + "Bazaar" + File.separator;
	}

	/**
	 * True when serverVersion is newer than currentVersion. The dotted parts are compared as
	 * numbers, a missing part counts as 0: "1.2" < "1.10", "1.0" == "1.0.0".
	 */
	public static boolean compareVersion(String currentVersion, String serverVersion) {
		String[] current = currentVersion == null ? new String[0] : currentVersion.split("\\.");
		String[] server = serverVersion == null ? new String[0] : serverVersion.split("\\.");
		int length = Math.max(current.length, server.length);
		for (int i = 0; i < length; i++) {
			int c = i < current.length ? parseVersionPart(current[i]) : 0;
			int s = i < server.length ? parseVersionPart(server[i]) : 0;
			if (s != c) {
				return s > c;
			}
		}
		return false;
	}

	private static int parseVersionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
