/*
 * Searches programs by keyword. A tap on the search text starts a background thread that calls
 * ApiClient.search, stores the returned program list and posts message 4012, or posts 4007 when
 * the call returns null. The handler, created on the UI thread, rebuilds the list of program names
 * and shows a toast when nothing matched. Tapping a row opens the Product at the same index of
 * searchList through MoreActivity.openProgram.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Playback;
import com.melvetra.yuemeclient.api.Product;

import java.util.ArrayList;

/**
 * 按片名搜索节目
 */
public class SearchActivity extends Activity {
	private LinearLayout backButton = null;
	private EditText searchEdit = null;
	private TextView searchBtn = null;
	private ListView searchListView = null;
	private ArrayList<Product> searchList = new ArrayList<Product>();

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4012:
				// Titles are built in searchList order, so a row's position maps straight back to
				// its Product on click.
				ArrayList<String> titles = new ArrayList<String>();
				for (int i = 0; i < searchList.size(); i++) {
					titles.add(searchList.get(i).getProgramName());
				}
				// A new adapter per result replaces the old list entirely instead of appending to
				// it.
				searchListView.setAdapter(new ArrayAdapter<String>(SearchActivity.this,
						R.layout.dlna_search_info_listview, R.id.search_reult_textview, titles));
				if (searchList.size() == 0) {
					Toast.makeText(SearchActivity.this, "没有找到相关节目", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4007:
				Toast.makeText(SearchActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_search);
		backButton = (LinearLayout) findViewById(R.id.search_title_back_btn);
		searchEdit = (EditText) findViewById(R.id.search_info_edit);
		searchBtn = (TextView) findViewById(R.id.search_img);
		searchListView = (ListView) findViewById(R.id.searchoinfo_listview);
		backButton.setOnClickListener(listener);
		searchBtn.setOnClickListener(listener);
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MoreActivity.openProgram(SearchActivity.this, searchList.get(position));
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.search_title_back_btn) {
				finish();
			} else if (v.getId() == R.id.search_img) {
				// Surrounding spaces are dropped; an empty keyword is still passed to
				// ApiClient.search.
				final String keyword = searchEdit.getText().toString().trim();
				// The network call runs off the UI thread; results come back to the screen only
				// through handler messages.
				new Thread() {
					public void run() {
						Playback playback = ApiClient.search(keyword);
						if (playback != null) {
							searchList = playback.getProgramList();
							handler.sendEmptyMessage(4012);
						} else {
							handler.sendEmptyMessage(4007);
						}
					};
				}.start();
			}
		}
	};
}
