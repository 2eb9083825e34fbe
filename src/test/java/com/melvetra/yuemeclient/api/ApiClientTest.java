package com.melvetra.yuemeclient.api;

import static org.junit.Assert.*;

import com.melvetra.yuemeclient.model.Endpoint;
import com.melvetra.yuemeclient.model.Station;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.CmsServer;

/** ApiClient against the content server: failure codes, filters and play states it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	private static final String CMS = "http://cms.example:8084/CMSPlus/dlna/";
	private CmsServer server;

	@Before
	public void setUp() throws Exception {
		server = CmsServer.start();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void serverDownGivesNull() {
		server.stop();
		server = null;
		assertNull(ApiClient.getColumns(CMS + "GetColumnList?", "cid", "000000"));
		assertNull(ApiClient.getPositions(CMS + "GetPositionInfo", "cid"));
		assertNull(ApiClient.getSchedule("cctv1", 0, 0));
	}

	@Test
	public void refusedRequestsGiveFailureCodes() {
		assertEquals(1, ApiClient.getColumns(CMS + "GetColumnList?", "", "000000").getCode());
		assertEquals(1, ApiClient.getPositions(CMS + "GetPositionInfo", "").getResult());
		assertNull(ApiClient.getPrograms(CMS + "programlist", "9999"));
		assertNull(ApiClient.getProgramInfo("nosuch"));
		assertEquals(4, ApiClient.getProgramInfo("t002").getEpisodes().size());
		assertNull(ApiClient.getPlayUrl("t002-05", "", "", 0));
		assertTrue(ApiClient.getPlayUrl("t002", "", "", 0).endsWith("/media/vod/t002-01.mp4"));
		ArrayList<Product> hits = ApiClient.search("星 小镇").getProgramList();
		assertEquals(1, hits.size());
		assertEquals("m005", hits.get(0).getName());
	}

	@Test
	public void areaShowsItsOwnChannel() {
		assertFalse(names(ApiClient.getChannels(CMS + "GetChannelList?", "cid", 2, "000000")).contains("shnews"));
		assertTrue(names(ApiClient.getChannels(CMS + "GetChannelList?", "cid", 2, "310000")).contains("shnews"));
	}

	@Test
	public void scheduleStatesFollowTheClock() {
		Feed feed = ApiClient.getChannels(CMS + "GetChannelList?", "cid", 3, "000000");
		Endpoint cctv5 = feed.getEndpoints().get(0);
		assertEquals("cctv5", cctv5.getUuid());
		int live = 0;
		for (Station s : ApiClient.getSchedule("cctv5", feed.getTimestamp(), 0)) {
			if (s.getVolume() == 2) {
				live++;
				assertEquals(cctv5.getProgramName(), s.getSerial());
				assertEquals(cctv5.getStartTime(), s.getFirmware());
			}
		}
		assertEquals(1, live);
		for (Station s : ApiClient.getSchedule("cctv5", feed.getTimestamp(), -1)) {
			// 足球之夜 and 赛事直播 have no replay: no URL for them, one for the others
			assertEquals(s.getSerial(), s.getSerial().matches("足球之夜|赛事直播") ? 1 : 0, s.getVolume());
			assertEquals(s.getVolume() == 0, ApiClient.getPlayUrl(s.getUuid(), "cctv5", "", 2) != null);
		}
		for (Station s : ApiClient.getSchedule("cctv5", feed.getTimestamp(), 1)) {
			assertEquals(3, s.getVolume());
			assertNull(ApiClient.getPlayUrl(s.getUuid(), "cctv5", "", 2));
		}
	}

	private static ArrayList<String> names(Feed feed) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Endpoint e : feed.getEndpoints()) {
			ids.add(e.getUuid());
		}
		return ids;
	}
}
