/*
 * Shows a series' details and its episode list, and plays the selected episode on the phone or the
 * TV. A worker thread loads the program through ApiClient.getProgramInfo. The handler then fills
 * the texts and image, builds one grid button per episode and shows the current episode's name.
 * Tapping a button changes current, which both play buttons use to pick the episode id. Push
 * results from playOnTV come back to the same handler.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.util.ImageLoad;

import java.util.ArrayList;

/**
 * 剧集节目详情：节目信息和剧集单，点剧集选中要播放的一集
 */
public class MoreProgramInfoActivity extends Activity {
	private String programid = null;
	private Product programInfo = null;
	/**
	 * Index into programInfo.getEpisodes(). It is only set from grid positions, which match
	 * episode indexes.
	 */
	private int current = 0;	//选中的剧集
	private LinearLayout backButton = null;
	private ProgressBar loadBar = null;
	private TextView nameText = null;
	private TextView numberText = null;
	private TextView jieshaoText = null;
	private ImageView programImage = null;
	private GridView jujiGrid = null;
	private Button localPlayBtn = null;
	private Button tvPlayBtn = null;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4012:
				loadBar.setVisibility(View.GONE);
				nameText.setText(programInfo.getProgramName());
				jieshaoText.setText(programInfo.getDescription());
				new ImageLoad().MyImageLode(programInfo.getImageUrl(), MoreProgramInfoActivity.this, programImage);
				// Example: three episodes give the labels "1", "2" and "3". Grid position i is
				// episode i, so current needs no translation.
				ArrayList<String> numbers = new ArrayList<String>();
				for (int i = 0; i < programInfo.getEpisodes().size(); i++) {
					numbers.add(String.valueOf(i + 1));
				}
				jujiGrid.setAdapter(new ArrayAdapter<String>(MoreProgramInfoActivity.this,
						R.layout.dlna_item_jujidan_gridview, R.id.item_jujidan_gridview_btn, numbers));
				// Shows the name of episode current, which is the first episode at this point.
				showCurrent();
				break;
			case 4007:
				loadBar.setVisibility(View.GONE);
				Toast.makeText(MoreProgramInfoActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			// Any other code is a push result from playOnTV, which was given this handler.
			default:
				SingleProgramInfoActivity.showPushResult(MoreProgramInfoActivity.this, msg.what);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_more_program_info);
		programid = getIntent().getStringExtra("programid");
		backButton = (LinearLayout) findViewById(R.id.more_program_info_title_back_btn);
		loadBar = (ProgressBar) findViewById(R.id.more_program_load_bar);
		nameText = (TextView) findViewById(R.id.more_program_name);
		numberText = (TextView) findViewById(R.id.more_program_number_text);
		jieshaoText = (TextView) findViewById(R.id.more_program_jieshao_textview);
		programImage = (ImageView) findViewById(R.id.more_program_imageview);
		jujiGrid = (GridView) findViewById(R.id.more_program_jiemudan_grid);
		localPlayBtn = (Button) findViewById(R.id.single_program_info_local_play);
		tvPlayBtn = (Button) findViewById(R.id.single_program_info_tv_play);
		backButton.setOnClickListener(listener);
		localPlayBtn.setOnClickListener(listener);
		tvPlayBtn.setOnClickListener(listener);
		jujiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				current = position;
				showCurrent();
			}
		});
		new Thread() {
			public void run() {
				// Assigned on the worker thread before 4012 is sent, so the handler reads the
				// loaded object.
				programInfo = ApiClient.getProgramInfo(programid);
				if (programInfo != null) {
					handler.sendEmptyMessage(4012);
				} else {
					handler.sendEmptyMessage(4007);
				}
			};
		}.start();
	}

	private void showCurrent() {
		// With no episodes, the number text is left as it was.
		if (programInfo.getEpisodes().size() > 0) {
			numberText.setText(programInfo.getEpisodes().get(current).getProgramName());
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.more_program_info_title_back_btn) {
				finish();
			} else if (programInfo == null || programInfo.getEpisodes().size() == 0) {
				return;
			} else if (v.getId() == R.id.single_program_info_local_play) {
				// Passes the selected episode's id, an empty channel id and program type 0, unlike
				// the live screen, which passes a channel and type 1 or 2.
				SingleProgramInfoActivity.playOnPhone(MoreProgramInfoActivity.this,
						programInfo.getEpisodes().get(current).getProgramId(), "", 0);
			} else if (v.getId() == R.id.single_program_info_tv_play) {
				SingleProgramInfoActivity.playOnTV(MoreProgramInfoActivity.this, handler,
						programInfo.getEpisodes().get(current).getProgramId(), "", 0);
			}
		}
	};
}
