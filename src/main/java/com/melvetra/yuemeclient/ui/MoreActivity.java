/*
 * Lists every program of one category in a grid and opens its detail page on tap. onCreate reads
 * the category id and the title from the intent and fetches on a worker thread. That thread
 * replaces programList and signals handler with 4012 on success, or with 4007 when the call
 * returns null. The handler then builds the grid adapter from programList.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.adapter.CacheAdapter;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Playback;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

/**
 * 某一分类下的全部节目
 */
public class MoreActivity extends Activity {
	/**
	 * Endpoint handed to ApiClient.getPrograms together with categoryID.
	 */
	private String getProgramHttpUrl = "http://cms.example:8084/CMSPlus/dlna/programlist";
	private String categoryID = null;
	/**
	 * Shown as the page title.
	 */
	private String style = null;
	private TextView titleText = null;
	private GridView jiemuGridView = null;
	private ProgressBar loadBar = null;
	private CacheAdapter cacheAdapter = null;
	private ArrayList<Product> programList = new ArrayList<Product>();

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4012:
				loadBar.setVisibility(View.GONE);
				// Each success message builds a new adapter with one entry per program: its image
				// URL, its name and an empty third value.
				cacheAdapter = new CacheAdapter(MoreActivity.this);
				for (int i = 0; i < programList.size(); i++) {
					cacheAdapter.addItem(programList.get(i).getImageUrl(), programList.get(i).getProgramName(), "");
				}
				jiemuGridView.setAdapter(cacheAdapter);
				break;
			case 4007:
				loadBar.setVisibility(View.GONE);
				Toast.makeText(MoreActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_more);
		categoryID = getIntent().getStringExtra("categoryID");
		style = getIntent().getStringExtra("style");
		titleText = (TextView) findViewById(R.id.more_activity_title);
		titleText.setText(style);
		loadBar = (ProgressBar) findViewById(R.id.more_load_bar);
		jiemuGridView = (GridView) findViewById(R.id.jiemu_gridview);
		jiemuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions line up with programList because the adapter was filled from it in the
				// same order.
				openProgram(MoreActivity.this, programList.get(position));
			}
		});
		new Thread() {
			public void run() {
				Playback playback = ApiClient.getPrograms(getProgramHttpUrl, categoryID);
				if (playback != null) {
					// programList is reassigned before the message is sent, so the handler sees
					// the new list.
					programList = playback.getProgramList();
					Utils.print("melvetra", "categoryID = " + categoryID + " programList.size() = " + programList.size());
					handler.sendEmptyMessage(4012);
				} else {
					handler.sendEmptyMessage(4007);
				}
			};
		}.start();
	}

	/**
	 * 按节目类型打开单集或剧集详情
	 */
	public static void openProgram(Context context, Product product) {
		Intent intent = new Intent();
		// Example: seriesFlag 0 opens the single-program page and 1 the series page. Any other
		// value leaves the intent without a component, so nothing starts.
		if (product.getSeriesFlag() == 0) {
			intent.setClass(context, SingleProgramInfoActivity.class);
		} else if (1 == product.getSeriesFlag()) {
			intent.setClass(context, MoreProgramInfoActivity.class);
		}
		// The programid extra is added in every case, even when no activity is started.
		intent.putExtra("programid", product.getProgramId());
		if (intent.getComponent() != null) {	//其他类型没有详情页
			context.startActivity(intent);
		}
	}
}
