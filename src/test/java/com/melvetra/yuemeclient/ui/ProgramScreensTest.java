package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.util.TelecontrollerSendSocketThread;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.jstel.utils.EncryptUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.box.TvBox;
import stubs.cms.CmsServer;

/** Program detail, play on phone / on the box, "more" and search, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreensTest {
	/**
	 * Prefix of each program's media address; startPlayer appends the program id and ".mp4".
	 */
	private static final String MEDIA = "http://cms.media.example:8084/CMSPlus/dlna/media/vod/";
	private static CmsServer cms;
	private TvBox box;
	/**
	 * Set by the create listener in bindBox to the latest MediaPlayer the app created.
	 */
	private MediaPlayer player;

	@BeforeClass
	public static void startCms() throws Exception {
		cms = CmsServer.start();
	}

	@AfterClass
	public static void stopCms() {
		cms.stop();
	}

	@Before
	public void bindBox() throws Exception {
		box = TvBox.start();
		// Points the app at the local host, where pushes must reach the TvBox started above.
		NetAddressFindActivity.IP = "127.0.0.1";
		NetAddressFindActivity.connectState = "1";
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	@After
	public void stopBox() throws Exception {
		box.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds each row with getView and no recycled view, then reads its text; a null adapter
	 * yields an empty list.
	 */
	private static List<String> titles(AdapterView<?> list, int textId) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return titles;
	}

	/** Titles in the catalogue of a category (word null) or holding the word (category null). */
	private List<String> catalogue(String category, String word) throws Exception {
		JSONArray programs = new JSONObject(new String(getClass().getResourceAsStream("/cms/catalogue.json").readAllBytes(),
				StandardCharsets.UTF_8)).getJSONArray("programs");
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < programs.length(); i++) {
			JSONObject p = programs.getJSONObject(i);
			// With category null, equals(null) is false, so only the word test decides; with word
			// null only the category does, so catalogue("1001", null) gives the titles of category
			// 1001.
			if (p.getString("category").equals(category) || (word != null && p.getString("title").contains(word))) {
				titles.add(p.getString("title"));
			}
		}
		return titles;
	}

	private Activity detail(Class<? extends Activity> c, String programid) {
		Activity a = Robolectric.buildActivity(c, new Intent().putExtra("programid", programid)).setup().get();
		// Loading is over when the load bar's visibility is no longer 0 (View.VISIBLE); the bar id
		// depends on the detail class.
		waitFor("detail", () -> a.findViewById(c == SingleProgramInfoActivity.class ? R.id.single_program_load_bar
				: R.id.more_program_load_bar).getVisibility() != 0, 5000);
		return a;
	}

	private void startPlayer(Intent intent) {
		// Registers a one-hour (3600000 ms) media info for the program's address so the shadow
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + intent.getStringExtra("programid") + ".mp4"),
				new ShadowMediaPlayer.MediaInfo(3600000, 0));
		Robolectric.buildActivity(VideoPlayer.class, intent).setup();
		waitFor("playing", () -> player != null && player.isPlaying(), 5000);
	}

	@Test
	public void singleDetailPlaysOnPhoneThroughTipActivity() {
		Activity a = detail(SingleProgramInfoActivity.class, "m001");
		assertEquals("星海归途", text(a, R.id.single_program_name));
		assertEquals("宇航员在深空迷航后寻找回家的路。", text(a, R.id.single_program_jieshao));

		a.findViewById(R.id.single_program_info_local_play).performClick();
		Intent tip = shadowOf(a).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), tip.getComponent().getClassName());
		Activity tipActivity = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
		// One second of main-looper time lets the tip screen start VideoPlayer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		Intent play = shadowOf(tipActivity).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());

		startPlayer(play);
		assertEquals(DataSource.toDataSource(MEDIA + "m001.mp4"), shadowOf(player).getDataSource());
		// Without an offset, playback starts from the beginning, so the position is under 5 s.
		assertTrue(player.getCurrentPosition() < 5000);
	}

	@Test
	public void playerStartsAtTheGivenOffset() {
		// playDuration 95 means a start at 95 s, so the position must lie in [95000, 100000) ms.
		startPlayer(new Intent().putExtra("programid", "t001-02").putExtra("channelid", "").putExtra("spid", "")
				.putExtra("programtype", 0).putExtra("playDuration", 95L));
		int at = player.getCurrentPosition();
		assertTrue("position " + at, at >= 95000 && at < 100000);
	}

	@Test
	public void seriesDetailPushesTheChosenEpisodeToTheBox() {
		Activity a = detail(MoreProgramInfoActivity.class, "t002");
		assertEquals("星辰之约", text(a, R.id.more_program_name));
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.more_program_jiemudan_grid);
		assertEquals(4, grid.getAdapter().getCount());

		// Position 2 is the third episode, which the box must then report as t002-03.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		assertEquals("第3集", text(a, R.id.more_program_number_text));
		a.findViewById(R.id.single_program_info_tv_play).performClick();
		waitFor("push reply", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("推送成功，请在电视上观看", ShadowToast.getTextOfLatestToast());
		assertEquals("t002-03", box.getPlayingProgramId());
	}

	@Test
	public void pushToABoxInStandbyShowsItsRefusal() throws Exception {
		// The power command is sent synchronously by calling run() directly, and the box is
		// expected to go into standby.
		new TelecontrollerSendSocketThread(EncryptUtil.AESEncode(TvBox.POWER, "Fut24f3u9ja92iU932jf2h==")).run();
		waitFor("standby", () -> !box.isPowerOn(), 5000);
		Activity a = detail(SingleProgramInfoActivity.class, "m002");
		a.findViewById(R.id.single_program_info_tv_play).performClick();
		waitFor("push reply", () -> ShadowToast.getTextOfLatestToast() != null, 5000);
		assertEquals("机顶盒处于待机状态，请先开机", ShadowToast.getTextOfLatestToast());
		// A refused push leaves the box without a playing program.
		assertNull(box.getPlayingProgramId());
	}

	@Test
	public void unboundPushOpensTheBindDialog() {
		// Overrides the bound state set in bindBox.
		NetAddressFindActivity.connectState = "-1";
		Activity a = detail(SingleProgramInfoActivity.class, "m002");
		a.findViewById(R.id.single_program_info_tv_play).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(box.getPlayingProgramId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreListsExactlyTheCategoryAndOpensTheDetail() throws Exception {
		// Mounted external storage lets the posters be saved to the duopinhudong directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent("com.melvetra.yuemeclient.ui.MOREACTIVITY").putExtra("categoryID", "1001")
				.putExtra("style", "电影");
		Activity a = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.jiemu_gridview);
		waitFor("programs", () -> grid.getAdapter() != null, 5000);
		assertEquals("电影", text(a, R.id.more_activity_title));
		// The grid must show exactly the category's catalogue titles, in catalogue order.
		assertEquals(catalogue("1001", null), titles(grid, R.id.item_jieme_gridview_name_textview));

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(SingleProgramInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("m001", open.getStringExtra("programid"));

		// the first opening saved each poster under the name ImageLoad gives it; the second shows them
		// from there on the spot, scaled to 80x120 by ImageManager3, with no load from the server
		List<Product> programs = ApiClient.getPrograms("http://cms.example:8084/CMSPlus/dlna/programlist", "1001").getProgramList();
		File dir = new File(Environment.getExternalStorageDirectory(), "duopinhudong");
		waitFor("posters cached", () -> programs.stream()
				.allMatch(p -> new File(dir, EncryptUtil.MD5(p.getImageUrl()) + ".png").exists()), 10000);
		AdapterView<?> again = (AdapterView<?>) Robolectric.buildActivity(MoreActivity.class, intent).setup().get()
				.findViewById(R.id.jiemu_gridview);
		waitFor("programs again", () -> again.getAdapter() != null, 5000);
		for (int i = 0; i < programs.size(); i++) {
			String url = programs.get(i).getImageUrl();
			// The served poster is the test resource named after the last path segment of its URL.
			Bitmap served = BitmapFactory.decodeStream(
					getClass().getResourceAsStream("/cms/posters" + url.substring(url.lastIndexOf('/'))));
			Bitmap shown = ((BitmapDrawable) ((ImageView) again.getAdapter().getView(i, null, again)
					.findViewById(R.id.item_jiemu_gridview_iamgeview)).getDrawable()).getBitmap();
			assertEquals(120, shown.getHeight());
			// Pixel (30, 45) of the served image landing on (40, 60) of the shown one is a scale
			// of 4/3 on both axes, matching the 120 height.
			assertEquals(served.getPixel(30, 45), shown.getPixel(40, 60));
		}
	}

	@Test
	public void searchFindsTitlesHoldingTheWordAndNothingForOthers() throws Exception {
		Activity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.searchoinfo_listview);
		((EditText) a.findViewById(R.id.search_info_edit)).setText("星");
		a.findViewById(R.id.search_img).performClick();
		// Results are filled in asynchronously.
		waitFor("results", () -> list.getAdapter() != null, 5000);
		List<String> found = titles(list, R.id.search_reult_textview);
		assertEquals(catalogue(null, "星"), found);
		// Exactly three catalogue titles contain the word.
		assertEquals(3, found.size());

		// The third result is a series, so it opens MoreProgramInfoActivity for t002.
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MoreProgramInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("t002", open.getStringExtra("programid"));

		((EditText) a.findViewById(R.id.search_info_edit)).setText("火箭");
		a.findViewById(R.id.search_img).performClick();
		// A word with no matches empties the list and shows the not-found toast.
		waitFor("no results", () -> list.getAdapter().getCount() == 0, 5000);
		assertEquals("没有找到相关节目", ShadowToast.getTextOfLatestToast());
	}
}
