/*
 * Hosts the four main screens as child activities; their decor views become the pages of a
 * swipeable pager. Four tabs jump to pages by index, and a bind button opens
 * NetAddressFindActivity. onCreate also sizes the shared dialog dimensions from the screen and
 * runs the upgrade check on a worker thread.
 */
package com.melvetra.yuemeclient.ui;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.upgrade.UpGrade;
import com.melvetra.yuemeclient.util.MyViewPager;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

/**
 * 主界面：本地、点播、直播、遥控四个页面放在可滑动的ViewPager中，顶部为绑定按钮
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup {

	//绑定按钮，其他界面按绑定状态修改它的样式
	public static Button bindBtn = null;

	private MyViewPager viewPager = null;
	private TextView text1, text2, text3, text4;
	private ArrayList<View> listViews = null;
	private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_main);
		//对话框的宽高按屏幕大小设置
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (dm.widthPixels > 0 && dm.heightPixels > 0) {
			// Example: a 1080x1920 screen gives dialogs 864 wide and 640 high. A non-positive
			// metric leaves the Utils values unchanged.
			Utils.DialogW2 = dm.widthPixels * 4 / 5;
			Utils.DialogH2 = dm.heightPixels / 3;
		}
		// Must be set before InitViewPager, because getView starts the child activities through
		// it.
		manager = getLocalActivityManager();
		InitView();
		InitViewPager();
		//自升级检查，网络请求放在子线程中
		final UpGrade upGrade = new UpGrade(MainActivity.this, "dlna");
		// checkNewVersion runs off the main thread, while the UpGrade object itself is built on
		// the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				upGrade.checkNewVersion();
			}
		}).start();
	}

	private void InitView() {
		bindBtn = (Button) findViewById(R.id.bind_btn);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, NetAddressFindActivity.class));
			}
		});
		// Tab indexes 0 to 3 must match the page order built in InitViewPager.
		text1.setOnClickListener(new MyOnClickListener(0));
		text2.setOnClickListener(new MyOnClickListener(1));
		text3.setOnClickListener(new MyOnClickListener(2));
		text4.setOnClickListener(new MyOnClickListener(3));
	}

	private void InitViewPager() {
		viewPager = (MyViewPager) findViewById(R.id.tabpager);
		listViews = new ArrayList<View>();
		listViews.add(getView("local", LocalActivity.class));
		listViews.add(getView("dianbo", DianboActivity.class));
		listViews.add(getView("live", LivePlayActivity.class));
		listViews.add(getView("telecontroller", TelecontrollerActivity.class));
		// A limit of size minus one (3 here) keeps every page attached, so no child view is torn
		// down while swiping.
		viewPager.setOffscreenPageLimit(listViews.size() - 1);
		viewPager.setAdapter(new MyPagerAdapter());
	}

	private View getView(String id, Class<?> cls) {
		// The child's window decor view becomes the page, and the id string names the child in the
		// LocalActivityManager.
		return manager.startActivity(id, new Intent(MainActivity.this, cls)).getDecorView();
	}

	/**
	 * 标签点击切换页面
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page uses the view itself as its key, so an identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in InitViewPager and are only added or removed here, never
			// recreated.
			container.addView(listViews.get(position));
			return listViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listViews.get(position));
		}
	}
}
