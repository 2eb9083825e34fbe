/*
 * Tests LivePlayActivity, where a column list chooses which channels the channel list shows,
 * against CmsServer. setUp resets two private static fields by reflection because they would
 * otherwise carry over between tests in the same JVM. tearDown puts AppState.areaid back to
 * "000000" for the area test. Lists are read by asking their adapters for fresh row views instead
 * of the laid-out children, so rows off screen count too. Most waits poll until a list's full,
 * ordered names match.
 */
package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.model.Station;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest {
	/**
	 * Column 0's channels in order; start() waits for exactly this list.
	 */
	private static final List<String> CCTV = Arrays.asList("CCTV-1 综合", "CCTV-6 电影", "CCTV-5 体育");
	private CmsServer cms;

	@Before
	public void setUp() throws Exception {
		// a fresh process: the screen keeps its column and list size in static fields
		for (String name : new String[] { "columnid", "channelListSize" }) {
			Field f = LivePlayActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			// columnid goes back to -1 and channelListSize to 0.
			f.set(null, name.equals("columnid") ? -1 : 0);
		}
		cms = CmsServer.start();
	}

	@After
	public void tearDown() {
		AppState.areaid = "000000";
		if (cms != null) {
			cms.stop();
		}
	}

	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// A null adapter gives an empty list. Each getView call with a null convertView builds a
		// new row.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static void showsChannels(final ListView list, final List<String> names) {
		waitFor("channels " + names, () -> texts(list, R.id.channel_name).equals(names), 10000);
	}

	private static LivePlayActivity start() {
		LivePlayActivity a = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
		showsChannels((ListView) a.findViewById(R.id.live_play_channel_listview), CCTV);
		return a;
	}

	private static void drag(View v, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Sends DOWN, then a move a tenth of the way, then a move to the end, then UP, 10 ms
		// apart. For 100 to 400 the moves land at y = 130 and y = 400.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private static int minutes(String hhmm) {
		// Turns "HH:mm" into minutes since midnight, for example "07:30" into 450.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	@Test
	public void liveTabListsColumnsAndChannelsAndColumnTapLoadsItsChannels() throws Exception {
		LivePlayActivity a = start();
		ListView columns = (ListView) a.findViewById(R.id.live_play_column_listview);
		ListView channels = (ListView) a.findViewById(R.id.live_play_channel_listview);
		assertEquals(Arrays.asList("央视", "卫视", "体育"), texts(columns, R.id.liveplay_column_name));
		// The selected column is drawn in this colour, and the other columns in a different one.
		int on = a.getResources().getColor(R.color.dlna_liveplay_program_title);
		assertEquals(on, ((TextView) columns.getAdapter().getView(0, null, columns)).getCurrentTextColor());
		assertTrue(on != ((TextView) columns.getAdapter().getView(1, null, columns)).getCurrentTextColor());

		View row = channels.getAdapter().getView(0, null, channels);
		assertTrue(((TextView) row.findViewById(R.id.program_name)).getText().length() > 0);
		String time = ((TextView) row.findViewById(R.id.program_time)).getText().toString();
		assertTrue(time, time.matches("播出时间：\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
		int now = minutes(new SimpleDateFormat("HH:mm").format(System.currentTimeMillis()));
		// The prefix is 5 characters, so the start time is at index 5 to 10 and the end time
		// begins at index 11.
		int start = minutes(time.substring(5, 10)), end = minutes(time.substring(11));
		// Example: start 20:00, end 21:30, now 20:45 gives 45 * 100 / 90 = 50. An end of 00:00
		// counts as 1440 for a program ending at midnight, and the assertion allows a difference
		// of 2.
		int progress = (now - start) * 100 / ((end == 0 ? 1440 : end) - start);
		assertEquals(progress, ((ProgressBar) row.findViewById(R.id.channel_progressbar)).getProgress(), 2);
		final View logo = row.findViewById(R.id.liveplay_channel_image);
		// The logo has loaded once the drawable no longer comes from the default logo resource.
		waitFor("logo", () -> shadowOf(((android.widget.ImageView) logo).getDrawable()).getCreatedFromResId() != R.drawable.dlna_channel_logo, 10000);

		shadowOf(columns).performItemClick(1);
		showsChannels(channels, Arrays.asList("湖南卫视", "浙江卫视"));
		assertTrue(on != ((TextView) columns.getAdapter().getView(0, null, columns)).getCurrentTextColor());
		assertEquals(on, ((TextView) columns.getAdapter().getView(1, null, columns)).getCurrentTextColor());
	}

	@Test
	public void pullDownReloadsAndPullUpWithNothingNewSaysBottom() {
		LivePlayActivity a = start();
		final ListView channels = (ListView) a.findViewById(R.id.live_play_channel_listview);
		final View pull = a.findViewById(R.id.pull_refresh_view);
		// Three channel rows must be laid out before the drag is sent.
		waitFor("laid out", () -> channels.getChildCount() == 3, 5000);
		// The pull view's child 0 is the header and child 2 is the footer.
		final View header = ((android.view.ViewGroup) pull).getChildAt(0), footer = ((android.view.ViewGroup) pull).getChildAt(2);
		drag(pull, 100, 400);
		assertEquals(View.VISIBLE, header.getVisibility());	// refreshing until the new list arrives
		waitFor("reloaded", () -> header.getVisibility() == View.GONE, 10000);
		showsChannels(channels, CCTV);
		// The first pull up loads a page and hides the footer with no toast. The second pull up
		// finds nothing new and is expected to show the bottom toast.
		drag(pull, 400, 100);
		waitFor("first page", () -> footer.getVisibility() == View.GONE, 5000);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		drag(pull, 400, 100);
		waitFor("到底啦", () -> "到底啦".equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	@Test
	public void serverFailureShowsRetryAndTapReloads() throws Exception {
		// The server is stopped before the activity is built, so the first load fails.
		cms.stop();
		LivePlayActivity a = Robolectric.buildActivity(LivePlayActivity.class).setup().get();
		final View unFind = a.findViewById(R.id.live_unfind);
		waitFor("retry view", () -> unFind.getVisibility() == View.VISIBLE, 10000);
		// with no columns loaded, a pull down or up has nothing to refresh and ends at once
		final ViewGroup pull = (ViewGroup) a.findViewById(R.id.pull_refresh_view);
		drag(pull, 100, 400);
		assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
		drag(pull, 400, 100);
		waitFor("pull-up ended", () -> pull.getChildAt(2).getVisibility() == View.GONE, 5000);
		cms = CmsServer.start();
		a.findViewById(R.id.live_unfind_text).performClick();
		// The retry tap hides the view at once, before the reload finishes.
		assertEquals(View.INVISIBLE, unFind.getVisibility());
		showsChannels((ListView) a.findViewById(R.id.live_play_channel_listview), CCTV);
	}

	@Test
	public void aLateReplyForAColumnLeftBehindLeavesTheNewColumnsChannels() {
		LivePlayActivity a = start();
		ListView columns = (ListView) a.findViewById(R.id.live_play_column_listview);
		ListView channels = (ListView) a.findViewById(R.id.live_play_channel_listview);
		// Marks the column-1 request as the slow one, so the reload started below is answered
		// late.
		cms.slow = "columnid=1&";
		drag(a.findViewById(R.id.pull_refresh_view), 100, 400);	// reloads 央视, answered late
		shadowOf(columns).performItemClick(1);
		showsChannels(channels, Arrays.asList("湖南卫视", "浙江卫视"));
		long late = System.currentTimeMillis() + 2000;
		// Two seconds of real time give the late reply a chance to arrive, and it must not replace
		// column 1's channels.
		waitFor("the late reply", () -> System.currentTimeMillis() > late, 3000);
		assertEquals(Arrays.asList("湖南卫视", "浙江卫视"), texts(channels, R.id.channel_name));
	}

	@Test
	public void areaBroadcastReloadsWithTheNewAreaId() {
		LivePlayActivity a = start();
		ListView columns = (ListView) a.findViewById(R.id.live_play_column_listview);
		ListView channels = (ListView) a.findViewById(R.id.live_play_channel_listview);
		shadowOf(columns).performItemClick(1);
		showsChannels(channels, Arrays.asList("湖南卫视", "浙江卫视"));
		final ListAdapter before = channels.getAdapter();
		// After the broadcast the screen reloads with the new area id. Column 0 shows the same
		// channels, but column 1 now has a third channel.
		AppState.areaid = "310000";
		a.sendBroadcast(new Intent("com.melvetra.getareaid"));
		// A new adapter instance marks the reload.
		waitFor("reload", () -> channels.getAdapter() != before, 10000);
		showsChannels(channels, CCTV);
		shadowOf(columns).performItemClick(1);
		showsChannels(channels, Arrays.asList("湖南卫视", "浙江卫视", "新闻综合"));
	}

	@Test
	public void channelRowOpensItsScheduleWithTheStateOfEachProgram() throws Exception {
		LivePlayActivity a = start();
		// Row 2 of column 0's channels; its channel id and name travel in the intent.
		shadowOf((ListView) a.findViewById(R.id.live_play_channel_listview)).performItemClick(2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("cctv5", intent.getStringExtra("channelid"));
		assertEquals("CCTV-5 体育", intent.getStringExtra("name"));
		LiveChannelActivity c = Robolectric.buildActivity(LiveChannelActivity.class, intent).setup().get();
		assertEquals("CCTV-5 体育", ((TextView) c.findViewById(R.id.live_channel_textview_title)).getText());
		final ListView programs = (ListView) c.findViewById(R.id.live_channel_listview);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> noReplay = Arrays.asList("足球之夜", "赛事直播");
		// Yesterday comes first and today comes last; only yesterday and tomorrow get the dialog
		// check below.
		int[] days = { R.id.live_channel_textview_yestoday, R.id.live_channel_textview_tomorrow, R.id.live_channel_textview_today };
		for (int day : days) {
			c.findViewById(day).performClick();
			waitFor("schedule", () -> programs.getAdapter().getCount() == 6, 10000);
			long now = System.currentTimeMillis();
			for (int i = 0; i < 6; i++) {
				Station s = (Station) programs.getAdapter().getItem(i);
				// Expected icon: if the program has ended, the replay icon, or the no-replay icon
				// for the two names above. If it has started but not ended, the live icon.
				// Otherwise the later icon. Example: with now at 14:00, a 13:00 to 15:00 program
				// expects the live icon.
				int state = f.parse(s.getEndTime()).getTime() <= now
						? (noReplay.contains(s.getProgramName()) ? R.drawable.dlna_live_program_replay_nourl : R.drawable.dlna_live_program_replay)
						: f.parse(s.getStartTime()).getTime() <= now ? R.drawable.dlna_live_program_liveplay : R.drawable.dlna_live_program_laterplay;
				View row = programs.getAdapter().getView(i, null, programs);
				assertEquals(s.getProgramName(), state, shadowOf(row.findViewById(R.id.live_channel_program_state_imageview).getBackground()).getCreatedFromResId());
			}
			if (day != days[2]) {	// yesterday's first program has no replay, tomorrow's has not begun: each says why
				shadowOf(programs).performItemClick(0);
				View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_confirm_btn);
				// The reason text is the first child of the confirm button's parent.
				String why = ((TextView) ((android.view.ViewGroup) confirm.getParent()).getChildAt(0)).getText().toString();
				assertEquals(day == days[0] ? "该节目暂不提供回看" : "节目还未开始，请到时再来观看", why);
			}
		}
	}
}
