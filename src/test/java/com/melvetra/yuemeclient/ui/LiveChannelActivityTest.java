/*
 * Tests LiveChannelActivity, a channel's schedule screen, with a CmsServer and a TvBox started
 * before each test. setUp sets NetAddressFindActivity's static IP to the loopback address and
 * connectState to "1" so the screen talks to the local TvBox. tearDown sets connectState back to
 * "-1" so other tests do not inherit it. The tests cover playing a live program on the phone or
 * pushing it to the box, pulling back what the box is playing, and the message shown when nothing
 * plays.
 */
package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.model.Station;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.box.TvBox;
import stubs.cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class LiveChannelActivityTest {
	private CmsServer cms;
	private TvBox box;

	@Before
	public void setUp() throws Exception {
		cms = CmsServer.start();
		box = TvBox.start();
		NetAddressFindActivity.IP = "127.0.0.1";
		NetAddressFindActivity.connectState = "1";
	}

	@After
	public void tearDown() throws Exception {
		NetAddressFindActivity.connectState = "-1";
		box.stop();
		cms.stop();
	}

	private static LiveChannelActivity open(String channelid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveChannelActivity.class);
		intent.putExtra("channelid", channelid);
		intent.putExtra("requestdata", System.currentTimeMillis());
		intent.putExtra("name", channelid);
		LiveChannelActivity c = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
		final ListView programs = (ListView) c.findViewById(R.id.live_channel_listview);
		// open returns only after the schedule list has at least one row.
		waitFor("schedule", () -> programs.getAdapter().getCount() > 0, 10000);
		return c;
	}

	private static Intent nextStarted(final LiveChannelActivity c) {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the one found during polling is
		// kept in the array for the caller.
		waitFor("started activity", () -> (started[0] = shadowOf(c).getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	@Test
	public void liveProgramPlaysOnThePhoneOrIsSentToTheBox() {
		LiveChannelActivity c = open("cctv1");
		ListView programs = (ListView) c.findViewById(R.id.live_channel_listview);
		int live = 0;
		// A play state of 2 marks the program treated as live in this test.
		while (((Station) programs.getAdapter().getItem(live)).getPlayState() != 2) {
			live++;
		}
		final String programid = ((Station) programs.getAdapter().getItem(live)).getUuid();

		// The first tap's dialog plays on the phone through TipActivity, with programtype 1.
		shadowOf(programs).performItemClick(live);
		ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_mobileplay_btn).performClick();
		Intent tip = shadowOf(c).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals(programid, tip.getStringExtra("programid"));
		assertEquals("cctv1", tip.getStringExtra("channelid"));
		assertEquals(1, tip.getIntExtra("programtype", -1));

		// The same row is tapped again, and this time the TV button pushes the program to the box.
		// The test passes once the box reports that program id and the success toast appears.
		shadowOf(programs).performItemClick(live);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.live_dialog_tvplay_btn).performClick();
		waitFor("box plays it", () -> programid.equals(box.getPlayingProgramId()), 10000);
		waitFor("toast", () -> "推送成功，请在电视上观看".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void pullBackOpensThePlayerAtTheBoxsProgramAndPosition() throws Exception {
		try (Socket s = new Socket("127.0.0.1", TvBox.PORT)) {	// the box has been playing a replay for 300 s
			new PrintWriter(s.getOutputStream(), true).println(
					"{\"pushToTV\":{\"programid\":\"cctv6-202001010800\",\"channelid\":\"cctv6\",\"spid\":\"\",\"programtype\":2,\"duration\":300}}");
			// Reading the reply line makes sure the box has handled the push before the socket
			// closes.
			new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
		LiveChannelActivity c = open("cctv1");
		c.findViewById(R.id.live_channel_pullback_btn).performClick();
		Intent player = nextStarted(c);
		assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
		assertEquals("cctv6-202001010800", player.getStringExtra("programid"));
		assertEquals("cctv6", player.getStringExtra("channelid"));
		assertEquals(2, player.getIntExtra("programtype", -1));
		long at = player.getLongExtra("playDuration", 0);
		// The position starts from the 300 s sent to the box, with up to 30 s allowed for the time
		// elapsed since the push.
		assertTrue("position " + at, at >= 300 && at < 330);
	}

	@Test
	public void pullBackWithNothingPlayingSaysSo() {
		LiveChannelActivity c = open("cctv1");
		c.findViewById(R.id.live_channel_pullback_btn).performClick();
		// Nothing has been pushed to the box in this test.
		waitFor("2002 message", () -> "电视上没有正在播放的节目".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
