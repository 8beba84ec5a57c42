/*
 * Tests DataEngineContext directly. Each request method returns an id, the answer reaches the
 * receiver that setUp registers through TestEnv.record, and await polls the main looper until a
 * message carrying that id arrives. Each test then checks the engine's cached lists or the LitePal
 * table alongside the answer. The cases cover channel paging, caching of article details, uninit,
 * a comment sent without a token, and how a dead host, a bad status and a bad body map to error
 * codes.
 */
package com.nortetec.bazaar.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Message;

import com.nortetec.bazaar.TestEnv;
import com.nortetec.bazaar.common.Configs;
import com.nortetec.bazaar.engine.data.ArticleData;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;
import com.nortetec.bazaar.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ContentServer server;
	private DataEngineContext engine;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every engine answer from setUp on, in arrival order; find takes the first one with a given
	 * id.
	 */
	private List<Message> received;

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		engine = DataEngineContext.getInstance();
		// Recording starts before any request is sent, so no answer is missed.
		received = TestEnv.record(msg -> true);
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	/** What the receivers got for that request (RPCClient puts the request id in the data). */
	private Message await(int requestId) {
		// waitFor returns false on timeout instead of throwing; the assertion below turns that
		// into a failure naming the id.
		TestEnv.waitFor(() -> find(requestId) != null);
		Message m = find(requestId);
		assertNotNull("no answer to request " + requestId, m);
		return m;
	}

	private Message find(int requestId) {
		// A message without an id in its data reads as -1.
		return received.stream().filter(m -> m.getData().getInt("id", -1) == requestId).findFirst().orElse(null);
	}

	private static List<Integer> ids(List<ArticleData> articles) {
		return articles.stream().map(ArticleData::getArticleId).collect(Collectors.toList());
	}

	@Test
	public void channelListPagesByMaxDateAndPageOneReplacesTheChannel() {
		// Channel 1, page 1, with a max date of 0 for the first page.
		List<ArticleData> first = ((ArticleListDataResult) await(engine.requestArticleList(1, 1, 0)).obj).getItems();
		// Seven articles, fewer than the page size of 10.
		assertEquals(List.of(101, 107, 110, 112, 114, 123, 127), ids(first));
		// the seed's channel fits in one page of 10: page after the 4th item, as the fragment does after the last
		long maxDate = CommonUtils.changeServerStringToLong(first.get(3).getPublishDate());
		Message next = await(engine.requestArticleList(1, 2, maxDate));
		// Only the items after the fourth come back, 114, 123 and 127, which are indexes 4 to 6 of
		// the first page.
		assertEquals(List.of(114, 123, 127), ids(((ArticleListDataResult) next.obj).getItems()));
		// an article keeps one place per channel: the page it came with last
		assertEquals(List.of(101, 107, 110, 112), ids(engine.getArticleListByChannelId(1, 1)));
		// Page 2 now holds the three articles sent again, and page 1 has lost them.
		assertEquals(3, engine.getArticleListByChannelId(1, 2).size());

		await(engine.requestArticleList(1, 1, 0));
		// Loading page 1 again takes back all seven and empties page 2.
		assertEquals(7, engine.getArticleListByChannelId(1, 1).size());
		assertTrue(engine.getArticleListByChannelId(1, 2).isEmpty());
	}

	@Test
	public void detailIsCachedWithItsPicturesAndKeptByLaterLists() {
		// Article 102's detail comes with its content and three pictures.
		ArticleData detail = (ArticleData) await(engine.requestArticleDetail(102)).obj;
		assertTrue(detail.getContent().length() > 0);
		assertEquals(3, detail.getArticlePictures().size());
		await(engine.requestSevenDaysList());
		await(engine.requestArticleDetail(102));

		// One row per article id, even after a list fetch and a second detail fetch.
		assertEquals(1, DataSupport.where("articleid = ?", "102").find(ArticleData.class).size());
		assertEquals(detail.getContent(), engine.getArticleDataByArticleId(102).getContent());
		assertEquals(3, engine.getArticlePictureByArticleId(102).size());

		// An unknown id still answers SUCCESS, with no object.
		Message unknown = await(engine.requestArticleDetail(999));
		assertEquals(ErrorCode.SUCCESS, unknown.arg1);
		assertNull(unknown.obj);
	}

	@Test
	public void uninitStopsTheWaitingRequestThread() throws Exception {
		// One request is answered first, so the request thread is waiting when uninit runs.
		await(engine.requestChannelList());
		// uninit runs on its own thread, so a hang shows as a live thread after the 5 s join
		// instead of blocking the test.
		Thread uninit = new Thread(engine::uninit);
		uninit.start();
		uninit.join(5000);
		assertFalse(uninit.isAlive());
	}

	@Test
	public void commentWithoutTheLoginTokenIsRefused() {
		// The stub's comment count before the request; a stored comment would raise it.
		int before = server.comments().size();
		// No login happens in this test, so no token is held.
		Message refused = await(engine.requestComment(101, 2, "同感", 1, 2));
		// The refusal still arrives as SUCCESS, with a null object.
		assertEquals(ErrorCode.SUCCESS, refused.arg1);
		assertNull(refused.obj);
		assertEquals(before, server.comments().size());
	}

	@Test
	public void serverDownBadStatusAndBadBodyReachReceiversAsErrorCodes() throws Exception {
		// A successful fetch first fills the cache that the later failures must leave alone.
		await(engine.requestSevenDaysList());
		TestEnv.pointHostAt(TestEnv.deadUrl());
		Message down = await(engine.requestSevenDaysList());
		// the screens read 200-202 as "no network"
		assertTrue(down.arg1 >= ErrorCode.NETWORK_ERROR && down.arg1 <= ErrorCode.SERVER_EXCEPTION);
		assertNull(down.obj);
		// The 21 items cached by the first fetch survive the failure.
		assertEquals(21, engine.getSevenDaysList().size());

		// answers garbage with 200 to GET, 500 to POST, and to a registration a success without the user
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", exchange -> {
			boolean register = exchange.getRequestURI().getPath().endsWith("/user/reg");
			byte[] body = (register ? "{\"isSuc\":true,\"message\":\"OK\",\"result\":null}" : "<html>oops")
					.getBytes(StandardCharsets.UTF_8);
			// Registration always gets 200, any other POST gets 500, and every GET gets 200.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) && !register ? 500 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bad.start();
		try {
			TestEnv.pointHostAt("http://127.0.0.1:" + bad.getAddress().getPort());
			Message garbage = await(engine.requestSevenDaysList());
			// A 200 status with an HTML body maps to UNKNOWN_ERROR.
			assertEquals(ErrorCode.UNKNOWN_ERROR, garbage.arg1);
			assertNull(garbage.obj);
			Message failed = await(engine.requestUserLogin("reader@example.com", "reader123"));
			// The login answer maps to SERVER_EXCEPTION, and the stored token stays empty.
			assertEquals(ErrorCode.SERVER_EXCEPTION, failed.arg1);
			assertNull(failed.obj);
			assertEquals("", Configs.getToken(app));
			Message noUser = await(engine.requestRegister("new@example.com", "secret1", "新读者"));
			// A success with no result object reports SUCCESS with arg2 set to 0, and no user id
			// is saved.
			assertEquals(ErrorCode.SUCCESS, noUser.arg1);
			assertEquals(0, noUser.arg2);
			assertEquals("", Configs.getUserId(app));
		} finally {
			bad.stop(0);
		}
		// Neither bad server changed the cached list.
		assertEquals(21, engine.getSevenDaysList().size());
	}
}
