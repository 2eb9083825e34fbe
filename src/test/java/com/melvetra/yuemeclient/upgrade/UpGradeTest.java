/*
 * Tests UpGrade against a CmsServer stub whose advertised release each test sets. A newer release
 * must be offered when MainActivity starts, downloaded under a progress dialog and then not
 * installed. A release that is the same or older, compared part by part as numbers, must not be
 * offered. A failed download must close the dialog and show a toast, and the package-replaced
 * receiver must restart MainActivity only for this app's package. tearDown stops the UPnP service
 * that the first test binds before building MainActivity.
 */
package com.melvetra.yuemeclient.upgrade;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.TestSupport;
import com.melvetra.yuemeclient.ui.MainActivity;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
public class UpGradeTest {
	private CmsServer cms;
	/**
	 * One Application for the whole test: the started activities read by shadowOf(app) are the
	 * ones recorded on it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		cms = CmsServer.start();
	}

	@After
	public void tearDown() {
		TestSupport.stopUpnpService();
		cms.stop();
	}

	@Test
	public void newerReleaseIsOfferedAtStartDownloadedAndRefusedByThePackageCheck() throws Exception {
		cms.setRelease("0.0.2");
		TestSupport.bindUpnpService();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Waiting for a dialog that holds the confirm button, not for any dialog, makes the wait
		// end only on the offer itself.
		waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_confirm_btn) != null, 20000);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("检测到新版本,是否升级？", ((TextView) offer.findViewById(R.id.text)).getText().toString());
		offer.findViewById(R.id.live_dialog_confirm_btn).performClick();
		// The confirm click replaces the offer with the upgrade dialog, so latest dialog now gives
		// the progress dialog, whose bar starts at 0.
		Dialog upgrade = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) upgrade.findViewById(R.id.upgrade_progressBar);
		assertTrue(upgrade.isShowing());
		assertEquals(0, bar.getProgress());
		// The progress dialog closing marks the end of the download; only then are the file size
		// and the bar at 100 checked.
		waitFor("download finished", () -> !upgrade.isShowing(), 20000);
		// The path joins UpGrade's static sdcardRoot, the package folder and the offered version
		// 0.0.2.
		File apk = new File(UpGrade.sdcardRoot + "download/com.melvetra.dlna/apk/dlna-0.0.2.apk");
		assertEquals(40960, apk.length());
		assertEquals(100, bar.getProgress());
		// The loop drains every recorded activity start, not just the first, so an install intent
		// sent after some other start is still caught.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			assertNotEquals(Intent.ACTION_VIEW, i.getAction()); // no install intent
		}
	}

	@Test
	public void sameOrOlderReleaseIsNotOffered() throws Exception {
		for (String version : new String[] { "0.0.1", "0.0.0" }) {
			cms.setRelease(version);
			// checkNewVersion is called directly and returns 1 when it offers an upgrade and 0
			// when it does not.
			assertEquals(0, new UpGrade(app, "dlna").checkNewVersion());
		}
		// Runs pending main-looper tasks so that a dialog posted by one of these checks would
		// exist before asserting there is none.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
		cms.setRelease("0.0.2"); // the same check does see a newer release
		assertEquals(1, new UpGrade(app, "dlna").checkNewVersion());
		// parts compare as numbers: installed 0.0.10 is newer than 0.0.9 and older than 0.0.11
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.0.10";
		// Traced: installed 0.0.10 against 0.0.9 compares 10 with 9, so nothing is offered;
		// compared as text, "0.0.9" would rank above "0.0.10".
		cms.setRelease("0.0.9");
		assertEquals(0, new UpGrade(app, "dlna").checkNewVersion());
		cms.setRelease("0.0.11");
		assertEquals(1, new UpGrade(app, "dlna").checkNewVersion());
	}

	@Test
	public void aFailedDownloadClosesTheUpgradeDialogAndSaysSo() throws Exception {
		cms.setRelease("0.0.2");
		// UpGrade gets a bare Activity as its context, so the only dialog comes from this direct
		// check and not from any start-up of the app.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(1, new UpGrade(activity, "dlna").checkNewVersion());
		// Idling shows the offer dialog posted by the check, so the confirm button can be clicked
		// next.
		shadowOf(Looper.getMainLooper()).idle();
		cms.setRelease("0.0.3"); // the offered package is gone: the server answers 404
		ShadowDialog.getLatestDialog().findViewById(R.id.live_dialog_confirm_btn).performClick();
		Dialog upgrade = ShadowDialog.getLatestDialog();
		waitFor("upgrade dialog closed", () -> !upgrade.isShowing(), 20000);
		assertEquals("升级失败，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	/** Delivers PACKAGE_REPLACED as the system does: to the receivers the manifest declares for it. */
	private void packageReplaced(String pkg) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + pkg));
		// Robolectric registers manifest receivers by action only, so it never delivers a package: URI itself.
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one manifest receiver must match; newInstance then needs it to have an
		// accessible no-argument constructor.
		assertEquals(1, receivers.size());
		((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void packageReplacedRestartsTheAppOnlyForThisPackage() throws Exception {
		packageReplaced("com.other.app");
		// Proving nothing started after the foreign package also shows that the MainActivity start
		// read next came from the second broadcast.
		assertNull(shadowOf(app).getNextStartedActivity());
		packageReplaced("com.melvetra.dlna");
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
