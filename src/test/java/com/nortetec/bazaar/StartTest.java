/*
 * Drives the app's launch path under Robolectric against a stub content server: PreSplashActivity,
 * then SplashActivity, then MainActivity, each started by hand from the intent the one before it
 * recorded. setUp starts a fresh server and points the app's host preference at it. tearDown stops
 * the server and drops the process-wide singletons, so each test begins as a new process would.
 * The tests check the tabs and menu that Main builds, and the pages opened by a launch intent or
 * by taps on the splash and banner ads. They also cover leaving during the splash, the crash log,
 * the cached list shown when the server is down, and the channel retry.
 */
package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.AdDataBody;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.adapter.ADImageAdapter;
import com.nortetec.bazaar.ui.widget.AutoScrollViewPager;
import com.nortetec.bazaar.ui.widget.viewpager.TransformPageIndicator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Channel names in the order the stub's channel list should give them; tests compare whole
	 * lists, so an extra, missing or reordered tab fails.
	 */
	private static final List<String> TABS = List.of("要闻", "最新", "科技", "生活", "视频");

	/**
	 * Set to null by the cached-list test after it stops the server itself, so tearDown's
	 * TestEnv.stop skips stopping it a second time.
	 */
	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	@Test
	public void startReachesMainWithTheServersChannelsAsTabs() throws Exception {
		// The controller is kept so the test can check later that PreSplashActivity finished after
		// handing on.
		ActivityController<PreSplashActivity> preSplash = Robolectric.buildActivity(PreSplashActivity.class, TestEnv.launcher())
				.setup();
		SplashActivity splash = TestEnv.follow(SplashActivity.class).get();
		// the picture shows after a second and zooms only as frames draw it: with none drawn, the splash stays
		for (int i = 0; i < 25; i++) {
			// 25 steps of 100 ms give 2.5 s of main-looper time, and no frame is drawn in any of
			// them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Real time also passes between steps, so worker threads can deliver their answers.
			Thread.sleep(20);
		}
		// The picture is visible, yet with no frame drawn the splash has not asked for the next
		// screen.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_img).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// toMain draws a frame at each step, which lets the zoom run until the splash starts
		// MainActivity.
		MainActivity main = TestEnv.toMain().get();

		assertTrue(preSplash.get().isFinishing());
		// waitFor keeps running the main looper until the splash reports it is finishing.
		assertTrue(TestEnv.waitFor(splash::isFinishing));
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		// Tabs fill in only after the channel request answers on a worker thread, so this polls
		// instead of reading once.
		assertTrue(TestEnv.waitFor(() -> TestEnv.tabTexts(tabs).equals(TABS)));
		// The pager opens on index 1 of TABS, not on the first tab.
		assertEquals("最新", TestEnv.tabTexts(tabs).get(((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem()));
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// The ListView's own count, which includes position 0 that TestEnv.menuPosition uses for
		// the user header.
		assertEquals(7, menu.getCount());
		// No login happens in this test, so the header shows its logged-out label.
		assertEquals("登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void launchIntentWithAnArticleIsHandedOnToThatArticle() {
		// The article id and type extras on the launch intent must travel through both splash
		// screens to the detail screen.
		Robolectric.buildActivity(PreSplashActivity.class, TestEnv.launcher().putExtra("ArticleId", 102).putExtra("Type", 3))
				.setup();
		// There is no toMain wait here, so MainActivity must already be requested once the splash
		// is set up, or follow throws.
		TestEnv.follow(SplashActivity.class);
		TestEnv.follow(MainActivity.class);
		assertEquals(102, TestEnv.openedArticle());
	}

	@Test
	public void splashAndAdClicksOpenTheirPages() {
		Robolectric.buildActivity(PreSplashActivity.class, TestEnv.launcher()).setup();
		SplashActivity splash = TestEnv.follow(SplashActivity.class).get();
		// The click leads somewhere only once the engine holds the splash picture data.
		assertTrue(TestEnv.waitFor(() -> DataEngineContext.getInstance().getSplashPic() != null));
		splash.findViewById(R.id.ad_img).performClick();
		// The splash ad's link is the stub's promo page, loaded into WebViewActivity's WebView.
		assertEquals(server.url() + "/page/promo.html", loadedUrl(TestEnv.follow(WebViewActivity.class).get()));

		MainActivity main = TestEnv.toMain().get();
		// Row 0 of the second channel's list holds the ad banner.
		View ads = TestEnv.list(main, 1).getChildAt(0);
		ViewGroup dots = (ViewGroup) ads.findViewById(R.id.point_layout);
		// Three dots mean the banner has three ads bound.
		assertTrue(TestEnv.waitFor(() -> dots.getChildCount() == 3));
		AutoScrollViewPager pager = (AutoScrollViewPager) ads.findViewById(R.id.id_adview);
		pager.setCurrentItem(1);
		// the third ad's page is made now, next to the second
		assertTrue(TestEnv.waitFor(((ADImageAdapter) pager.getAdapter())::isAdImageDownLoadComplete));
		// The tap is sent as raw touch events to the pager instead of performClick; the second ad
		// links to the promo page.
		tap(pager);
		assertEquals(server.url() + "/page/promo.html", loadedUrl(TestEnv.follow(WebViewActivity.class).get()));
		pager.setCurrentItem(0);
		tap(pager);
		// The first ad opens article 102 in the detail screen instead of a web page.
		assertEquals(102, TestEnv.openedArticle());
	}

	@Test
	public void backWithinTheSplashsFirstSecondEndsTheStart() throws Exception {
		Robolectric.buildActivity(PreSplashActivity.class, TestEnv.launcher()).setup();
		ActivityController<SplashActivity> splash = TestEnv.follow(SplashActivity.class);
		// Real time, not looper time, passes here, so the press comes while the splash is still in
		// its first second.
		Thread.sleep(100);
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Running three seconds of posted tasks after destroy shows that no delayed start still
		// fires once back was pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		// Storage is reported as mounted before onCreate runs and before the crash is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Saved so the finally block restores the runner's handler for the tests that follow.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<>();
		// the runtime's own handler, which a device has before the application starts
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		try {
			((MixPlayerApplication) RuntimeEnvironment.getApplication()).onCreate();
			// Thrown on a separate thread so it goes uncaught and reaches the default handler set
			// by onCreate; join waits until that handler has run.
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("crash for the log");
			});
			worker.start();
			worker.join();

			String log = new String(Files.readAllBytes(new File(Common.MCI_LOG_DIR, Common.MCI_LOG_NAME).toPath()), "UTF-8");
			// The lambda's body is compiled into StartTest, so the logged class is this test
			// class.
			assertTrue(log.contains("[class:" + StartTest.class.getName() + "]"));
			assertTrue(log.contains("ExceptionName:java.lang.IllegalStateException"));
			// The app's handler also passes the exception on to the handler it replaced, exactly
			// once.
			assertEquals(1, passedOn.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void secondStartWithTheServerDownShowsTheCachedList() throws Exception {
		ActivityController<MainActivity> first = TestEnv.launchApp();
		ListView online = TestEnv.list(first.get(), 1);
		// Waits for 22 entries online, the count the cached list must match after the restart.
		assertTrue(TestEnv.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 22));
		// The banner's image URLs as the online start bound them, to compare with what the cache
		// restores.
		List<String> banner = banner(online);
		first.pause().stop().destroy();
		// With the server gone, anything the second start shows must come from what the first
		// start stored.
		server.stop();
		server = null;
		// a new process: fresh singletons, the application created again
		TestEnv.stop(null);
		((MixPlayerApplication) RuntimeEnvironment.getApplication()).onCreate();

		MainActivity main = TestEnv.launchApp().get();
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		assertTrue(TestEnv.waitFor(() -> TestEnv.tabTexts(tabs).equals(TABS)));
		ListView cached = TestEnv.list(main, 1);
		// Also waits until the engine no longer reports request 2 as queued, so the failed request
		// cannot change the list after the checks.
		assertTrue(TestEnv.waitFor(() -> !DataEngineContext.getInstance().isRequestInQueue(2)
				&& cached.getAdapter() != null && cached.getAdapter().getCount() == 22));
		// Position 1 holds the first article, after the banner row at position 0.
		assertEquals("城市新地铁线路今日开通", ((ArticleData) cached.getItemAtPosition(1)).getTitle());
		assertEquals(banner, banner(cached));
		// Two levels above the ListView is the channel page that holds the loading and failure
		// views.
		View page = (View) cached.getParent().getParent();
		assertEquals(View.GONE, page.findViewById(R.id.loading_failed).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void failedChannelsShowTheRetryWhichLoadsThem() throws Exception {
		// The host points at a port with no listener before launch, so the channel request fails.
		TestEnv.pointHostAt(TestEnv.deadUrl());
		MainActivity main = TestEnv.launchApp().get();
		View failed = main.findViewById(R.id.channel_loading_failed);
		assertTrue(TestEnv.waitFor(() -> failed.getVisibility() == View.VISIBLE));
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		assertEquals(0, TestEnv.tabTexts(tabs).size());

		// The host is repointed before the click, so the retry reaches the live server.
		TestEnv.pointHostAt(server.url());
		failed.performClick();
		// The click swaps the failure view for the loading view at once, before any answer
		// arrives.
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.channel_loading).getVisibility());
		assertTrue(TestEnv.waitFor(() -> TestEnv.tabTexts(tabs).equals(TABS)));
		assertEquals(View.GONE, main.findViewById(R.id.channel_loading).getVisibility());
		assertEquals(View.GONE, failed.getVisibility());
	}

	/**
	 * A down and an up 50 ms apart at (10, 10), sharing one down time so they form a single
	 * gesture.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The images of the latest channel's banner, in its order. */
	private static List<String> banner(ListView latest) {
		// Row 0 is the banner row, as in the tests above.
		ViewGroup dots = (ViewGroup) latest.getChildAt(0).findViewById(R.id.point_layout);
		assertTrue(TestEnv.waitFor(() -> dots.getChildCount() == 3));
		ViewPager pager = (ViewPager) latest.getChildAt(0).findViewById(R.id.id_adview);
		List<String> images = new ArrayList<>();
		// Reads one adapter item per dot, so it returns as many images as there are dots, three
		// here.
		for (int i = 0; i < dots.getChildCount(); i++) {
			images.add(((AdDataBody) ((ADImageAdapter) pager.getAdapter()).getItem(i)).getImg());
		}
		return images;
	}

	private static String loadedUrl(WebViewActivity page) {
		// The shadow WebView records the last URL passed to it.
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
