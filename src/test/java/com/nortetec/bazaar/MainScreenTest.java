/*
 * Checks the main screen under Robolectric against a stub content server started and stopped
 * around each test: the latest channel's ad header and list, per-channel refresh and paging, empty
 * or failed channel pages, the unread-reply badge, the version check, the image cache row and
 * double-back exit. Tests drive the screen through TestEnv, which launches the app, finds a
 * channel's list and clicks side-menu rows by id. Where a request is itself what is checked,
 * TestEnv.record captures Messages matching a predicate on their what code and data, and waitFor
 * polls until the expected count arrives.
 */
package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;
import com.nortetec.bazaar.ui.fragment.ArticleListFragment;
import com.nortetec.bazaar.ui.widget.AdView;
import com.nortetec.bazaar.ui.widget.CustomHoloLightDialog;
import com.nortetec.bazaar.ui.widget.viewpager.TransformPageIndicator;
import com.nortetec.bazaar.util.AppUpgradeService;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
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
	public void latestChannelShowsTheAdsAndTheSevenDayList() {
		MainActivity main = TestEnv.launchApp().get();
		ListView latest = TestEnv.list(main, 1);
		// The ad header takes position 0, so 22 is the header plus 21 articles from the last seven
		// days; position 21, the last row, is article 121.
		assertTrue(TestEnv.waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() == 22));
		AdView ads = (AdView) latest.getChildAt(0);
		ViewGroup dots = (ViewGroup) ads.findViewById(R.id.point_layout);
		// Waits until the ad header has built its three indicator dots.
		assertTrue(TestEnv.waitFor(() -> dots.getChildCount() == 3));
		assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());

		assertEquals("城市新地铁线路今日开通", ((TextView) latest.getChildAt(1).findViewById(R.id.title)).getText().toString());
		assertEquals(121, ((ArticleData) latest.getItemAtPosition(21)).getArticleId());
	}

	@Test
	public void channelRefreshesWithPageOneAndPagesOnByDate() {
		MainActivity main = TestEnv.launchApp().get();
		TransformPageIndicator tabs = (TransformPageIndicator) main.findViewById(R.id.main_page_indicator);
		// Tabs come from the server's channel list, so the click waits until all five exist.
		assertTrue(TestEnv.waitFor(() -> TestEnv.tabTexts(tabs).size() == 5));
		((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
		ListView tech = TestEnv.list(main, 2);
		PullToRefreshListView pullable = (PullToRefreshListView) tech.getParent();
		assertTrue(TestEnv.waitFor(() -> tech.getAdapter() != null && tech.getAdapter().getCount() == 8));
		// Captures the requests with what 7 for channel 2, so each pull can be checked by its page
		// index and date bound.
		List<Message> sent = TestEnv.record(msg -> msg.what == 7 && msg.getData().getInt("key_channel_id") == 2);

		TestEnv.pullDown(pullable);
		assertTrue(TestEnv.waitFor(() -> sent.size() == 1));
		// A refresh asks for page 1 with max_date 0.
		assertEquals(1, sent.get(0).getData().getInt("key_page_index"));
		assertEquals(0L, sent.get(0).getData().getLong("max_date"));
		assertEquals(8, tech.getCount());
		// Counting distinct article ids checks that the refresh replaced the rows instead of
		// appending copies.
		assertEquals(8, distinctArticles(tech));

		TestEnv.pullUp(pullable);
		assertTrue(TestEnv.waitFor(() -> sent.size() == 2));
		// The next page is page 2, bounded by the publish date of the list's last row.
		assertEquals(2, sent.get(1).getData().getInt("key_page_index"));
		// the publish date of the last row, article 126
		assertEquals(LocalDateTime.of(2024, 5, 24, 0, 0).toInstant(ZoneOffset.UTC).toEpochMilli(),
				sent.get(1).getData().getLong("max_date"));
		assertEquals(8, tech.getCount());
		assertEquals(8, distinctArticles(tech));
	}

	@Test
	public void channelPagesKeepTheirChannelWhenMainIsRecreated() {
		ActivityController<MainActivity> app = TestEnv.launchApp();
		ListView tech = TestEnv.list(app.get(), 2);
		assertTrue(TestEnv.waitFor(() -> tech.getAdapter() != null && tech.getAdapter().getCount() == 8));
		// recreate rebuilds MainActivity and its pager fragments; the channel-2 page must still
		// show that channel's articles.
		app.recreate();

		ListView again = TestEnv.list(app.get(), 2);
		assertTrue(TestEnv.waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 8));
		assertEquals("国产芯片迎来新突破", ((ArticleData) again.getItemAtPosition(0)).getTitle());
	}

	@Test
	public void channelPageWithNoArticlesOrNoAnswerShowsTheRetry() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// Channel 99 has no articles on the stub server, which must show the retry view and hide
		// the spinner.
		View empty = channelPage(host, 99);
		assertTrue(TestEnv.waitFor(() -> empty.findViewById(R.id.loading_failed).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, empty.findViewById(R.id.loading).getVisibility());

		// Pointing the host at an unreachable URL makes the next page's request fail, which must
		// end in the same retry view.
		TestEnv.pointHostAt(TestEnv.deadUrl());
		View failed = channelPage(host, 98);
		assertTrue(TestEnv.waitFor(() -> failed.findViewById(R.id.loading_failed).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, failed.findViewById(R.id.loading).getVisibility());
	}

	/** Shows the channel's page, as the main pager does, in place of the host's content. */
	private static View channelPage(FragmentActivity host, int channelId) {
		ArticleListFragment page = ArticleListFragment.newInstance(0, channelId);
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commit();
		// executePendingTransactions runs the commit now, so the fragment's view exists when it is
		// returned.
		host.getSupportFragmentManager().executePendingTransactions();
		return page.getView();
	}

	@Test
	public void badgeFollowsHasCommentOfTheUserInfoAtStart() throws Exception {
		TestEnv.loginAsReader();
		ContentValues read = new ContentValues();
		read.put("hascomment", 0);
		// Clearing hascomment in every stored user row means a badge shown at start can only come
		// from the server's answer.
		DataSupport.updateAll(UserInfoDataBody.class, read);

		ActivityController<MainActivity> app = TestEnv.launchApp();
		MainActivity main = app.get();
		assertEquals("读者小王", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		View badge = main.findViewById(R.id.main_top_ll).findViewById(R.id.comment_note_img);
		// Both the top bar badge and the badge on side-menu row 100 must turn visible.
		assertTrue(TestEnv.waitFor(() -> badge.getVisibility() == View.VISIBLE));
		assertTrue(TestEnv.waitFor(() -> TestEnv.menuRow(main, 100).findViewById(R.id.comment_note_img).getVisibility()
				== View.VISIBLE));

		// 我的评论 fetches the replies to the user, which reads them
		List<Message> replies = TestEnv.record(msg -> msg.what == 14);
		TestEnv.clickMenuRow(main, 100);
		ActivityController<MyCommentActivity> myComments = TestEnv.follow(MyCommentActivity.class);
		// Waiting for the what 14 answer makes sure the replies were fetched, which marks them
		// read, before the screens are torn down.
		assertTrue(TestEnv.waitFor(() -> !replies.isEmpty()));
		myComments.pause().stop().destroy();
		app.pause().stop().destroy();
		// With every reply read, a fresh start shows no badge; the editor's new reply to comment 3
		// turns it back on.
		assertFalse(badgeAtStart());

		TestEnv.serverComment(server, TestEnv.serverLogin(server, "editor@example.com", "editor123"), 101, 3, "又一条回复");
		assertTrue(badgeAtStart());
	}

	/** Starts the app again, tells whether the badge shows once the server has answered for the user, and closes it. */
	private static boolean badgeAtStart() {
		// Waits for the what 22 answer before reading the badge, so the server has answered for
		// the user.
		List<Message> answers = TestEnv.record(msg -> msg.what == 22);
		ActivityController<MainActivity> app = TestEnv.launchApp();
		assertTrue(TestEnv.waitFor(() -> !answers.isEmpty()));
		boolean shown = app.get().findViewById(R.id.main_top_ll).findViewById(R.id.comment_note_img).getVisibility() == View.VISIBLE;
		app.pause().stop().destroy();
		return shown;
	}

	@Test
	public void newerVersionFromMenuOpensTheUpdateDialogAndConfirmStartsTheUpgrade() {
		// 9.9 is newer than the app's version; with 0 passed here, the started service gets
		// force_update false.
		server.setAppVersion("9.9", 0);
		MainActivity main = TestEnv.launchApp().get();
		TestEnv.clickMenuRow(main, 105);
		assertTrue(TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomHoloLightDialog));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog text names the offered version.
		assertTrue(((TextView) dialog.findViewById(R.id.custom_holo_light_dialog_message_content)).getText().toString().contains("9.9"));

		dialog.findViewById(R.id.custom_holo_light_dialog_button_positive).performClick();
		// Confirming closes the dialog and starts AppUpgradeService with the version name.
		assertFalse(dialog.isShowing());
		Intent upgrade = nextStartedService(AppUpgradeService.class);
		assertNotNull(upgrade);
		assertEquals("9.9", upgrade.getStringExtra("version_name"));
		assertFalse(upgrade.getBooleanExtra("force_update", true));
	}

	@Test
	public void currentVersionOpensNoUpdateDialogAtStartOrFromMenu() {
		Application app = RuntimeEnvironment.getApplication();
		AppUpgradeService service = Robolectric.buildService(AppUpgradeService.class).create().get();
		// Registering the real service's binder lets the screen's bindService calls to
		// AppUpgradeService connect under Robolectric.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppUpgradeService.class),
				service.onBind(new Intent(app, AppUpgradeService.class)));
		// Counts version answers: one from start-up, one from the menu row.
		List<Message> answers = TestEnv.record(msg -> msg.what == 0);

		MainActivity main = TestEnv.launchApp().get();
		assertTrue(TestEnv.waitFor(() -> answers.size() == 1));
		assertNull(ShadowDialog.getLatestDialog());

		TestEnv.clickMenuRow(main, 105);
		assertTrue(TestEnv.waitFor(() -> answers.size() == 2));
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// The latest dialog is closed and is not the update dialog, so no update prompt is left
		// up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomHoloLightDialog);
	}

	@Test
	public void clearCacheEmptiesTheImageCacheAndShowsTheNewSize() throws Exception {
		// A 2 MiB file planted in the image cache directory makes the menu row read 2.00M;
		// setLength gives it that size without writing data.
		File planted = new File(Common.getBasePath() + Common.IMAGE_CACHE_DIR, "planted");
		planted.getParentFile().mkdirs();
		try (RandomAccessFile file = new RandomAccessFile(planted, "rw")) {
			file.setLength(2 * 1024 * 1024);
		}
		MainActivity main = TestEnv.launchApp().get();
		assertEquals("2.00M", cacheSize(main));

		TestEnv.clickMenuRow(main, 103);
		// The row is polled because clearing may finish after the click returns.
		assertTrue(TestEnv.waitFor(() -> "0.00M".equals(cacheSize(main))));
		assertFalse(planted.exists());
	}

	@Test
	public void twoBacksWithinThreeSecondsExit() {
		MainActivity main = TestEnv.launchApp().get();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Idling 3000 ms on the main looper lets the three-second window lapse, so the next back
		// counts as a first press again and shows a second toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		back(main);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(main.isFinishing());

		back(main);
		// A back within the window after that second toast finishes the activity.
		assertTrue(main.isFinishing());
	}

	private static int distinctArticles(ListView list) {
		Set<Integer> ids = new HashSet<>();
		// Each row's article id goes into a set where duplicates collapse, so the result equals
		// getCount only when every row is a different article.
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((ArticleData) list.getItemAtPosition(i)).getArticleId());
		}
		return ids.size();
	}

	private static String cacheSize(MainActivity main) {
		// Reads the size label of side-menu row 103, the clear-cache row.
		return ((TextView) TestEnv.menuRow(main, 103).findViewById(R.id.cache_size)).getText().toString();
	}

	private static Intent nextStartedService(Class<?> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Drains the started-service queue, skipping starts of other services and starts of
			// this one without a version_name extra.
			if (type.getName().equals(intent.getComponent().getClassName()) && intent.hasExtra("version_name")) {
				return intent;
			}
		}
		return null;
	}

	private static void back(MainActivity main) {
		// A full press needs both the down and the up event.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
