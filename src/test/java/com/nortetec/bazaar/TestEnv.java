package com.nortetec.bazaar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nortetec.bazaar.beans.Item;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.RequestManager;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.adapter.ArticleListFragmentAdapter;
import com.nortetec.bazaar.ui.widget.animator.AnimatorAttributes;
import com.nortetec.bazaar.ui.widget.viewpager.TransformPageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.ContentServer;

/**
 * What the tests and the launcher share: the stub content server, the host setting that points the app at it, the
 * permissions an installer grants, waiting for the app's background requests, and the user's steps that several
 * screens' tests take.
 */
public final class TestEnv {
	/** The side menu's user header, above the rows at list position 0, in place of a row's Item id. */
	public static final int MENU_HEADER = 0;

	private TestEnv() {
	}

	/** Starts a fresh stub server, points Common.getHost at it and grants the installer's permissions. */
	public static ContentServer start() throws Exception {
		ContentServer server = new ContentServer(0);
		server.start();
		pointHostAt(server.url());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		return server;
	}

	public static void pointHostAt(String url) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constant.KEY_URL_ROOT, url).commit();
	}

	/** A local address where nothing listens. */
	public static String deadUrl() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	/**
	 * Stops the server and drops the app's process-wide singletons, as a new process would: Robolectric keeps
	 * static fields from one test to the next. The old request thread is left waiting (the app never stops it).
	 */
	public static void stop(ContentServer server) throws Exception {
		if (server != null) {
			server.stop();
		}
		setStatic(DataEngineContext.class, "sInstance", null);
		setStatic(RequestManager.class, "sInstance", null);
		setStatic(EventBus.class, "defaultInstance", null);
		setStatic(ArticleListFragmentAdapter.class, "mChannelDataResults", new ArrayList<>());
		// the next Application.onCreate initializes it again, with that test's cache folder
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until the condition holds (the app's requests answer on a worker thread). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Starts, as the host would, the activity that the given one asked for last. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** The engine's answers that match, as the screens get them, from now on. */
	public static List<Message> record(Predicate<Message> match) {
		List<Message> received = new ArrayList<>();
		DataEngineContext.getInstance().registerReceiver(new Object(), msg -> {
			if (match.test(msg)) {
				received.add(Message.obtain(msg));
			}
		});
		return received;
	}

	/** Logs in as the app does (code 19), which stores the user and the token; the answer's arg2: 1 accepted, 0 refused. */
	public static int login(String userName, String password) {
		List<Message> answers = record(msg -> msg.what == 19);
		DataEngineContext.getInstance().requestUserLogin(userName, password);
		if (!waitFor(() -> !answers.isEmpty())) {
			throw new AssertionError("no answer to the login");
		}
		return answers.get(0).arg2;
	}

	public static void loginAsReader() {
		if (login("reader@example.com", "reader123") != 1) {
			throw new AssertionError("the reader's login was refused");
		}
	}

	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), PreSplashActivity.class);
	}

	/** PreSplashActivity -> SplashActivity -> MainActivity, as the host runs them. */
	public static ActivityController<MainActivity> launchApp() {
		Robolectric.buildActivity(PreSplashActivity.class, launcher()).setup();
		follow(SplashActivity.class);
		return toMain();
	}

	/**
	 * Lets the splash run its timer and zoom (each check lets 100 ms pass and draws a frame) until it opens
	 * MainActivity, and starts that.
	 */
	public static ActivityController<MainActivity> toMain() {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawFrame();
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		return follow(MainActivity.class);
	}

	/** Draws every window once, as a display does each frame (Robolectric draws none): views that animate in onDraw go on. */
	public static void drawFrame() {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root.getWidth() > 0 && root.getHeight() > 0) {
				root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	public static List<String> tabTexts(TransformPageIndicator indicator) {
		ViewGroup strip = (ViewGroup) indicator.getChildAt(0);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < strip.getChildCount(); i++) {
			texts.add(((TextView) strip.getChildAt(i)).getText().toString());
		}
		return texts;
	}

	/** The article list of the channel page at that pager position. */
	public static ListView list(MainActivity main, int page) {
		Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.main_viewpager + ":" + page);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
	}

	/** The laid-out row at that list position. */
	public static View row(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The side menu's row for that Item id (or MENU_HEADER). */
	public static View menuRow(MainActivity main, int id) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		return row(menu, menuPosition(menu, id));
	}

	/** Opens the side menu if it is closed, as a user does, and taps the row with that Item id (or MENU_HEADER). */
	public static void clickMenuRow(MainActivity main, int id) {
		if (main.findViewById(R.id.blur_overlay_img).getVisibility() != View.VISIBLE) {
			main.findViewById(R.id.menu).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		int position = menuPosition(menu, id);
		menu.performItemClick(row(menu, position), position, menu.getItemIdAtPosition(position));
	}

	private static int menuPosition(ListView menu, int id) {
		if (id == MENU_HEADER) {
			return 0;
		}
		for (int i = 0; i < menu.getCount(); i++) {
			Object item = menu.getItemAtPosition(i);
			if (item instanceof Item && ((Item) item).mId == id) {
				return i;
			}
		}
		throw new AssertionError("no menu row " + id);
	}

	/** Starts the detail screen that a tap or a launch asked for and returns the article it shows. */
	public static int openedArticle() {
		ArticleDetailActivity detail = follow(ArticleDetailActivity.class).get();
		AnimatorAttributes attributes = (AnimatorAttributes) detail.getIntent().getSerializableExtra("data");
		if (attributes.getItems().size() != 1) {
			throw new AssertionError("expected one article, got " + attributes.getItems().size());
		}
		ArticleData article = attributes.getItems().get(attributes.getEnterItem());
		return article.getArticleId();
	}

	public static void pullDown(PullToRefreshListView list) {
		drag(list, list.getHeight() / 4, list.getHeight() * 3 / 4);
	}

	/** Scrolls to the last row and pulls up. */
	public static void pullUp(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		view.setSelection(view.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, list.getHeight() * 3 / 4, list.getHeight() / 4);
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float[] ys = {fromY, (fromY + toY) / 2, toY, toY};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/* Server fixtures: other users' comments, posted straight to the stub. */

	public static String serverLogin(ContentServer server, String userName, String password) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("userName", userName);
		body.addProperty("password", password);
		return post(server, "/user/login", null, body).getAsJsonObject("result").get("Token").getAsString();
	}

	public static void serverComment(ContentServer server, String token, int articleId, long parentId, String content) throws Exception {
		JsonObject body = new JsonObject();
		body.addProperty("articleId", articleId);
		body.addProperty("parentId", parentId);
		body.addProperty("content", content);
		if (!post(server, "/articlecomment/addnew", token, body).get("isSuc").getAsBoolean()) {
			throw new AssertionError("the server refused the comment");
		}
	}

	private static JsonObject post(ContentServer server, String path, String token, JsonObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
