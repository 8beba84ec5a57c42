/*
 * Opens articles in ArticleDetailActivity the way a user does, from a row in MainActivity's latest
 * list, against a ContentServer restarted for each test, and checks what each kind of page shows:
 * the text page's WebView, the pictures pager and the mix page. Text pages load the SHELL asset;
 * render then plays the shell's ready signal and reads the JSON the app hands to the page script.
 * Other tests cover praise, share, saving a picture, video, a push launch and the cached detail
 * shown when the server is down. main holds one MainActivity per test, built on first use by
 * openFromList.
 */
package com.nortetec.bazaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.nortetec.bazaar.common.Common;
import com.nortetec.bazaar.engine.DataEngineContext;
import com.nortetec.bazaar.engine.ErrorCode;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.ui.fragment.ArticleDetailMixFragment;
import com.nortetec.bazaar.ui.fragment.ArticleDetailPicturesFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.umeng.socialize.UMSocialStandIn;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {
	/**
	 * Every text article loads this same local page; its content arrives afterwards through the
	 * javascript render call.
	 */
	private static final String SHELL = "file:///android_asset/player/article_2.html";

	private ContentServer server;
	/**
	 * Built by the first openFromList call and reused, so later opens tap rows in the same latest
	 * list.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	@Test
	public void listRowOpensTheDetailWithTheServersContent() throws Exception {
		WebView web = shownTextArticle(openFromList(101).get());

		JSONObject rendered = render(web);
		// The rendered content must carry the picture's full address on this test server.
		assertTrue(rendered.getString("Content").contains("The new metro line opens today with twelve stations."));
		assertTrue(rendered.getString("Content").contains(server.url() + "/img/pic1.png"));
		assertEquals("张敏", rendered.getString("Author"));
	}

	@Test
	public void picturesArticleShowsPositionAndRemark() {
		View page = page(openFromList(102).get()).getView();
		TextView indicator = (TextView) page.findViewById(R.id.pictures_item_indicator);
		TextView remark = (TextView) page.findViewById(R.id.pictures_item_description);

		// Waits for the first picture's position; the remark is the title followed by the same
		// position, e.g. 1/3 for the first of three.
		assertTrue(TestEnv.waitFor(() -> "1/3".equals(indicator.getText().toString())));
		assertEquals("初夏花海图集 1/3", remark.getText().toString());

		((ViewPager) page.findViewById(R.id.fragment_pictures_viewpager)).setCurrentItem(1);
		// Paging to index 1 updates the indicator and the remark at once, with no wait.
		assertEquals("2/3", indicator.getText().toString());
		assertEquals("初夏花海图集 2/3", remark.getText().toString());
	}

	@Test
	public void mixArticleOpensTheMixPageWithItsPictures() {
		Fragment page = page(openFromList(103).get());
		// Article 103 must open exactly ArticleDetailMixFragment, not a subclass.
		assertSame(ArticleDetailMixFragment.class, page.getClass());

		ViewGroup pictures = (ViewGroup) page.getView().findViewById(R.id.list);
		// Waits for both picture rows, then checks the second row's description from the server.
		assertTrue(TestEnv.waitFor(() -> pictures.getChildCount() == 2));
		assertEquals("国产芯片迎来新突破（二）",
				((TextView) pictures.getChildAt(1).findViewById(R.id.description)).getText().toString());
		assertTrue(((TextView) page.getView().findViewById(R.id.content)).getText().toString()
				.contains("A chip maker reports a breakthrough in low power design."));
	}

	@Test
	public void recreatedDetailScreenShowsTheSameArticle() throws Exception {
		ActivityController<ArticleDetailActivity> text = openFromList(101);
		// recreate destroys and rebuilds the activity as on a configuration change; each of the
		// three page kinds must show the same article again.
		text.recreate();
		assertTrue(render(shownTextArticle(text.get())).getString("Content").contains("twelve stations"));

		ActivityController<ArticleDetailActivity> pictures = openFromList(102);
		pictures.recreate();
		TextView title = (TextView) page(pictures.get()).getView().findViewById(R.id.pictures_item_title);
		assertTrue(TestEnv.waitFor(() -> "初夏花海图集".equals(title.getText().toString())));

		ActivityController<ArticleDetailActivity> mix = openFromList(103);
		mix.recreate();
		TextView content = (TextView) page(mix.get()).getView().findViewById(R.id.content);
		assertTrue(TestEnv.waitFor(() -> content.getText().toString().contains("low power design")));
	}

	@Test
	public void praiseStoresTheFavouriteAndShowsTheServersCount() {
		View page = page(openFromList(101).get()).getView();
		shownTextArticle(page);
		TextView count = (TextView) page.findViewById(R.id.article_detail_target_praise_tv);

		page.findViewById(R.id.article_detail_target_praise).performClick();

		// Collecting happens at once on tap, while the count shown, 28 here, is the server's reply
		// and is also what the server stored.
		assertTrue(DataEngineContext.getInstance().isCollectedArticle(101));
		assertEquals("已经添加到收藏夹", ShadowToast.getTextOfLatestToast());
		assertTrue(TestEnv.waitFor(() -> "28".equals(count.getText().toString())));
		assertEquals(28, server.likes(101));
	}

	@Test
	public void secondPraiseTapRemovesTheFavourite() {
		View page = page(openFromList(103).get()).getView();
		ViewGroup pictures = (ViewGroup) page.findViewById(R.id.list);
		// Waits for the pictures so the article has loaded before praise is tapped.
		assertTrue(TestEnv.waitFor(() -> pictures.getChildCount() == 2));
		TextView count = (TextView) page.findViewById(R.id.fragment_mix_praise_tv);
		View praise = page.findViewById(R.id.fragment_mix_praise);

		praise.performClick();
		assertTrue(TestEnv.waitFor(() -> "2".equals(count.getText().toString())));
		// The second tap only removes the favourite: the toast changes but the count shown stays
		// at the server's 2.
		praise.performClick();

		assertFalse(DataEngineContext.getInstance().isCollectedArticle(103));
		assertEquals("已经移出收藏夹", ShadowToast.getTextOfLatestToast());
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void shareSendsTheArticlesLink() {
		// The share service keeps the last share in static fields; clearing them first stops a
		// value left by another test from passing the checks.
		UMSocialStandIn.lastSharePlatform = null;
		UMSocialStandIn.lastShareUrl = null;
		ArticleDetailActivity detail = openFromList(101).get();
		View page = page(detail).getView();
		shownTextArticle(page);

		page.findViewById(R.id.article_detail_target_share).performClick();
		// A second of looper time lets posted and delayed work around the share panel run before
		// its visibility is read.
		advance(1000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.share_root).getVisibility());
		detail.findViewById(R.id.share_ll_wx).performClick();
		advance(1000);

		assertEquals(SHARE_MEDIA.WEIXIN, UMSocialStandIn.lastSharePlatform);
		// The link is Common.HOST + ARTICLE_SHARE_ADDRESS + the article id, so it does not use the
		// test server's URL.
		assertEquals(Common.HOST + Common.ARTICLE_SHARE_ADDRESS + 101, UMSocialStandIn.lastShareUrl);
		assertTrue(UMSocialStandIn.lastShareTitle.contains("城市新地铁线路今日开通"));
		assertEquals(View.GONE, detail.findViewById(R.id.share_root).getVisibility());
	}

	@Test
	public void contentPictureIsSavedToStorage() {
		// Mounted external storage makes Util.getSDCardPath return the storage root rather than
		// the private data folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WebView web = shownTextArticle(openFromList(101).get());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mci://image?index=0");
		ContentPicturesActivity pictures = TestEnv.follow(ContentPicturesActivity.class).get();
		pictures.findViewById(R.id.pictures_save).performClick();

		// The file name is title, article id and one-based picture number: index 0 gives
		// _101_1.png here and index 1 gives _101_2.png in the cache test.
		File saved = new File(Common.getBasePath() + "Pictures", "城市新地铁线路今日开通_101_1.png");
		assertTrue(TestEnv.waitFor(saved::isFile));
		assertTrue(saved.length() > 0);
		assertEquals("图片已保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playButtonHandsTheVideoUrlToTheVideoScreen() {
		View page = page(openFromList(104).get()).getView();
		shownTextArticle(page);
		// Article 104 carries a video, so its page shows the play button.
		View play = page.findViewById(R.id.vedioplay);
		assertEquals(View.VISIBLE, play.getVisibility());

		play.performClick();

		VideoActivity video = TestEnv.follow(VideoActivity.class).get();
		assertEquals(server.url() + "/video/sample.mp4",
				shadowOf((VideoView) video.findViewById(R.id.videoview)).getVideoURIString());
	}

	@Test
	public void pushLaunchOpensThatArticle() {
		// A launch with the extras ArticleId and Type, as a pushed article would bring; with Type
		// 3 it must lead to the pictures page for article 102.
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("ArticleId", 102).putExtra("Type", 3);
		// setup runs create through resume, and MainActivity then starts the detail screen itself.
		Robolectric.buildActivity(MainActivity.class, launch).setup();

		ArticleDetailActivity detail = TestEnv.follow(ArticleDetailActivity.class).get();
		advance(1000);
		Fragment page = page(detail);
		assertSame(ArticleDetailPicturesFragment.class, page.getClass());
		TextView title = (TextView) page.getView().findViewById(R.id.pictures_item_title);
		assertTrue(TestEnv.waitFor(() -> "初夏花海图集".equals(title.getText().toString())));
	}

	@Test
	public void cachedDetailShowsWhenTheServerIsDown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<ArticleDetailActivity> first = openFromList(101);
		WebView online = shownTextArticle(first.get());
		// the viewer fetches the content pictures while the server runs
		shadowOf(online).getWebViewClient().shouldOverrideUrlLoading(online, "mci://image?index=1");
		ActivityController<ContentPicturesActivity> viewer = TestEnv.follow(ContentPicturesActivity.class);
		String picture = server.url() + "/img/pic2.png";
		// Waits until the second picture is in the image loader's disk cache, so the viewer can
		// show it once the server is gone.
		assertTrue(TestEnv.waitFor(() -> DiskCacheUtils.findInCache(picture, ImageLoader.getInstance().getDiskCache()) != null));
		// Both screens are closed before the server stops, so the second open can rely only on
		// what was kept from the first.
		viewer.pause().stop().destroy();
		first.pause().stop().destroy();
		server.stop();
		// Records detail replies with what 8 from here; the wait below needs at least one that is
		// not SUCCESS.
		List<Message> detailReplies = TestEnv.record(msg -> msg.what == 8);

		View page = page(openFromList(101).get()).getView();
		WebView web = (WebView) page.findViewById(R.id.article_detail_content_webview);
		// The shell is already loaded before the failed reply is checked.
		assertEquals(SHELL, shadowOf(web).getLastLoadedUrl());
		assertTrue(TestEnv.waitFor(() -> detailReplies.stream().anyMatch(msg -> msg.arg1 != ErrorCode.SUCCESS)));

		// Despite the failure the error layout stays hidden and the kept content still renders.
		assertEquals(View.GONE, page.findViewById(R.id.loading_failed_layout).getVisibility());
		assertTrue(render(web).getString("Content").contains("twelve stations"));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mci://image?index=1");
		ContentPicturesActivity pictures = TestEnv.follow(ContentPicturesActivity.class).get();
		ViewPager pager = (ViewPager) pictures.findViewById(R.id.pictures_viewpager);
		// The viewer still lists both content pictures and opens at index 1.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		pictures.findViewById(R.id.pictures_save).performClick();
		File saved = new File(Common.getBasePath() + "Pictures", "城市新地铁线路今日开通_101_2.png");
		assertTrue(TestEnv.waitFor(saved::isFile));
	}

	/** Opens the article as a user does: a tap on its row in MainActivity's "latest" page. */
	private ActivityController<ArticleDetailActivity> openFromList(int articleId) {
		// The first call loads the channel list and waits for it before building MainActivity, so
		// the activity starts with channels available.
		if (main == null) {
			DataEngineContext engine = DataEngineContext.getInstance();
			engine.requestChannelList();
			assertTrue(TestEnv.waitFor(() -> engine.getChannelDataResults().size() > 0));
			main = Robolectric.buildActivity(MainActivity.class).setup();
		}
		ListView list = TestEnv.list(main.get(), 1);
		// Rows arrive asynchronously, so this waits until the article is in the adapter.
		assertTrue(TestEnv.waitFor(() -> rowOf(list, articleId) >= 0));
		int position = rowOf(list, articleId);
		// A row view is built from the adapter so the click works even when the row is not laid
		// out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, 0);
		ActivityController<ArticleDetailActivity> detail = TestEnv.follow(ArticleDetailActivity.class);
		advance(1000);
		return detail;
	}

	private static int rowOf(ListView list, int articleId) {
		ListAdapter adapter = list.getAdapter();
		// Returns -1 while there is no adapter or the article is not in it; items that are not
		// ArticleData are skipped.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ArticleData && ((ArticleData) item).getArticleId() == articleId) {
				return i;
			}
		}
		return -1;
	}

	private static Fragment page(ArticleDetailActivity detail) {
		ViewPager pager = (ViewPager) detail.findViewById(R.id.fragment_article_detail_viewpager);
		// FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>, so this
		// finds the fragment of the page now shown.
		Fragment f = detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
		assertNotNull(f);
		return f;
	}

	private static WebView shownTextArticle(ArticleDetailActivity detail) {
		return shownTextArticle(page(detail).getView());
	}

	/** Waits until the text page has the server's detail and has loaded its shell. */
	private static WebView shownTextArticle(View page) {
		WebView web = (WebView) page.findViewById(R.id.article_detail_content_webview);
		assertTrue(TestEnv.waitFor(() -> SHELL.equals(shadowOf(web).getLastLoadedUrl())));
		return web;
	}

	/** The shell reports it is ready; returns what the page then hands to article.render. */
	private static JSONObject render(WebView web) throws Exception {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mci://docready");
		String url = shadowOf(web).getLastLoadedUrl();
		String prefix = "javascript:article.render(";
		// The app answers by loading a javascript: URL; the JSON between article.render( and the
		// closing ); is parsed, and the whole URL is the message if the check fails.
		assertTrue(url, url.startsWith(prefix) && url.endsWith(");"));
		return new JSONObject(url.substring(prefix.length(), url.length() - 2));
	}

	private static void advance(long millis) {
		// idleFor moves the paused looper's clock forward, running every delayed task due within
		// that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
