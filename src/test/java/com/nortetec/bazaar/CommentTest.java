/*
 * Drives the comment screens end to end under Robolectric against a stub content server that
 * TestEnv starts before and stops after each test. Each test opens a screen through an intent or
 * an event, acts on its views, waits with TestEnv.waitFor for the asynchronous answer, and then
 * checks both what the rows render and what the server recorded. Rows are read by asking each
 * adapter to build a fresh view per position, so the checks do not depend on which rows are laid
 * out. The stub server starts with five comments, two of them top-level comments on article 101.
 */
package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nortetec.bazaar.engine.eventbus.StartSingleCommentEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

/** The comment screens: list and paging, writing and replying, the thread, reports, my comments (jobs 11-14, 20). */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Seeded comment with id 1, the oldest top-level comment on article 101; it is the last row of
	 * the list and the root of the thread opened with StartSingleCommentEvent(1, 101, 1).
	 */
	private static final String COMMENT_1 = "终于通车了，上班方便多了。";
	/**
	 * Seeded comment with id 4, newer than COMMENT_1, so it is row 0 before a test posts anything;
	 * a report from row 0 carries CommentId 4.
	 */
	private static final String COMMENT_4 = "站点设计很漂亮。";

	private ContentServer server;

	@Before
	public void setUp() throws Exception {
		// A fresh stub server per test, so comments and reports posted by one test never reach the
		// next.
		server = TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	@Test
	public void listShowsTheServersCommentsAndPullingUpAppendsTheOlderPage() throws Exception {
		// Posts straight to the server with the editor account's token, bypassing the app, so the
		// list sees them on its first load.
		String token = TestEnv.serverLogin(server, "editor@example.com", "editor123");
		for (int i = 1; i <= 51; i++) {
			TestEnv.serverComment(server, token, 101, 0, "第" + i + "条");
		}
		PullToRefreshListView list = openComments(101).findViewById(R.id.commnet_list);
		// With 53 comments in all the first page holds 50, newest first: the 51st posted is row 0
		// and the 2nd posted is row 49.
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 50));
		assertEquals("第51条", contents(list).get(0));
		assertEquals("第2条", contents(list).get(49));

		// Pulling up loads the next page, which holds the remaining three, the 1st posted and then
		// the two seeded comments, appended after the first 50 rather than replacing them.
		TestEnv.pullUp(list);
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 53));
		assertEquals(Arrays.asList("第1条", COMMENT_4, COMMENT_1), contents(list).subList(50, 53));
	}

	@Test
	public void sendingWithoutLoginOpensLoginAndKeepsTheText() {
		CommentActivity activity = openComments(101);
		EditText box = box(activity);
		box.setText("想说两句");
		activity.findViewById(R.id.comment_send).performClick();

		// Sending while logged out must start the login screen without clearing the box or showing
		// the progress dialog.
		TestEnv.follow(LoginActivity.class);
		assertEquals("想说两句", box.getText().toString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void loggedInCommentAndReplyReachTheServerAndShowInTheList() {
		TestEnv.loginAsReader();
		CommentActivity activity = openComments(101);
		PullToRefreshListView list = activity.findViewById(R.id.commnet_list);
		EditText box = box(activity);
		View send = activity.findViewById(R.id.comment_send);
		// The two seeded rows must be loaded before sending so the new row's position can be
		// checked.
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 2));

		box.setText("换乘也方便");
		send.performClick();
		// A new top-level comment goes to the top of the list; on the server it has parent and
		// root 0, user 1 and article 101, and the box is emptied after the success toast.
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 3));
		assertEquals(Arrays.asList("换乘也方便", COMMENT_4, COMMENT_1), contents(list));
		assertSent(0, 0, 1, "换乘也方便");
		assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", box.getText().toString());

		// Row 1 is COMMENT_4 once the new comment sits at row 0; its popup's reply action fills
		// the box with a reply prefix naming that comment's author.
		popup(list, 1).findViewById(R.id.reply).performClick();
		assertEquals("回复 编辑老李:", box.getText().toString());
		box.append("同意");
		send.performClick();
		assertTrue(TestEnv.waitFor(() -> replies(list, 1).size() == 1));
		assertTrue(replies(list, 1).get(0).startsWith("读者小王：回复 编辑老李:同意"));
		// A reply to comment 4 is sent with parent and root both 4, since that comment is itself
		// top-level, and with AtUserId 2, the id of the author being replied to.
		assertSent(4, 4, 1, "回复 编辑老李:同意");
		assertEquals(2L, lastSent().get("AtUserId"));

		// the next plain comment mentions no one
		box.setText("再说一句");
		send.performClick();
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 4));
		assertSent(0, 0, 1, "再说一句");
		assertEquals(0L, lastSent().get("AtUserId"));
	}

	@Test
	public void threadShowsAllItsRepliesAndTakesAReply() throws Exception {
		// The editor replies to comment 3, a reply inside COMMENT_1's thread, so that thread grows
		// to three replies on the server.
		TestEnv.serverComment(server, TestEnv.serverLogin(server, "editor@example.com", "editor123"), 101, 3, "周末已经加车了");
		TestEnv.loginAsReader();
		PullToRefreshListView list = openComments(101).findViewById(R.id.commnet_list);
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 2));
		// The list row of COMMENT_1 still shows two reply lines, while its thread, checked below,
		// shows all three.
		assertEquals(2, replies(list, 1).size());

		// The row's more-replies control starts SubCommentActivity for that comment.
		TestEnv.row(list.getRefreshableView(), 1).findViewById(R.id.subcomment_more_default).performClick();
		SubCommentActivity thread = TestEnv.follow(SubCommentActivity.class).get();
		PullToRefreshListView threadList = thread.findViewById(R.id.sub_comment_list);
		assertTrue(TestEnv.waitFor(() -> contents(threadList).size() == 1));
		assertEquals(COMMENT_1, contents(threadList).get(0));
		assertEquals(3, replies(threadList, 0).size());
		assertTrue(replies(threadList, 0).get(2).startsWith("编辑老李：周末已经加车了"));

		ListView threadReplies = TestEnv.row(threadList.getRefreshableView(), 0).findViewById(R.id.sub_comment_listview);
		// Tapping the third reply line, the editor's, shows the bottom bar and fills the box with
		// a reply prefix naming the editor.
		threadReplies.getChildAt(2).performClick();
		EditText box = thread.findViewById(R.id.sub_comment_content);
		assertEquals(View.VISIBLE, thread.findViewById(R.id.sub_comment_rl_bottom).getVisibility());
		assertEquals("回复 编辑老李:", box.getText().toString());
		box.append("太好了");
		thread.findViewById(R.id.sub_comment_send).performClick();
		assertTrue(TestEnv.waitFor(() -> replies(threadList, 0).size() == 4));
		assertTrue(replies(threadList, 0).get(3).startsWith("读者小王：回复 编辑老李:太好了"));
		// The reply is sent with parent 6, the editor's reply posted above after the five seeded
		// comments, and root 1, the thread's top comment.
		assertSent(6, 1, 1, "回复 编辑老李:太好了");
	}

	@Test
	public void reportFromTheListAndFromTheThreadReachesTheServer() {
		TestEnv.loginAsReader();
		PullToRefreshListView list = openComments(101).findViewById(R.id.commnet_list);
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 2));

		// Reporting row 0 sends CommentId 4 with ActType 2 and the reporter's id; ActUserId is
		// compared as the string "1" while CommentId is a Long, because assertEquals on objects
		// also checks the boxed type.
		popup(list, 0).findViewById(R.id.report).performClick();
		assertTrue(TestEnv.waitFor(() -> server.reports().size() == 1));
		assertEquals(4L, server.reports().get(0).get("CommentId"));
		assertEquals(2, server.reports().get(0).get("ActType"));
		assertEquals("1", server.reports().get(0).get("ActUserId"));
		assertTrue(TestEnv.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));

		// Posting this event opens the thread of comment 1 directly, without tapping a row.
		EventBus.getDefault().post(new StartSingleCommentEvent(1, 101, 1));
		SubCommentActivity thread = TestEnv.follow(SubCommentActivity.class).get();
		PullToRefreshListView threadList = thread.findViewById(R.id.sub_comment_list);
		assertTrue(TestEnv.waitFor(() -> contents(threadList).size() == 1));
		popup(threadList, 0).findViewById(R.id.report).performClick();
		assertTrue(TestEnv.waitFor(() -> server.reports().size() == 2));
		// The report from the thread targets its top comment, id 1.
		assertEquals(1L, server.reports().get(1).get("CommentId"));
		assertEquals(2, server.reports().get(1).get("ActType"));
		assertEquals("1", server.reports().get(1).get("ActUserId"));
	}

	@Test
	public void blankCommentIsNotSent() {
		TestEnv.loginAsReader();
		CommentActivity activity = openComments(101);
		// Whitespace-only text counts as blank: nothing is sent and no progress dialog appears.
		box(activity).setText("   ");
		activity.findViewById(R.id.comment_send).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		EventBus.getDefault().post(new StartSingleCommentEvent(1, 101, 1));
		SubCommentActivity thread = TestEnv.follow(SubCommentActivity.class).get();
		((EditText) thread.findViewById(R.id.sub_comment_content)).setText(" \n ");
		thread.findViewById(R.id.sub_comment_send).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// The server still holds only the five comments it starts with, so neither blank send
		// reached it.
		assertEquals(5, server.comments().size());
	}

	@Test
	public void whenTheServerIsDownTheListStaysAndTheTextIsKept() {
		TestEnv.loginAsReader();
		CommentActivity activity = openComments(101);
		PullToRefreshListView list = activity.findViewById(R.id.commnet_list);
		assertTrue(TestEnv.waitFor(() -> contents(list).size() == 2));
		// The field is cleared after stopping, so tearDown does not get this already stopped
		// server.
		server.stop();
		server = null;

		TestEnv.pullDown(list);
		// The pull-down starts a refresh at once; it must end on the failed request and leave the
		// two loaded rows in place.
		assertTrue(list.isRefreshing());
		assertTrue(TestEnv.waitFor(() -> !list.isRefreshing()));
		assertEquals(Arrays.asList(COMMENT_4, COMMENT_1), contents(list));

		EditText box = box(activity);
		box.setText("离线时写的");
		activity.findViewById(R.id.comment_send).performClick();
		// A failed send shows the failure toast, keeps the typed text for another try and leaves
		// the progress dialog closed.
		assertTrue(TestEnv.waitFor(() -> "评论发布失败".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("离线时写的", box.getText().toString());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myCommentsListRepliesToMeAndMyOwnAndARowOpensItsThread() {
		TestEnv.loginAsReader();
		MyCommentActivity activity = openMyComments().get();
		// Page 0 lists replies to the reader, page 1 the reader's own comments; both fragments
		// exist without switching tabs, so both lists are checked at once.
		PullToRefreshListView atMe = myCommentList(activity, 0);
		PullToRefreshListView mine = myCommentList(activity, 1);
		assertTrue(TestEnv.waitFor(() -> myComments(atMe).size() == 1 && myComments(mine).size() == 3));
		// The one reply to the reader quotes the reader's comment it answers, and its article
		// title comes last.
		assertEquals(Arrays.asList("编辑老李：是的，早高峰能省二十分钟。 | 回复我的评论：" + COMMENT_1 + " | 原文：城市新地铁线路今日开通"),
				myComments(atMe));
		// Own rows are newest first; only the reply shows a quoted line, naming whose comment it
		// answered.
		assertEquals(Arrays.asList("读者小王：图片太美了！ | 原文：初夏花海图集",
				"读者小王：希望周末也加密班次。 | 回复编辑老李的评论：是的，早高峰能省二十分钟。 | 原文：城市新地铁线路今日开通",
				"读者小王：" + COMMENT_1 + " | 原文：城市新地铁线路今日开通"), myComments(mine));

		((ViewGroup) activity.findViewById(R.id.my_comment_indicator)).getChildAt(1).performClick();
		// After switching the indicator to page 1, row 1, the reader's reply, opens the thread of
		// its top comment COMMENT_1 with its two replies.
		TestEnv.row(mine.getRefreshableView(), 1).performClick();
		PullToRefreshListView thread = TestEnv.follow(SubCommentActivity.class).get().findViewById(R.id.sub_comment_list);
		assertTrue(TestEnv.waitFor(() -> contents(thread).size() == 1));
		assertEquals(COMMENT_1, contents(thread).get(0));
		assertEquals(2, replies(thread, 0).size());
	}

	@Test
	public void myCommentsKeepTheirPagesWhenTheScreenIsRecreated() {
		TestEnv.loginAsReader();
		ActivityController<MyCommentActivity> screen = openMyComments();
		// recreate destroys and rebuilds the activity; the pager fragments are looked up again by
		// tag on the new instance and must still show their rows.
		screen.recreate();
		PullToRefreshListView atMe = myCommentList(screen.get(), 0);
		PullToRefreshListView mine = myCommentList(screen.get(), 1);
		assertTrue(TestEnv.waitFor(() -> myComments(atMe).size() == 1 && myComments(mine).size() == 3));
	}

	@Test
	public void myCommentsPullUpAppendsTheOlderPage() throws Exception {
		// Ten comments by the reader on article 102 make 13 of the reader's own in all, with the
		// three seeded ones.
		String token = TestEnv.serverLogin(server, "reader@example.com", "reader123");
		for (int i = 1; i <= 10; i++) {
			TestEnv.serverComment(server, token, 102, 0, "我的第" + i + "条");
		}
		TestEnv.loginAsReader();
		PullToRefreshListView mine = myCommentList(openMyComments().get(), 1);
		// This list's first page holds 10, so it shows exactly the ten just posted, newest first.
		assertTrue(TestEnv.waitFor(() -> myComments(mine).size() == 10));
		assertTrue(myComments(mine).get(0).startsWith("读者小王：我的第10条"));

		TestEnv.pullUp(mine);
		// Pulling up appends the three seeded comments, so the oldest, COMMENT_1, ends at index
		// 12.
		assertTrue(TestEnv.waitFor(() -> myComments(mine).size() == 13));
		assertTrue(myComments(mine).get(12).startsWith("读者小王：" + COMMENT_1));
	}

	// ---- helpers ----

	/** The intent the detail fragments build for their comment icon. */
	private CommentActivity openComments(int articleId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class);
		// A blank 40 by 40 bitmap fills the bg_bitmap extra that the real callers pass.
		intent.putExtra("bg_bitmap", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		intent.putExtra("mArticleId", articleId);
		// setup() runs create, start and resume, so the screen is live when it is returned.
		return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
	}

	/** The intent of side-menu row 100. */
	private static ActivityController<MyCommentActivity> openMyComments() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyCommentActivity.class);
		intent.putExtra("bg_bitmap", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		// Returns the controller rather than the activity so a test can recreate the screen.
		return Robolectric.buildActivity(MyCommentActivity.class, intent).setup();
	}

	/** The list of page 0 (replies to me) or 1 (my comments). */
	private static PullToRefreshListView myCommentList(MyCommentActivity activity, int page) {
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, which finds the page without holding the adapter.
		Fragment fragment = activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.my_comment_pager + ":" + page);
		return fragment.getView().findViewById(R.id.my_comment_list);
	}

	/** Each row as "nick：content | quoted line | article line", the quoted line only when shown. */
	private static List<String> myComments(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		List<String> rows = new ArrayList<>();
		// The adapter check is repeated on each pass, so the list counts as empty until the
		// fragment has set one and waitFor can poll it right after opening.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			// Rendering each position with a null convertView builds a fresh row, so every row is
			// read, not only those laid out.
			View row = view.getAdapter().getView(i, null, view);
			String text = text(row, R.id.my_comment_user_nick_name) + "：" + text(row, R.id.my_comment_user_content);
			// The quoted line is taken only when its block is visible, which is the case for
			// replies.
			if (row.findViewById(R.id.my_comment_my_content_ll).getVisibility() == View.VISIBLE) {
				text += " | " + text(row, R.id.my_comment_my_content);
			}
			rows.add(text + " | " + text(row, R.id.my_comment_article_title));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The input box (list rows reuse the id comment_content, so it is looked up in the bottom bar). */
	private static EditText box(CommentActivity activity) {
		return activity.findViewById(R.id.bottom_ll).findViewById(R.id.comment_content);
	}

	/**
	 * Checks the last comment the server received; parentId, rootCommentId and userId are boxed to
	 * Long and 101 to Integer, so the server's map must hold those exact types for the equality to
	 * pass.
	 */
	private void assertSent(long parentId, long rootCommentId, long userId, String content) {
		Map<String, Object> last = lastSent();
		assertEquals(content, last.get("Content"));
		assertEquals(parentId, last.get("ParentId"));
		assertEquals(rootCommentId, last.get("RootCommentId"));
		assertEquals(userId, last.get("UserId"));
		assertEquals(101, last.get("ArticleId"));
	}

	private Map<String, Object> lastSent() {
		List<Map<String, Object>> comments = server.comments();
		// The newest record is the last one in the server's list; an empty list throws here.
		return comments.get(comments.size() - 1);
	}

	/** The comment texts of all rows, as the adapter renders them. */
	private static List<String> contents(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		ListAdapter adapter = view.getAdapter();
		List<String> texts = new ArrayList<>();
		// Reads comment_content from each rendered row, so this needs the list to have an adapter
		// already.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			texts.add(((TextView) row.findViewById(R.id.comment_content)).getText().toString());
		}
		return texts;
	}

	/** The reply lines a comment row shows under it. */
	private static List<String> replies(PullToRefreshListView list, int position) {
		ListView view = list.getRefreshableView();
		View row = view.getAdapter().getView(position, null, view);
		List<String> texts = new ArrayList<>();
		// A row whose reply block is hidden yields an empty list.
		if (row.findViewById(R.id.sub_comments).getVisibility() == View.VISIBLE) {
			ListView sub = row.findViewById(R.id.sub_comment_listview);
			for (int i = 0; i < sub.getAdapter().getCount(); i++) {
				// Each reply line is itself a TextView, rendered fresh from the nested adapter.
				texts.add(((TextView) sub.getAdapter().getView(i, null, sub)).getText().toString());
			}
		}
		return texts;
	}

	/** Taps the row's "more" button and returns the reply/report popup it opens. */
	private static View popup(PullToRefreshListView list, int position) {
		TestEnv.row(list.getRefreshableView(), position).findViewById(R.id.btn_more).performClick();
		// The popup is read from the application's shadow, which records the most recent
		// PopupWindow shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
