package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.widget.AutoScrollViewPager;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.viewpager.TransformPageIndicator;

import java.io.File;
import java.net.ServerSocket;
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
	private static final List<String> TABS = List.of("要闻", "最新", "科技", "生活", "视频");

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
	public void startReachesMainWithTheServersChannelsAsTabs() {
		ActivityController<PreSplashActivity> preSplash = Robolectric.buildActivity(PreSplashActivity.class, launcher()).setup();
		SplashActivity splash = TestEnv.follow(SplashActivity.class).get();
		MainActivity main = toMain().get();

		assertTrue(preSplash.get().isFinishing());
		assertTrue(TestEnv.waitFor(splash::isFinishing));
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		assertTrue(TestEnv.waitFor(() -> tabTexts(tabs).equals(TABS)));
		assertEquals("最新", tabTexts(tabs).get(((ViewPager) main.findViewById(R.id.main_viewpager)).getCurrentItem()));
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		assertEquals(7, menu.getCount());
		assertEquals("登录", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void launchIntentWithAnArticleIsHandedOnToThatArticle() {
		Robolectric.buildActivity(PreSplashActivity.class, launcher().putExtra("ArticleId", 102).putExtra("Type", 3)).setup();
		TestEnv.follow(SplashActivity.class);
		TestEnv.follow(MainActivity.class);
		AnimatorAttributes opened = (AnimatorAttributes) TestEnv.follow(ArticleDetailActivity.class).get().getIntent()
				.getSerializableExtra("data");
		assertEquals(102, opened.getItems().get(0).getArticleId());
	}

	@Test
	public void splashAndAdClicksOpenTheirPages() {
		Robolectric.buildActivity(PreSplashActivity.class, launcher()).setup();
		SplashActivity splash = TestEnv.follow(SplashActivity.class).get();
		assertTrue(TestEnv.waitFor(() -> DataEngineContext.getInstance().getSplashPic() != null));
		splash.findViewById(R.id.ad_img).performClick();
		assertEquals(server.url() + "/page/promo.html", loadedUrl(TestEnv.follow(WebViewActivity.class).get()));

		MainActivity main = toMain().get();
		View ads = list(main, 1).getChildAt(0);
		ViewGroup dots = (ViewGroup) ads.findViewById(R.id.point_layout);
		assertTrue(TestEnv.waitFor(() -> dots.getChildCount() == 3));
		AutoScrollViewPager pager = (AutoScrollViewPager) ads.findViewById(R.id.id_adview);
		pager.setCurrentItem(1);
		tap(pager);
		assertEquals(server.url() + "/page/promo.html", loadedUrl(TestEnv.follow(WebViewActivity.class).get()));
	}

	@Test
	public void uncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<>();
		// the runtime's own handler, which a device has before the application starts
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		try {
			((MixPlayerApplication) RuntimeEnvironment.getApplication()).onCreate();
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("crash for the log");
			});
			worker.start();
			worker.join();

			String log = new String(Files.readAllBytes(new File(Common.MCI_LOG_DIR, Common.MCI_LOG_NAME).toPath()), "UTF-8");
			assertTrue(log.contains("[class:" + StartTest.class.getName() + "]"));
			assertTrue(log.contains("ExceptionName:java.lang.IllegalStateException"));
			assertEquals(1, passedOn.size());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}

	@Test
	public void secondStartWithTheServerDownShowsTheCachedList() throws Exception {
		ActivityController<MainActivity> first = start();
		ListView online = list(first.get(), 1);
		assertTrue(TestEnv.waitFor(() -> online.getAdapter() != null && online.getAdapter().getCount() == 22));
		first.pause().stop().destroy();
		server.stop();
		server = null;
		// a new process: fresh singletons, the application created again
		TestEnv.stop(null);
		((MixPlayerApplication) RuntimeEnvironment.getApplication()).onCreate();

		MainActivity main = start().get();
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		assertTrue(TestEnv.waitFor(() -> tabTexts(tabs).equals(TABS)));
		ListView cached = list(main, 1);
		assertTrue(TestEnv.waitFor(() -> !DataEngineContext.getInstance().isRequestInQueue(2)
				&& cached.getAdapter() != null && cached.getAdapter().getCount() == 22));
		assertEquals("城市新地铁线路今日开通", ((ArticleData) cached.getItemAtPosition(1)).getTitle());
		View page = (View) cached.getParent().getParent();
		assertEquals(View.GONE, page.findViewById(R.id.loading_failed).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
	}

	@Test
	public void failedChannelsShowTheRetryWhichLoadsThem() throws Exception {
		TestEnv.pointHostAt(deadUrl());
		MainActivity main = start().get();
		View failed = main.findViewById(R.id.channel_loading_failed);
		assertTrue(TestEnv.waitFor(() -> failed.getVisibility() == View.VISIBLE));
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		assertEquals(0, tabTexts(tabs).size());

		TestEnv.pointHostAt(server.url());
		failed.performClick();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.channel_loading).getVisibility());
		assertTrue(TestEnv.waitFor(() -> tabTexts(tabs).equals(TABS)));
		assertEquals(View.GONE, main.findViewById(R.id.channel_loading).getVisibility());
		assertEquals(View.GONE, failed.getVisibility());
	}

	/** PreSplashActivity -> SplashActivity -> MainActivity, as the host runs them. */
	static ActivityController<MainActivity> start() {
		Robolectric.buildActivity(PreSplashActivity.class, launcher()).setup();
		TestEnv.follow(SplashActivity.class);
		return toMain();
	}

	/** Lets the splash run its timer until it opens MainActivity, and starts that. */
	static ActivityController<MainActivity> toMain() {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(app).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			sleep(20);
		}
		return TestEnv.follow(MainActivity.class);
	}

	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), PreSplashActivity.class);
	}

	static List<String> tabTexts(TransformPageIndicator indicator) {
		ViewGroup strip = (ViewGroup) indicator.getChildAt(0);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			texts.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** The article list of the channel page at that pager position. */
	static ListView list(MainActivity main, int page) {
		Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + page);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static String loadedUrl(WebViewActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	private static String deadUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}
}
