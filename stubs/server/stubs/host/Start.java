/*
 * The start program (./start.sh): brings up the stand-in servers (content/upgrade server, TV box
 * and its renderer), launches MainActivity on the Robolectric host, prints what each tab shows and
 * writes a screenshot of each tab to target/screenshots/. Run inside ./ns-run.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.TestSupport;
import com.melvetra.yuemeclient.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.box.BoxRenderer;
import stubs.box.TvBox;
import stubs.cms.CmsServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CmsServer cms = CmsServer.start();
		TvBox box = TvBox.start();
		BoxRenderer renderer = BoxRenderer.start("10.9.0.2"); // veth1 of ./ns-run
		// a box that has been on for a while: its start-up announcements are over before the app starts
		Thread.sleep(1500);
		TestSupport.bindUpnpService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] tabs = { R.id.text1, R.id.text2, R.id.text3, R.id.text4 };
		File dir = new File("target/screenshots");
		dir.mkdirs();
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			for (int t = 0; t < 150; t++) { // about 3 s for each tab's data to arrive
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
			View root = main.getWindow().getDecorView();
			StringBuilder shown = new StringBuilder();
			collect(pageOf(main, i), shown);
			System.out.println("== tab " + (i + 1) + " " + ((TextView) main.findViewById(tabs[i])).getText() + ": " + shown);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File(dir, "tab" + (i + 1) + ".png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   screenshot: " + png.getAbsolutePath());
		}
		TestSupport.stopUpnpService();
		renderer.stop();
		box.stop();
		cms.stop();
	}

	private static View pageOf(MainActivity main, int i) {
		return main.getLocalActivityManager().getActivity(new String[] { "local", "dianbo", "live", "telecontroller" }[i])
				.getWindow().getDecorView();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append(']');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
