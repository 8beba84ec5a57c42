package com.nortetec.bazaar;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.util.CommonUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePalApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up the screen metrics, fonts, crash log, image loaders and database when the process
 * starts. The metrics and fonts are static, so any class can read them.
 */
public class MixPlayerApplication extends Application {
	private static final String FONT_FZLTCHK = "fonts/FZLTCHK.TTF";
	private static final String FONT_FZLTXHJW = "fonts/FZLTXHJW.TTF";

	private static MixPlayerApplication sInstance;

	private static int sScreenWidth;
	private static int sScreenHeight;
	private static float sScreenDensity;
	private static int sStatusBarHeight;

	/**
	 * Height of a row of the article list: 4/9 of the screen width.
	 */
	public static int mLayoutHeight;

	/**
	 * Height of the list header, set by ArticleListFragment.
	 */
	public static int mEmptyHeight;

	private static Typeface sTypefaceFZLTCHK;
	private static Typeface sTypefaceFZLTXHJW;

	/**
	 * Activities to finish together, e.g. on a forced upgrade.
	 */
	public List<Activity> listActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;

		// The metrics come first: Constant copies them when it is first loaded.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
		sScreenDensity = dm.density;
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		sStatusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;
		mLayoutHeight = sScreenWidth * 4 / 9;

		sTypefaceFZLTCHK = loadTypeface(FONT_FZLTCHK);
		sTypefaceFZLTXHJW = loadTypeface(FONT_FZLTXHJW);

		Mci3MLogUtil.configure();
		Thread.setDefaultUncaughtExceptionHandler(new MixCrashHandler());

		CommonUtils.createNeedCommonFolder();
		File cacheDir = new File(Common.getBasePath() + Common.IMAGE_CACHE_DIR);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(cacheDir, getCacheDir(), new Md5FileNameGenerator()))
				.build();
		ImageLoader.getInstance().init(config);

		Fresco.initialize(this);
		LitePalApplication.initialize(this);
	}

	/**
	 * The font asset, or null when it cannot be loaded.
	 */
	private Typeface loadTypeface(String path) {
		try {
			return Typeface.createFromAsset(getAssets(), path);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static MixPlayerApplication getInstance() {
		return sInstance;
	}

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	public static int getScreenHeight() {
		return sScreenHeight;
	}

	public static float getScreenDensity() {
		return sScreenDensity;
	}

	public static int getStatusBarHeight() {
		return sStatusBarHeight;
	}

	/**
	 * Width of a row of the article list: the screen width.
	 */
	public static int getLayoutWidth() {
		return sScreenWidth;
	}

	public static int getLayoutHeight() {
		return mLayoutHeight;
	}

	/**
	 * Size of the article picture, in the list rows and atop the detail: the row's size.
	 */
	public static int getUiWidth() {
		return sScreenWidth;
	}

	public static int getUiHeight() {
		return mLayoutHeight;
	}

	/**
	 * The bold font, or null.
	 */
	public static Typeface getTypefaceFZLTCHK() {
		return sTypefaceFZLTCHK;
	}

	/**
	 * The light font, or null.
	 */
	public static Typeface getTypefaceFZLTXHJW() {
		return sTypefaceFZLTXHJW;
	}
}
