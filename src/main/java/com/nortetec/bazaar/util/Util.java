package com.nortetec.bazaar.util;

import android.os.Environment;

import com.nortetec.bazaar.MixPlayerApplication;

/**
 * Storage roots. Both paths have no trailing "/" and need no Context, so they can be read while
 * classes are first loaded.
 */
public class Util {

	/**
	 * The external storage root when it is mounted, otherwise getInnerDataPath().
	 */
	public static String getSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return getInnerDataPath();
	}

	/**
	 * The app's private data folder, or the temp folder while the application is not created
	 * yet.
	 */
	public static String getInnerDataPath() {
		MixPlayerApplication application = MixPlayerApplication.getInstance();
		if (application != null) {
			return application.getFilesDir().getParent();
		}
		return System.getProperty("java.io.tmpdir");
	}
}
