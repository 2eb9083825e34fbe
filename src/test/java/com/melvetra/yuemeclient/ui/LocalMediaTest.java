/*
 * Drives the local media screens under Robolectric against a BoxRenderer and the app's UPnP
 * service, checking that chosen audio, picture and video items become the renderer's transport URI
 * and that the circle button pauses, resumes, seeks and skips. setUp clears the shared AppState
 * lists and binding, writes media files with put and gives the three audio and video files a
 * duration. It then starts the renderer and the UPnP service, opens LocalActivity and waits until
 * content is browsed and a MediaRenderer is registered. Tests depend on call order: bind() must
 * run before an item is tapped for it to reach the renderer, and control() takes the intent the
 * list screen started last.
 */
package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.dlna.MediaServerTest.get;
import static com.melvetra.yuemeclient.dlna.MediaServerTest.put;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.TestSupport;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.dlna.DeviceItem;
import com.melvetra.yuemeclient.util.DlnaCircleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.jupnp.model.types.UDADeviceType;
import org.jupnp.support.model.TransportState;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.teleal.cling.android.AndroidUpnpService;

import stubs.box.BoxRenderer;

/** Local pictures, music and videos listed from the phone's DMS, sent to the box and controlled. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
	private BoxRenderer box;
	private AndroidUpnpService upnp;
	/**
	 * Every controller built by start or control, destroyed in tearDown so no activity outlives
	 * its test.
	 */
	private final ArrayList<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// These AppState fields are static and outlive a test; nulling contentItems makes the wait
		// at the end of setUp see a fresh browse, not the previous test's result.
		AppState.contentItems = AppState.audioItems = AppState.videoItems = AppState.pictureItems = null;
		AppState.selectedDevice = null;
		// "-1" means unbound; the picture test relies on starting in this state.
		NetAddressFindActivity.connectState = "-1";
		put("DCIM/p.jpg", "picture".getBytes());
		// The picture gets no duration; each of the other three gets 200000 ms, which is 200 s and
		// appears as "00:03:20" in the audio test.
		for (File f : new File[] { put("Music/a.mp3", "first song".getBytes()), put("Music/b.mp3", new byte[1]),
				put("Movies/v.mp4", new byte[1]) }) {
			ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
		}
		box = BoxRenderer.start("10.9.0.1");
		upnp = TestSupport.bindUpnpService();
		// LocalActivity with postion 0 fills AppState.contentItems, which the wait below polls.
		start(LocalActivity.class, 0);
		TestSupport.waitFor("DMS browsed and box found", () -> AppState.contentItems != null
				&& !upnp.getRegistry().getDevices(new UDADeviceType("MediaRenderer")).isEmpty(), 15000);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.destroy();
		}
		TestSupport.stopUpnpService();
		box.stop();
	}

	/**
	 * Sets both values that mark the app bound: the first registered MediaRenderer as
	 * selectedDevice and connectState "1"; the list screens read them when an item is tapped.
	 */
	private void bind() {
		AppState.selectedDevice = new DeviceItem(
				upnp.getRegistry().getDevices(new UDADeviceType("MediaRenderer")).iterator().next(), "MelvetraTV");
		NetAddressFindActivity.connectState = "1";
	}

	/**
	 * The tab index goes under the extra key "postion" exactly as spelled; setup() runs create
	 * through resume, and the controller is kept for tearDown.
	 */
	private <T extends Activity> T start(Class<T> c, int postion) {
		ActivityController<T> controller = Robolectric.buildActivity(c, new Intent().putExtra("postion", postion)).setup();
		started.add(controller);
		return controller.get();
	}

	/** Opens a local list screen, waits for its items and taps the first one. */
	private Activity tapFirst(Class<? extends Activity> c, int postion, int listId, int count) {
		Activity a = start(c, postion);
		AdapterView<?> list = a.findViewById(listId);
		// The adapter is filled asynchronously; count is the number of files of that kind written
		// in setUp, so 2 for audio and 1 each for pictures and videos.
		TestSupport.waitFor("list", () -> list.getAdapter() != null && list.getAdapter().getCount() == count, 10000);
		list.performItemClick(null, 0, 0);
		return a;
	}

	/**
	 * Builds the remote-control activity from the intent the list activity started;
	 * getNextStartedActivity consumes that intent, so a second call for the same tap finds
	 * nothing.
	 */
	private DlnaTelecontrollerActivity control(Activity list) {
		ActivityController<DlnaTelecontrollerActivity> c = Robolectric.buildActivity(DlnaTelecontrollerActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		started.add(c);
		return c.get();
	}

	/**
	 * Waits for both the URI and the PLAYING state, since the renderer can hold the new URI before
	 * playback starts.
	 */
	private void playing(String uri) {
		TestSupport.waitFor("box playing " + uri, () -> uri.equals(box.getTransportURI())
				&& box.getTransportState() == TransportState.PLAYING, 10000);
	}

	/**
	 * Coordinates are in the circle view's own frame; idling the main looper afterwards runs any
	 * posted work before the renderer is polled.
	 */
	private static void press(View circle, float x, float y) {
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void audioIsSentToTheBoxAndControlledFromTheCircleButton() throws Exception {
		bind();
		Activity audio = tapFirst(LocalAudioActivity.class, 1, R.id.local_audio_list, 2);
		DlnaTelecontrollerActivity ctl = control(audio);
		// The first audio item's resource URI from the phone's media server; the renderer must end
		// up with exactly this string.
		String url = AppState.audioItems.get(0).getItem().getFirstResource().getValue();
		playing(url);
		assertEquals("a", ((TextView) ctl.findViewById(R.id.media_name)).getText().toString());
		// Fetching the URI must return the bytes written for a.mp3 in setUp.
		assertArrayEquals("first song".getBytes(), get(box.getTransportURI()));

		View circle = ctl.findViewById(R.id.dlna_control_circlebtn);
		// The presses below use fractions of this width as points: centre (w/2, w/2) toggles play
		// and pause, top (w/2, w/8) goes back, right (7w/8, w/2) seeks and bottom (w/2, 7w/8) goes
		// forward; for w = 400 the centre is (200, 200) and the top is (200, 50).
		int w = circle.getWidth();
		// a button as wide as its parent allows (wrap_content) gets that width on its first measure
		View wide = new DlnaCircleButton(ctl);
		wide.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST));
		assertEquals(w, wide.getMeasuredWidth());
		// The first centre press pauses, the second resumes the same URI.
		press(circle, w / 2, w / 2);
		TestSupport.waitFor("paused", () -> box.getTransportState() == TransportState.PAUSED_PLAYBACK, 10000);
		press(circle, w / 2, w / 2);
		playing(url);

		// Going back from the first track only shows the audio_already_first toast.
		press(circle, w / 2, w / 8);
		assertEquals(ctl.getString(R.string.audio_already_first), ShadowToast.getTextOfLatestToast());

		// One-element array so the anonymous receiver can hand the extras back to the test.
		Bundle[] position = new Bundle[1];
		ctl.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				position[0] = intent.getExtras();
			}
		}, new IntentFilter("com.updateTime.play"));
		// Position updates arrive as com.updateTime.play broadcasts; the first must come within 5
		// s.
		TestSupport.waitFor("position refresh", () -> position[0] != null, 5000);
		// 200000 ms from setUp is 3 min 20 s; RelTime only has to fall within the first minute.
		assertEquals("00:03:20", position[0].getString("TrackDuration"));
		assertTrue(position[0].getString("RelTime").matches("00:00:\\d\\d"));
		long before = box.getPosition();
		// The seek is checked as a gain of at least 8 s rather than exactly 10.
		press(circle, w * 7 / 8, w / 2);
		TestSupport.waitFor("seek +10 s", () -> box.getPosition() >= before + 8, 5000);

		// The next track is b.mp3, whose shown name is "b".
		press(circle, w / 2, w * 7 / 8);
		playing(AppState.audioItems.get(1).getItem().getFirstResource().getValue());
		assertEquals("b", ((TextView) ctl.findViewById(R.id.media_name)).getText().toString());
		press(circle, w / 2, w / 8);
		playing(url);
		// after two skips only the newest track's position is polled
		TestSupport.waitFor("one position poller", () -> Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(e -> e.getClassName().startsWith(DlnaTelecontrollerActivity.class.getName() + "$"))).count() == 1, 3000);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureAndVideoReachTheBoxOnlyWhenBound() throws Exception {
		// Picture tab is postion 0 and its grid holds the single p.jpg; this tap happens while
		// unbound.
		Activity pics = tapFirst(LocalPicActivity.class, 0, R.id.local_pic_gridview, 1);
		// Unbound, the tap shows a dialog instead of sending anything.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// a cell keeps the 100dp height of its layout, whatever the picture's size
		AdapterView<?> grid = pics.findViewById(R.id.local_pic_gridview);
		TestSupport.waitFor("cell laid out", () -> grid.getChildCount() == 1 && !grid.isLayoutRequested(), 2000);
		assertEquals(100, grid.getChildAt(0).getHeight());
		// An empty transport URI shows nothing has reached the renderer yet.
		assertEquals("", box.getTransportURI());

		bind();
		// The last controller started is the picture screen; after binding it is paused and
		// resumed before the same cell is tapped again.
		started.get(started.size() - 1).pause().resume();
		grid.performItemClick(null, 0, 0);
		// A picture goes to the renderer straight from the grid tap, with no control screen.
		playing(AppState.pictureItems.get(0).getItem().getFirstResource().getValue());

		Activity videos = tapFirst(LocalVideoActivity.class, 2, R.id.local_video_list, 1);
		// peek leaves the intent queued so control() can still take it below.
		Intent intent = shadowOf(videos).peekNextStartedActivity();
		// The video screen passes mediaType 3 to the control screen.
		assertEquals(3, intent.getIntExtra("mediaType", 0));
		control(videos);
		playing(AppState.videoItems.get(0).getItem().getFirstResource().getValue());
	}
}
