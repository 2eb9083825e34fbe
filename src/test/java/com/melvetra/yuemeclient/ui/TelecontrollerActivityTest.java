/*
 * Drives the remote-control screen under Robolectric against a TvBox started fresh for each test.
 * It presses buttons, dispatches touch strokes and types text, then polls the box until it records
 * the expected key code, mute state, input text or input-method state. The activity reads the box
 * address and a connection state from static fields of NetAddressFindActivity, so setUp writes
 * them before the activity is built. One test changes the state mid-test to reach the unbound and
 * other-network branches.
 */
package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.util.MyViewPager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.box.TvBox;

@RunWith(RobolectricTestRunner.class)
public class TelecontrollerActivityTest {
	private TvBox box;
	private TelecontrollerActivity activity;

	@Before
	public void setUp() throws Exception {
		box = TvBox.start();
		// These are static fields, so values set by an earlier test stay in place; setting both
		// here before buildActivity gives every test the same starting state.
		NetAddressFindActivity.IP = "127.0.0.1";
		NetAddressFindActivity.connectState = "1";
		activity = Robolectric.buildActivity(TelecontrollerActivity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		box.stop();
	}

	/** Clicks a view and waits until the box has received one more key, which must be code. */
	private void key(int id, String code) {
		// Counting keys before the click lets the wait tell a new key from earlier ones; checking
		// getLastKey alone could pass on the key left by the previous call.
		int n = box.getKeys().size();
		activity.findViewById(id).performClick();
		waitFor("key " + code, () -> box.getKeys().size() > n, 5000);
		assertEquals(code, box.getLastKey());
	}

	private int look(int id) {
		// Gives the drawable resource id the background was created from, so a test can tell which
		// button image is showing without comparing bitmaps.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void keysArriveAtTheBoxAsTheirCodes() {
		key(R.id.controller_home, TvBox.HOME);
		key(R.id.controller_menu, TvBox.MENU);
		key(R.id.controller_back, TvBox.BACK);
		key(R.id.audioup, TvBox.AUDIOUP);
		key(R.id.audiodown, TvBox.AUDIODOWN);
		key(R.id.controller_power, TvBox.POWER);
		assertEquals(Arrays.asList(TvBox.HOME, TvBox.MENU, TvBox.BACK, TvBox.AUDIOUP, TvBox.AUDIODOWN, TvBox.POWER), box.getKeys());
		assertEquals(50, box.getVolume());
		assertFalse(box.isPowerOn());
	}

	@Test
	public void muteTogglesTheBoxAndTheButtonAndAVolumeKeyRestoresSound() {
		key(R.id.audiosl, TvBox.AUDIOSL);
		assertTrue(box.isMute());
		assertEquals(R.drawable.dlna_controller_nosound, look(R.id.audiosl));
		// The same button sends AUDIOSL while sound is on and AUDIORE while muted, so which code
		// arrives depends on the button's last state.
		key(R.id.audiosl, TvBox.AUDIORE);
		assertFalse(box.isMute());
		assertEquals(R.drawable.dlna_controller_sound, look(R.id.audiosl));
		key(R.id.audiosl, TvBox.AUDIOSL);
		// Pressing a volume key while muted must both unmute the box and switch the mute button
		// back to its sound image.
		key(R.id.audioup, TvBox.AUDIOUP);
		assertFalse(box.isMute());
		assertEquals(R.drawable.dlna_controller_sound, look(R.id.audiosl));
	}

	/** A touch stroke on the remote's free area from (x1,y1) to (x2,y2) in 100 ms. */
	private void stroke(float x1, float y1, float x2, float y2, String code) {
		int n = box.getKeys().size();
		View pad = activity.findViewById(R.id.relayout);
		// All three events share downTime t, with the move at t+50 and the up at t+100, so the
		// gesture spans 100 ms and passes through the midpoint of the two ends.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, y2, 0));
		waitFor("gesture " + code, () -> box.getKeys().size() > n, 5000);
		assertEquals(code, box.getLastKey());
	}

	@Test
	public void inGestureModeFlingsSendDirectionsAndATapSendsEnter() {
		activity.findViewById(R.id.controller_gesture).performClick();
		waitFor("gesture mode", () -> look(R.id.controller_gesture) == R.drawable.dlna_controller_gesture_on, 2000);
		// scrollble is static, so the value gesture mode leaves behind would carry into later
		// tests if key mode did not set it back below.
		assertFalse(MyViewPager.scrollble);
		// From (160,300) to (160,150) is a 150 px move toward the top, which must read as UP; the
		// pair along y 250 gives LEFT and RIGHT, and a stroke that starts and ends at (160,250) is
		// a tap.
		stroke(160, 300, 160, 150, TvBox.UP);
		stroke(160, 150, 160, 300, TvBox.DOWN);
		stroke(260, 250, 60, 250, TvBox.LEFT);
		stroke(60, 250, 260, 250, TvBox.RIGHT);
		stroke(160, 250, 160, 250, TvBox.ENTER);
		activity.findViewById(R.id.controller_usekey).performClick();
		waitFor("key mode", () -> look(R.id.controller_usekey) == R.drawable.dlna_controller_usekey_on, 2000);
		assertTrue(MyViewPager.scrollble);
	}

	@Test
	public void crossScreenInputReachesTheBoxAndClearEmptiesIt() {
		activity.findViewById(R.id.kuapinIME).performClick();
		waitFor("cross-screen IME on the box", () -> box.isCrossScreenIme(), 5000);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ime_edit_layout).getVisibility());
		((EditText) activity.findViewById(R.id.ime_edittext)).setText("你好电视");
		waitFor("text on the box", () -> "你好电视".equals(box.getInputText()), 5000);
		activity.findViewById(R.id.btn1).performClick();
		waitFor("text cleared", () -> box.getInputText().isEmpty(), 5000);
	}

	@Test
	public void unboundShowsTheBindDialogAndNotSameNetworkAToastAndNothingIsSent() throws Exception {
		// With connectState "-1" a key press must open the dialog that holds the bind confirm
		// button instead of sending.
		NetAddressFindActivity.connectState = "-1";
		activity.findViewById(R.id.controller_home).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bind_dialog_confirm_btn) != null);
		NetAddressFindActivity.connectState = "3";
		activity.findViewById(R.id.controller_power).performClick();
		assertEquals("您的手机和机顶盒不在同一个无线网络环境哦~", ShadowToast.getTextOfLatestToast());
		// The half-second pause gives any stray send from either press time to reach the box
		// before asserting that it got nothing.
		Thread.sleep(500);
		assertTrue(box.getKeys().isEmpty());
	}
}
