package com.nortetec.bazaar.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.nortetec.bazaar.TestEnv;
import com.nortetec.bazaar.engine.data.ArticleListDataResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private ContentServer server;
	private final List<Message> received = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = TestEnv.start();
		DataEngineContext.getInstance().registerReceiver(this, msg -> received.add(Message.obtain(msg)));
	}

	@After
	public void tearDown() throws Exception {
		TestEnv.stop(server);
	}

	private Message answer(int type) {
		TestEnv.waitFor(() -> received.stream().anyMatch(m -> m.what == type));
		return received.stream().filter(m -> m.what == type).findFirst().orElse(null);
	}

	@Test
	public void sevenDayListReachesReceiversAndIsCached() {
		DataEngineContext engine = DataEngineContext.getInstance();
		engine.requestSevenDaysList();
		Message m = answer(2);
		assertNotNull(m);
		assertEquals(ErrorCode.SUCCESS, m.arg1);
		ArticleListDataResult list = (ArticleListDataResult) m.obj;
		assertEquals(21, list.getItems().size());
		assertEquals(101, list.getItems().get(0).getArticleId());
		assertEquals(21, engine.getSevenDaysList().size());
	}
}
