/*
 * Checks the app's own UPnP media server. Files are written under external storage, the
 * UpnpService is bound through TestSupport, and LocalActivity is opened so it publishes and
 * browses those files. The test waits on AppState.contentItems and pictureItems, which the app
 * fills, then fetches the picture through its resource URL and compares its bytes with the file.
 * Destroying the activity must remove the local device, the activity's registry listener and its
 * service binding. tearDown closes the media server and the service.
 */
package com.melvetra.yuemeclient.dlna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.melvetra.yuemeclient.TestSupport;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.ui.LocalActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.teleal.cling.android.AndroidUpnpService;

/** The phone's own media server over external storage, and its file server. */
@RunWith(RobolectricTestRunner.class)
public class MediaServerTest {

	/** Puts a file of the given bytes under external storage and returns it. */
	public static File put(String path, byte[] bytes) throws Exception {
		// Missing parent folders are created first, and a file already at the path is overwritten.
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	public static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole response body; the stream is closed by try-with-resources.
			return in.readAllBytes();
		}
	}

	@After
	public void tearDown() {
		TestSupport.stopUpnpService();
	}

	@Test
	public void localTabPublishesExternalStorageMedia() throws Exception {
		// One picture in DCIM, two tracks in Music and a text file at the root give the expected
		// child counts 1, 2 and 0 for the three containers; the text file belongs to none of them.
		File pic = put("DCIM/a.jpg", "jpeg-bytes".getBytes());
		put("Music/b.mp3", new byte[] { 1, 2, 3 });
		put("Music/c.mp3", new byte[] { 4 });
		put("notes.txt", new byte[] { 5 });
		// These are static fields and may still hold values from an earlier test, so they are
		// cleared to make the waits below pass only once this run fills them.
		AppState.contentItems = null;
		AppState.pictureItems = null;
		AndroidUpnpService upnp = TestSupport.bindUpnpService();
		ActivityController<LocalActivity> local = Robolectric.buildActivity(LocalActivity.class).setup();
		TestSupport.waitFor("root browse", () -> AppState.contentItems != null, 10000);

		// The registry is expected to hold the app's media server as its first local device.
		assertEquals("MediaServer", upnp.getRegistry().getLocalDevices().iterator().next().getType().getType());
		assertEquals("[图片, 音乐, 视频]", AppState.contentItems.toString());
		assertEquals(1, (int) AppState.contentItems.get(0).getContainer().getChildCount());
		assertEquals(2, (int) AppState.contentItems.get(1).getContainer().getChildCount());
		assertEquals(0, (int) AppState.contentItems.get(2).getContainer().getChildCount());

		// Browses the picture container through the service's control point; the wait below
		// expects this browse to fill AppState.pictureItems.
		upnp.getControlPoint().execute(new DMSContentBrowse(null, AppState.contentItems.get(0).getService(),
				AppState.contentItems.get(0).getContainer(), null, false));
		TestSupport.waitFor("picture browse", () -> AppState.pictureItems != null, 10000);
		assertEquals("a", AppState.pictureItems.get(0).toString());
		// The first resource's value serves as an HTTP URL, and the bytes it returns must equal
		// the file written above.
		assertArrayEquals(Files.readAllBytes(pic.toPath()),
				get(AppState.pictureItems.get(0).getItem().getFirstResource().getValue()));

		// leaving the tab takes its media server, registry listener and service binding with it
		local.destroy();
		assertTrue(upnp.getRegistry().getLocalDevices().isEmpty());
		assertTrue(upnp.getRegistry().getListeners().stream().noneMatch(l -> l.getClass().getEnclosingClass() == LocalActivity.class));
		// Exactly one unbound connection is expected, which is the activity's binding to the
		// service.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}
