/*
 * Drives DianboActivity in Robolectric with native graphics on a tall 360x1600 dp screen, so real
 * bitmaps are decoded and every category row gets laid out. Each test starts CmsServer only if it
 * needs it, builds the activity, and polls the list through waitFor. The list carries header
 * views, so rows() unwraps the HeaderViewListAdapter and list child 0 is not a category row. The
 * tests cover the carousel and rows, pull-to-refresh through RefreshableView, the retry view when
 * the network or server is missing, and the poster cache.
 */
package com.melvetra.yuemeclient.ui;

import static com.melvetra.yuemeclient.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.adapter.DianboListViewAdapter;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.model.Category;
import com.melvetra.yuemeclient.util.ImageLoad;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.cms.CmsServer;

/** The VOD tab (DianboActivity) against the stand-in content server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class DianboActivityTest {
	/**
	 * Its MD5 names the cached file in the cache test. Its centre colour is compared with the copy
	 * kept in the test resources.
	 */
	private static final String POSTER = "http://cms.example:8084/CMSPlus/dlna/poster/p_blue.png";
	private CmsServer cms;
	private DianboActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		// External storage is marked as mounted so that posters can be written to the cache
		// directory the cache test looks in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		if (cms != null) {
			cms.stop();
		}
	}

	private void startTab() {
		activity = Robolectric.buildActivity(DianboActivity.class).setup().get();
		list = activity.findViewById(R.id.dianbo_listview);
	}

	private ListAdapter rows() {
		// Returns null until the activity sets an adapter.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private void waitForRows() {
		// More children than rows means the header child and every row are laid out. For example,
		// 2 rows need 3 children.
		waitFor("category rows", () -> rows() != null && list.getChildCount() > rows().getCount(), 15000);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int colour(Drawable d) {
		// Samples the centre pixel; callers check for BitmapDrawable first where the drawable may
		// still be a placeholder.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int posterColour() {
		Bitmap b = BitmapFactory.decodeStream(DianboActivityTest.class.getResourceAsStream("/cms/posters/p_blue.png"));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private Intent clicked(View v) {
		assertTrue(v.performClick());
		// Returns null when the click started no activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void vodTabShowsCarouselAndRowsFromServer() throws Exception {
		cms = CmsServer.start();
		startTab();
		waitForRows();

		// carousel: the server's four carousel programs; page 0 (星海归途, single) opens its detail
		ViewPager pager = activity.findViewById(R.id.dianbo_vPager);
		assertEquals(4, pager.getAdapter().getCount());
		View page0 = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's child order need not match its page order, so the page laid out at x =
			// 0, the page on screen, is taken as page 0.
			if (pager.getChildAt(i).getLeft() == 0) {
				page0 = pager.getChildAt(i);
			}
		}
		Intent detail = clicked(page0);
		assertEquals(SingleProgramInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m001", detail.getStringExtra("programid"));

		// rows: 电影 (7 programs, first 6 shown) and 电视剧 (6); 纪录片 has 3 and is left out
		assertEquals(2, rows().getCount());
		// Child 0 is the list header, so the two category rows are children 1 and 2.
		View films = list.getChildAt(1), series = list.getChildAt(2);
		assertEquals("电影", text(films, R.id.dianbo_listview_title));
		assertEquals("星海归途", text(films, R.id.dianbo_listview_textview1));
		assertEquals("长街少年", text(films, R.id.dianbo_listview_textview6));
		assertEquals("电视剧", text(series, R.id.dianbo_listview_title));
		assertEquals("老街坊", text(series, R.id.dianbo_listview_textview3));
		ImageView poster = films.findViewById(R.id.dianbo_listview_image1);
		// Polls until the tile holds a decoded bitmap whose centre colour matches the poster file.
		waitFor("poster", () -> poster.getDrawable() instanceof BitmapDrawable
				&& colour(poster.getDrawable()) == posterColour(), 10000);

		// a tile opens the single or the series screen by its series flag, with its program id
		detail = clicked(films.findViewById(R.id.dianbo_listview_image2));
		assertEquals(SingleProgramInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m002", detail.getStringExtra("programid"));
		detail = clicked(series.findViewById(R.id.dianbo_listview_image3));
		assertEquals(MoreProgramInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("t003", detail.getStringExtra("programid"));

		// The row's more button starts the more screen by action and passes the category id and
		// name.
		Intent more = clicked(series.findViewById(R.id.dianbo_listview_more));
		assertEquals("com.melvetra.yuemeclient.ui.MOREACTIVITY", more.getAction());
		assertEquals("1002", more.getStringExtra("categoryID"));
		assertEquals("电视剧", more.getStringExtra("style"));

		// a tile of any other program type has no detail screen: it opens nothing
		Category other = new Category();
		for (int i = 0; i < 6; i++) {
			other.getProgramList().add(new Product("x" + i, "其他" + i, POSTER, 2, "", null));
		}
		// The row is built from its own adapter with six made-up programs, independent of the
		// server's data.
		View row = new DianboListViewAdapter(activity, Arrays.asList(other)).getView(0, null, list);
		assertEquals(null, clicked(row.findViewById(R.id.dianbo_listview_image1)));
	}

	@Test
	public void pullToRefreshReloadsAndEnds() throws Exception {
		cms = CmsServer.start();
		startTab();
		waitForRows();
		ListAdapter before = rows();
		ViewGroup refreshable = activity.findViewById(R.id.refreshable_view);
		// RefreshableView adds its header at index 0.
		View header = refreshable.getChildAt(0);

		// the list takes the drag over from the tile touched, then the pull is measured
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 500 }, { MotionEvent.ACTION_MOVE, 700 },
				{ MotionEvent.ACTION_UP, 700 } }) {
			// Events go to the list, whose touch listener is RefreshableView.onTouch. Distances
			// from y=100 are 100, 200, 400 and 600 px, giving margins of 50, 100, 200 and 300 plus
			// minus the header height. Because the state trails by one move, the last move sets
			// RELEASE if the header is under 200 px tall, and UP then starts the refresh.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], 100, e[1], 0));
		}
		assertEquals("正在刷新…", ((TextView) header.findViewById(R.id.description)).getText().toString());
		assertEquals(View.VISIBLE, header.findViewById(R.id.progress_bar).getVisibility());

		// A new adapter instance shows that the rows were rebuilt. The row count still has to be
		// 2.
		waitFor("reloaded rows", () -> rows() != before && rows().getCount() == 2, 15000);
		assertNotSame(before, rows());
		assertEquals(View.GONE, header.findViewById(R.id.progress_bar).getVisibility());
		// The header is back at minus its height, which means finishRefreshing ran after the
		// reload.
		assertEquals(-header.getHeight(), ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin);
	}

	@Test
	public void withoutNetworkOrServerRetryViewShowsAndTapLoadsOnceBack() throws Exception {
		// the retry view shows when there is no network while the client id is looked up
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that it can be restored before the second attempt.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		startTab();
		View unFind = activity.findViewById(R.id.vod_unfind);
		waitFor("retry view", () -> unFind.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dianbo_progressbar).getVisibility());

		// The network is back, but no server has been started in this test yet, so the retry view
		// is expected to appear again.
		shadowOf(cm).setActiveNetworkInfo(connected);
		activity.findViewById(R.id.vod_unfind_text).performClick();
		// and again when the server does not answer the position request
		waitFor("retry view without server", () -> unFind.getVisibility() == View.VISIBLE, 15000);
		cms = CmsServer.start();
		activity.findViewById(R.id.vod_unfind_text).performClick();
		// The tap hides the retry view at once, before any reply comes back.
		assertEquals(View.INVISIBLE, unFind.getVisibility());
		waitForRows();
		assertEquals("电影", text(list.getChildAt(1), R.id.dianbo_listview_title));
	}

	@Test
	public void posterIsCachedUnderMd5OfUrlAndShownFromThereNextTime() throws Exception {
		cms = CmsServer.start();
		startTab();
		waitForRows();
		// %032x gives a lowercase hex digest of 32 digits and keeps the leading zeros that
		// BigInteger drops.
		String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(POSTER.getBytes("UTF-8"))));
		File cached = new File(Environment.getExternalStorageDirectory(), "duopinhudong/" + md5 + ".png");
		waitFor("cached poster", cached::exists, 10000);

		// With the server stopped, the image can come only from the cached file.
		cms.stop();
		cms = null;
		ImageView view = new ImageView(activity);
		new ImageLoad().MyImageLode(POSTER, activity, view);
		// Checked right after the call, so a cached poster is expected to be set before
		// MyImageLode returns.
		assertEquals(posterColour(), colour(view.getDrawable()));
		assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
	}
}
