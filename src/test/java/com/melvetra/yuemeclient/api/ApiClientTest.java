/*
 * Calls ApiClient against a CmsServer that is started before each test and stopped after it. One
 * test stops the server first and expects every call to give null. The other keeps the server
 * running, sends empty ids or unknown ids, and expects failure code 1 from the column and position
 * calls and null from the rest.
 */
package com.melvetra.yuemeclient.api;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.CmsServer;

/** ApiClient against the content server: what it gives back when the server is down or refuses. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	/**
	 * Only the column, position and program-list calls take a URL. The other calls build their
	 * own.
	 */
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
		// Cleared so that tearDown does not stop the server a second time.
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
		assertNull(ApiClient.getPlayUrl("t002-05", "", "", 0));
	}
}
