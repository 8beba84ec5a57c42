package com.nortetec.bazaar.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.nortetec.bazaar.Constant;
import com.nortetec.bazaar.MainActivity;
import com.nortetec.bazaar.MixPlayerApplication;
import com.nortetec.bazaar.R;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.engine.data.SplashPicDataBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * App helpers: version, running checks, server URLs and dates, toast, keyboard, pictures.
 */
public class CommonUtils {
	/**
	 * The one date format of the server, in GMT.
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Two screen ratios are the same one when they differ by less than this. The closest of
	 * Constant's ratios, IPHONE_6 and IPHONE_6_PLUS, are 0.0009 apart.
	 */
	private static final float RATIO_TOLERANCE = 0.0002F;

	private static final String KEY_IGNORED_VERSION = "ignored_version";

	/**
	 * The app's versionName, or "" when it cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * True when a service of that class name is running.
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo service : services) {
				if (className.equals(service.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the app's MainActivity is already running (created and not finishing).
	 */
	public static boolean isAppRun(Context context) {
		MixPlayerApplication application = MixPlayerApplication.getInstance();
		if (application != null) {
			for (Activity activity : application.listActivities) {
				if (activity instanceof MainActivity && !activity.isFinishing() && !activity.isDestroyed()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An image URL the loader can use: absolute URLs as they are, a server path
	 * ("/upload/a.jpg") joined to the image server. Empty stays empty.
	 */
	public static String getValidImageUrl(Context context, String url) {
		return spliceServer(Common.getImageServer(context), url);
	}

	/**
	 * Same as getValidImageUrl, for other links, against the API root.
	 */
	public static String getValidItemUrl(Context context, String url) {
		return spliceServer(Common.getHost(context), url);
	}

	private static String spliceServer(String server, String url) {
		if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return server + (url.startsWith("/") ? "" : "/") + url;
	}

	/**
	 * Joins the image server to the server paths in the src attributes of the given text (e.g.
	 * an article rendered into a javascript: URL, where quotes and "/" may be escaped as \" and
	 * \/), so that src="/upload/a.jpg" becomes src="http://host/upload/a.jpg". Absolute and
	 * protocol-relative sources stay.
	 */
	public static String spliceResourceUrl(Context context, String url) {
		return url.replaceAll("(src=\\\\?[\"'])\\\\?/(?!\\\\?/)",
				"$1" + Matcher.quoteReplacement(Common.getImageServer(context) + "/"));
	}

	private static SimpleDateFormat getServerDateFormat() {
		SimpleDateFormat format = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}

	/**
	 * A server date ("yyyy-MM-dd HH:mm:ss", GMT) as epoch milliseconds, 0 when it cannot be
	 * parsed.
	 */
	public static long changeServerStringToLong(String date) {
		try {
			return getServerDateFormat().parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Same as changeServerStringToLong.
	 */
	public static long changeServerStringToGMTLong(String date) {
		return changeServerStringToLong(date);
	}

	/**
	 * A server date formatted with pattern in the device's time zone. A date that cannot be
	 * parsed is returned as it is.
	 */
	public static String changeServerStringToGMTDate(String date, String pattern) {
		try {
			Date parsed = getServerDateFormat().parse(date);
			return new SimpleDateFormat(pattern, Locale.getDefault()).format(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
	}

	/**
	 * How long ago time (epoch milliseconds) was: under 10 s just_now, then second_ago,
	 * minutes_ago, hours_ago and days_ago, each given the whole count.
	 */
	public static String getRelativeDate(Context context, long time) {
		long seconds = (System.currentTimeMillis() - time) / 1000;
		if (seconds < 10) {
			return context.getString(R.string.just_now);
		} else if (seconds < 60) {
			return context.getString(R.string.second_ago, seconds);
		} else if (seconds < 60 * 60) {
			return context.getString(R.string.minutes_ago, seconds / 60);
		} else if (seconds < 24 * 60 * 60) {
			return context.getString(R.string.hours_ago, seconds / (60 * 60));
		}
		return context.getString(R.string.days_ago, seconds / (24 * 60 * 60));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the soft keyboard for view, or hides it (from view, or from the activity's window
	 * when view is null).
	 */
	public static void toggleKeyboard(Activity activity, View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			View target = view != null ? view : activity.getWindow().getDecorView();
			imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		}
	}

	public static boolean validateEmail(String email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The splash picture for a screen of that ratio (height over width): Img5, Img6 or Img6Plus
	 * when the ratio is Constant's IPHONE_5, IPHONE_6 or IPHONE_6_PLUS, otherwise ImgOther.
	 */
	public static String getSpalshPic(float ratio, SplashPicDataBody splashPicDataBody) {
		if (Math.abs(ratio - Constant.IPHONE_6_PLUS) < RATIO_TOLERANCE) {
			return splashPicDataBody.getImg6Plus();
		} else if (Math.abs(ratio - Constant.IPHONE_6) < RATIO_TOLERANCE) {
			return splashPicDataBody.getImg6();
		} else if (Math.abs(ratio - Constant.IPHONE_5) < RATIO_TOLERANCE) {
			return splashPicDataBody.getImg5();
		}
		return splashPicDataBody.getImgOther();
	}

	/**
	 * Loads the picture at url and saves it as PNG, named fileName, in the Pictures folder of the
	 * app's storage folder; a toast tells where, or that it failed.
	 */
	public static void savePictureAndRename(final Context context, String url, final String fileName) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				File dir = new File(Common.getBasePath() + "Pictures");
				dir.mkdirs();
				File file = new File(dir, fileName);
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
					MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
					showToast(context, "图片已保存到" + file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
					showToast(context, "图片保存失败");
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showToast(context, "图片保存失败");
			}
		});
	}

	/**
	 * color with its alpha set to ratio (0 transparent, 1 opaque).
	 */
	public static int getColorByRatio(int color, float ratio) {
		int alpha = (int) (Math.max(0F, Math.min(1F, ratio)) * 255);
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Remembers the version the user chose to ignore.
	 */
	public static void saveIgnoredVersion(Context context, String version) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_IGNORED_VERSION, version).commit();
	}

	/**
	 * Creates the app's storage folder and its image cache folder.
	 */
	public static void createNeedCommonFolder() {
		new File(Common.getBasePath() + Common.IMAGE_CACHE_DIR).mkdirs();
	}
}
