/*
 * Drives the app's account screens end to end under Robolectric against a local ContentServer
 * started fresh for each test. Each test launches MainActivity, opens a screen from the side menu,
 * fills and taps real views, then checks up to three places: the users or feedback the server
 * stored, the values Configs keeps in the application context, and what MainActivity's menu header
 * shows. Asynchronous replies are awaited with TestEnv.waitFor or by running the main looper.
 * drain shows that a request was never sent by waiting until a later request is answered. The
 * field main is shared with the helpers, so one MainActivity serves the whole test.
 */
package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.data.UserInfoDataBody;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** Login, social login, register, account settings, favourites, search and feedback (jobs 15-18, 21-23). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Started in setUp and stopped in tearDown, so each test sees the server's initial data; tests
	 * read its users and feedback to check what the app sent.
	 */
	private ContentServer server;
	/**
	 * Null until fromMenu or a test launches the app; headerName reads from it, so a test that
	 * calls headerName must have opened a screen through fromMenu first.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	@Test
	public void loginStoresTheTokenAndTheUserAndTheMenuShowsTheName() {
		LoginActivity login = fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
		login(login, "reader@example.com", "reader123");

		// Waiting on isFinishing lets the asynchronous login reply land before the stored token
		// and user are read below.
		assertTrue(TestEnv.waitFor(login::isFinishing));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		UserInfoDataBody user = DataEngineContext.getInstance().getUserInfoDataBody();
		assertEquals("读者小王", user.getNickName());
		// The user id is kept as a string, here "1" for the reader account in the server's data.
		assertEquals("1", Configs.getUserId(context()));
		assertFalse(Configs.getToken(context()).isEmpty());
		// The saved token must be the very one the engine's user carries, not just any non-empty
		// value.
		assertEquals(user.getToken(), Configs.getToken(context()));
		// MainActivity stays open under the login screen, so this checks that its menu header
		// picked up the nickname after login.
		assertEquals("读者小王", headerName());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
		LoginActivity login = fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
		login(login, "reader@example.com", "wrong");

		// The toast text comes from the server's reply, so the test waits for that exact text
		// rather than for any toast.
		assertTrue(TestEnv.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		// A refused login keeps the screen open for another try.
		assertFalse(login.isFinishing());
		assertNull(DataEngineContext.getInstance().getUserInfoDataBody());
		// Configs reports a missing value as an empty string, not null.
		assertEquals("", Configs.getToken(context()));
		assertEquals("", Configs.getUserId(context()));
		assertEquals("登录", headerName());
	}

	@Test
	public void weiboLoginThroughTheStandInLogsIn() {
		LoginActivity login = fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
		// The social login finishes with no further input in this test, so the screen finishing
		// means the app's own login with the returned profile also succeeded.
		login.findViewById(R.id.weibo).performClick();

		assertTrue(TestEnv.waitFor(login::isFinishing));
		// Looks the new account up on the server to compare its nickname and id with what the app
		// stored and shows.
		Map<String, Object> user = server.user("1_sina-standin-user");
		assertEquals("sina-standin-name", user.get("NickName"));
		assertEquals(String.valueOf(user.get("UserId")), Configs.getUserId(context()));
		assertFalse(Configs.getToken(context()).isEmpty());
		assertEquals("sina-standin-name", headerName());
	}

	@Test
	public void registerCreatesTheUserAndLogsIn() {
		LoginActivity login = fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
		login.findViewById(R.id.reg).performClick();
		// Peeking reads the intent LoginActivity started without taking it off the queue; it is
		// kept so the register result can be handed back to the login screen at the end.
		Intent registerIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		RegisterActivity register = TestEnv.follow(RegisterActivity.class).get();
		register(register, "new@example.com", "新读者", "secret1", "secret1");

		assertTrue(TestEnv.waitFor(register::isFinishing));
		Map<String, Object> user = server.user("new@example.com");
		assertEquals("新读者", user.get("NickName"));
		// The server keeps the password exactly as registered, so it can be compared directly.
		assertEquals("secret1", user.get("Password"));
		assertEquals(String.valueOf(user.get("UserId")), Configs.getUserId(context()));
		assertEquals(DataEngineContext.getInstance().getUserInfoDataBody().getToken(), Configs.getToken(context()));
		assertEquals("新读者", headerName());
		// The result is delivered to LoginActivity by hand with the intent that started
		// registration; LoginActivity must then finish too.
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		shadowOf(login).receiveResult(registerIntent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void closedLoginAndRegisterScreensLeaveTheEngine() throws Exception {
		main = TestEnv.launchApp().get();
		TestEnv.clickMenuRow(main, TestEnv.MENU_HEADER);
		ActivityController<LoginActivity> login = TestEnv.follow(LoginActivity.class);
		login.get().findViewById(R.id.reg).performClick();
		ActivityController<RegisterActivity> register = TestEnv.follow(RegisterActivity.class);
		// Reads the engine's private mMessageReceiver map by reflection; the test treats its keys
		// as the screens currently registered for engine replies.
		Field field = DataEngineContext.class.getDeclaredField("mMessageReceiver");
		field.setAccessible(true);
		Map<?, ?> receivers = (Map<?, ?>) field.get(DataEngineContext.getInstance());
		assertTrue(receivers.containsKey(login.get()) && receivers.containsKey(register.get()));

		// Each screen is closed with its close button and then taken through pause, stop and
		// destroy, the order Android uses, so unregistering in any of those callbacks is covered.
		register.get().findViewById(R.id.close).performClick();
		register.pause().stop().destroy();
		login.get().findViewById(R.id.close).performClick();
		login.pause().stop().destroy();
		// receivers is the live map read above, so these checks see removals made during destroy.
		assertFalse(receivers.containsKey(register.get()));
		assertFalse(receivers.containsKey(login.get()));
	}

	@Test
	public void nicknameAndPasswordChangesReachTheServerAndTheNewPasswordLogsIn() {
		// Signing in first makes the same header row lead to account settings instead of login.
		TestEnv.loginAsReader();
		AccountSettingActivity settings = fromMenu(TestEnv.MENU_HEADER, AccountSettingActivity.class);
		assertEquals("读者小王", text(settings, R.id.user_name));

		settings.findViewById(R.id.nick_name_ll).performClick();
		ChangeNickNameActivity nick = TestEnv.follow(ChangeNickNameActivity.class).get();
		EditText input = nick.findViewById(R.id.input);
		// The nickname field starts filled with the current name.
		assertEquals("读者小王", input.getText().toString());
		input.setText("王读者");
		nick.findViewById(R.id.save_ll).performClick();
		assertTrue(TestEnv.waitFor(nick::isFinishing));
		assertEquals("王读者", server.user("reader@example.com").get("NickName"));
		// Settings stays open underneath and must show the new name once the change screen
		// finishes, as must MainActivity's header.
		assertEquals("王读者", text(settings, R.id.user_name));
		assertEquals("王读者", headerName());

		settings.findViewById(R.id.password_ll).performClick();
		ChangePassworrdActivity password = TestEnv.follow(ChangePassworrdActivity.class).get();
		((EditText) password.findViewById(R.id.current_password)).setText("reader123");
		((EditText) password.findViewById(R.id.new_password)).setText("reader456");
		((EditText) password.findViewById(R.id.confirm_password)).setText("reader456");
		password.findViewById(R.id.save_ll).performClick();
		assertTrue(TestEnv.waitFor(password::isFinishing));
		assertEquals("reader456", server.user("reader@example.com").get("Password"));

		// After the change, the old password must be refused (0) and the new one accepted (1).
		assertEquals(0, TestEnv.login("reader@example.com", "reader123"));
		assertEquals(1, TestEnv.login("reader@example.com", "reader456"));
	}

	@Test
	public void logOutClearsTheUserAndTheHeaderOpensLoginAgain() {
		TestEnv.loginAsReader();
		AccountSettingActivity settings = fromMenu(TestEnv.MENU_HEADER, AccountSettingActivity.class);
		settings.findViewById(R.id.login_out_ll).performClick();

		// No wait is used: the click alone must clear the stored user and finish the screen.
		assertTrue(settings.isFinishing());
		assertEquals("", Configs.getUserId(context()));
		assertEquals("", Configs.getToken(context()));
		assertNull(DataEngineContext.getInstance().getUserInfoDataBody());
		assertEquals("登录", headerName());
		// With no user, the same header row must open LoginActivity again.
		fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
	}

	@Test
	public void favouritesListDeleteInEditModeAndOpenTheArticle() {
		main = TestEnv.launchApp().get();
		ListView latest = TestEnv.list(main, 1);
		// Articles are collected only after the latest page holds all 22 rows from the server; the
		// favourites list then shows them in the order collected.
		assertTrue(TestEnv.waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getCount() == 22));
		DataEngineContext.getInstance().collectArticle(101);
		DataEngineContext.getInstance().collectArticle(102);
		// Here 101 is a side-menu row id for favourites, not an article id.
		MyFavActivity fav = fromMenu(101, MyFavActivity.class);
		ListView list = ((PullToRefreshListView) fav.findViewById(R.id.search_news_list)).getRefreshableView();
		assertEquals(Arrays.asList("城市新地铁线路今日开通", "初夏花海图集"), titles(list, R.id.adapter_fav_title));

		TextView edit = fav.findViewById(R.id.edit);
		// Entering edit mode relabels the button and shows each row's delete control.
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, TestEnv.row(list, 0).findViewById(R.id.adapter_fav_delete).getVisibility());
		// Deleting the first row removes it from the list at once and from the engine's
		// favourites.
		TestEnv.row(list, 0).findViewById(R.id.adapter_fav_delete).performClick();
		assertEquals(Arrays.asList("初夏花海图集"), titles(list, R.id.adapter_fav_title));
		assertFalse(DataEngineContext.getInstance().isCollectedArticle(101));

		// Leaving edit mode makes a row tap open the article instead; the only row left is article
		// 102.
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		TestEnv.row(list, 0).performClick();
		assertEquals(102, TestEnv.openedArticle());
	}

	@Test
	public void searchShowsTheServersMatchesAndOpensOne() {
		// Menu row 102 opens search.
		SearchActivity search = fromMenu(102, SearchActivity.class);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_news_list)).getRefreshableView();
		((EditText) search.findViewById(R.id.search_input)).setText("图集");
		search.findViewById(R.id.search).performClick();

		// The server returns six matches for the keyword, and every title shown must contain it.
		assertTrue(TestEnv.waitFor(() -> list.getAdapter().getCount() == 6));
		List<String> titles = titles(list, R.id.adapter_search_title);
		assertEquals("初夏花海图集", titles.get(0));
		assertTrue(titles.stream().allMatch(t -> t.contains("图集")));
		// Row 1 is article 107 in the server's order of matches.
		TestEnv.row(list, 1).performClick();
		assertEquals(107, TestEnv.openedArticle());
	}

	@Test
	public void feedbackReachesTheServerAlsoAfterAFailedTry() throws Exception {
		FeedbackActivity feedback = fromMenu(104, FeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.subject)).setText("reader@example.com");
		((EditText) feedback.findViewById(R.id.content)).setText("字体能再大一点吗");
		// Points the app's host at an address that does not answer, so the first send fails, shows
		// the failure text and leaves the screen open.
		TestEnv.pointHostAt(TestEnv.deadUrl());
		feedback.findViewById(R.id.send).performClick();
		String failed = feedback.getString(R.string.setting_feedback_send_failed);
		assertTrue(TestEnv.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));

		// With the host restored the same screen resends; the server must then hold exactly one
		// entry, so the failed try stored nothing.
		TestEnv.pointHostAt(server.url());
		feedback.findViewById(R.id.send).performClick();

		assertTrue(TestEnv.waitFor(feedback::isFinishing));
		// No one is logged in during this test, and the entry carries UserId -1.
		assertEquals(List.of(Map.of("UserId", -1L, "Email", "reader@example.com", "Content", "字体能再大一点吗")),
				server.feedback());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerChecksTheFieldsBeforeSending() {
		LoginActivity login = fromMenu(TestEnv.MENU_HEADER, LoginActivity.class);
		login.findViewById(R.id.reg).performClick();
		RegisterActivity register = TestEnv.follow(RegisterActivity.class).get();
		// Records engine messages with what 17 from now on; after drain the list must still be
		// empty, so none of the invalid forms produced such a reply.
		List<Message> replies = TestEnv.record(msg -> msg.what == 17);

		// Each call breaks one rule and checks its toast: an email without @, a blank nickname, a
		// 13-character nickname rejected with the nickname_tips text, an empty confirmation, then
		// two passwords that differ.
		register(register, "not-an-email", "新读者", "secret1", "secret1");
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		register(register, "new@example.com", "  ", "secret1", "secret1");
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		register(register, "new@example.com", "一二三四五六七八九十一二三", "secret1", "secret1");
		assertEquals("昵称" + register.getString(R.string.nickname_tips), ShadowToast.getTextOfLatestToast());
		register(register, "new@example.com", "新读者", "secret1", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		register(register, "new@example.com", "新读者", "secret1", "secret2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		drain();
		assertTrue(replies.isEmpty());
		// Neither address may have become an account on the server.
		assertNull(server.user("not-an-email"));
		assertNull(server.user("new@example.com"));
		assertFalse(register.isFinishing());
	}

	@Test
	public void blankSearchSendsNothingAndNoMatchShowsNoRows() {
		SearchActivity search = fromMenu(102, SearchActivity.class);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_news_list)).getRefreshableView();
		EditText input = search.findViewById(R.id.search_input);
		List<Message> replies = TestEnv.record(msg -> msg.what == 10);

		// A keyword of only spaces is rejected with a toast; drain then shows that no reply with
		// what 10 came back.
		input.setText("   ");
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
		drain();
		assertTrue(replies.isEmpty());

		// A keyword with no matches still gets exactly one reply and leaves the list empty.
		input.setText("没有这个词");
		search.findViewById(R.id.search).performClick();
		assertTrue(TestEnv.waitFor(() -> replies.size() == 1));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void newSearchWhileOneIsPendingEmptiesTheShownRows() throws Exception {
		SearchActivity search = fromMenu(102, SearchActivity.class);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_news_list)).getRefreshableView();
		EditText input = search.findViewById(R.id.search_input);
		input.setText("图集");
		search.findViewById(R.id.search).performClick();
		// getChildCount counts the row views the list has laid out, not adapter items, so this
		// waits until six rows are actually shown.
		assertTrue(TestEnv.waitFor(() -> list.getChildCount() == 6));

		// With the host dead, the next two searches get no answer; starting a search must clear
		// the shown rows at once, not only when a result arrives.
		TestEnv.pointHostAt(TestEnv.deadUrl());
		input.setText("地铁");
		search.findViewById(R.id.search).performClick();
		input.setText("花海");
		search.findViewById(R.id.search).performClick();
		// Runs 100 ms of main-looper time so the list can lay out again before its rows are
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// no row of the old result stays to be tapped
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void feedbackWithoutAValidEmailOrTextIsNotSent() {
		FeedbackActivity feedback = fromMenu(104, FeedbackActivity.class);
		EditText email = feedback.findViewById(R.id.subject);
		EditText content = feedback.findViewById(R.id.content);
		// Records replies with what 6; the list must stay empty because neither attempt below
		// should be sent.
		List<Message> replies = TestEnv.record(msg -> msg.what == 6);

		// First an email with no text, then text with an email lacking @; the toast is read only
		// after idle runs the looper.
		email.setText("reader@example.com");
		feedback.findViewById(R.id.send).performClick();
		idle();
		assertEquals("请先输入反馈意见后再提交", ShadowToast.getTextOfLatestToast());
		email.setText("reader");
		content.setText("字体能再大一点吗");
		feedback.findViewById(R.id.send).performClick();
		idle();
		assertEquals("请先输入有效邮箱后再提交", ShadowToast.getTextOfLatestToast());

		drain();
		assertTrue(replies.isEmpty());
		// Neither attempt may reach the server.
		assertTrue(server.feedback().isEmpty());
		assertFalse(feedback.isFinishing());
	}

	// ---- helpers ----

	/** Starts the app to MainActivity (once) and taps the side-menu row with that id (or the header). */
	private <T extends Activity> T fromMenu(int id, Class<T> type) {
		// main is reused across calls, so the header and every screen opened from the menu belong
		// to the same MainActivity.
		if (main == null) {
			main = TestEnv.launchApp().get();
		}
		TestEnv.clickMenuRow(main, id);
		return TestEnv.follow(type).get();
	}

	private String headerName() {
		// Reads the nickname or the login prompt from the menu header of main, which must already
		// be set.
		return text(main, R.id.user_name);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void login(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.psw)).setText(password);
		login.findViewById(R.id.login).performClick();
	}

	/** Fills the form and taps register; the toast it shows is posted, so the looper runs once. */
	private static void register(RegisterActivity register, String email, String nick, String password, String again) {
		((EditText) register.findViewById(R.id.user_name)).setText(email);
		((EditText) register.findViewById(R.id.nick_name)).setText(nick);
		((EditText) register.findViewById(R.id.psw)).setText(password);
		((EditText) register.findViewById(R.id.psw_again)).setText(again);
		register.findViewById(R.id.reg).performClick();
		idle();
	}

	/** Waits for the answer to a request sent now: the engine sends one at a time, in order, so every earlier one is answered. */
	private static void drain() {
		// Recording starts before the request is sent, so its answer cannot arrive unseen.
		List<Message> answers = TestEnv.record(msg -> msg.what == 5);
		DataEngineContext.getInstance().requestChannelList();
		assertTrue(TestEnv.waitFor(() -> !answers.isEmpty()));
	}

	private static List<String> titles(ListView list, int titleId) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter instead of read from laid-out children, so
			// rows that are not drawn are counted too.
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(titleId)).getText().toString());
		}
		return titles;
	}

	private static void idle() {
		// idle runs the tasks already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
