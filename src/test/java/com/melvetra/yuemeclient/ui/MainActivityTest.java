/*
 * Checks that MainActivity's ViewPager holds four embedded screens, that each tab click scrolls
 * the pager onto its screen's page, and that the bind button starts NetAddressFindActivity. A
 * CmsServer and the UPnP service are started before each test and stopped after it.
 */
package com.melvetra.yuemeclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.TestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private CmsServer cms;

	@Before
	public void setUp() throws Exception {
		cms = CmsServer.start();
		TestSupport.bindUpnpService();
	}

	@After
	public void tearDown() {
		TestSupport.stopUpnpService();
		cms.stop();
	}

	@Test
	public void pagerHoldsTheFourScreensTabsSwitchPagesAndBindOpensTheBindScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.tabpager);
		// These arrays line up by index: tab i shows screen class i, kept under id i, on page i.
		Class<?>[] screens = { LocalActivity.class, DianboActivity.class, LivePlayActivity.class, TelecontrollerActivity.class };
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		assertEquals(4, pager.getAdapter().getCount());
		String[] ids = { "local", "dianbo", "live", "telecontroller" };
		// Counting down from 3 makes every click move the pager off its current page, which starts
		// at 0.
		for (int i = 3; i >= 0; i--) {
			main.findViewById(tabs[i]).performClick();
			for (int frame = 0; frame < 50; frame++) { // the frames that draw the pager's scroll
				// 50 frames of 20 ms give 1 s of main-looper time; nothing draws, so computeScroll
				// is called by hand to advance the scroll each frame.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				pager.computeScroll();
			}
			// MainActivity keeps each screen in its LocalActivityManager under these string ids.
			Activity screen = main.getLocalActivityManager().getActivity(ids[i]);
			assertTrue(screens[i].isInstance(screen));
			View page = screen.getWindow().getDecorView();
			assertEquals(i, pager.getCurrentItem());
			// Each screen's decor view is added directly to the pager as its page.
			assertSame(pager, page.getParent());
			assertTrue(page.getWidth() > 0);
			// The scroll has ended exactly on the page when scrollX equals the page's left edge.
			assertEquals(page.getLeft(), pager.getScrollX());
		}
		main.findViewById(R.id.bind_btn).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NetAddressFindActivity.class.getName(), next.getComponent().getClassName());
	}
}
