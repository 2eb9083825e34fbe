/*
 * Shows an on-demand home screen: a self-scrolling carousel of featured products sits in the list
 * header, above a list of categories that each hold six products. On create, a background thread
 * obtains a push client id. The main-thread Handler then acts on message codes: 4005 stores the id
 * and fetches position info on another thread, 4012 builds the carousel and list from that result,
 * and 4007 shows a retry view. The fetched result is written by a worker thread and read by
 * main-thread methods, so views are built only after 4012 arrives. Pull-to-refresh and the retry
 * view both re-run the fetch.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.igexin.sdk.PushManager;
import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.adapter.DianboListViewAdapter;
import com.melvetra.yuemeclient.adapter.DianboViewPagerAdapter;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Group;
import com.melvetra.yuemeclient.api.Index;
import com.melvetra.yuemeclient.api.Media;
import com.melvetra.yuemeclient.api.Playback;
import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.api.Section;
import com.melvetra.yuemeclient.model.Category;
import com.melvetra.yuemeclient.util.Utils;
import com.melvetra.yuemeclient.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;

public class DianboActivity extends Activity implements ViewPager.OnPageChangeListener {
	private ListView myListView;
	private DianboListViewAdapter mylistViewAdapter;
	private View headView;
	/**
	 * Static, so every instance shares it; onPageSelected is the only place that writes it, and
	 * nothing in this class reads it.
	 */
	private static int page = 0; // 当前页
	private AutoScrollViewPager myViewPager;
	private List<View> list;
	private List<Category> dianboList = new ArrayList<Category>();
	private DianboViewPagerAdapter myPagerAdapter;
	private ImageView searchImage;
	private ArrayList<Product> tempPositionlist2 = new ArrayList<Product>();
	private String clientID;
	private Group categoryResult = null;
	private Playback programResult = null;
	private ArrayList<Media> categoryList;
	private ArrayList<Playback> getProgramResultList = new ArrayList<Playback>();
	private String getCategoryHttpUrl = "http://cms.example:8084/CMSPlus/dlna/category";
	private String getProgramHttpUrl = "http://cms.example:8084/CMSPlus/dlna/programlist";
	private String parentid = "";
	private int i = 0;
	private ProgressBar progressbar = null;
	private RelativeLayout searchLayout = null;
	private LinearLayout unFind = null;
	private TextView unFindText = null;
	/**
	 * Time of the last back press that showed the exit toast; the starting 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	private RefreshableView refreshableView;
	/**
	 * Written on the fetch thread and read on the main thread by setViewPager, initListView and
	 * refreshListView, which is why those run only after message 4012.
	 */
	private Index cetPositionInfoResult = null;
	private String GetPositionInfoHttpUrl = "http://cms.example:8084/CMSPlus/dlna/GetPositionInfo";
	/**
	 * Set by the pull-to-refresh thread before it fetches, so that whichever of initListView or
	 * showUnFindView runs next ends the pull animation and clears the flag.
	 */
	private boolean refresh = false;

	/**
	 * Built on the main thread during field setup, so handleMessage runs there; worker threads
	 * post codes here instead of touching views themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4000:
				initListView();
				break;			
			case 4001:
				refreshListView();
				break;
			case 4005:
				// The id goes into AppState.dianboClientID before the fetch starts.
				AppState.dianboClientID = clientID;
				Utils.print("melvetra", "clientID = "+clientID);
				GetPositionInfo(GetPositionInfoHttpUrl, clientID);

				break;	
			case 4016:
				// Only the refresh thread posts 4016, when its network check fails, so the pull
				// animation has to be ended here.
				refreshableView.finishRefreshing();
				Toast.makeText(DianboActivity.this, "网络异常，请检查网络", Toast.LENGTH_SHORT).show();
				break;	
			case 4012:
				initView();
				break;	
			case 4007:
				showUnFindView();
				break;	
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlna_activity_dianbo);
		initUI();
	}

	private void initUI() {
		progressbar = (ProgressBar) findViewById(R.id.dianbo_progressbar);
		progressbar.setVisibility(View.VISIBLE);
		searchLayout = (RelativeLayout) findViewById(R.id.dianbo_search_layout);
		searchLayout.setOnClickListener(listener);

		// The header is inflated with no parent and added to the ListView before any adapter is
		// set, because older ListView versions reject headers added afterwards.
		headView = getLayoutInflater().inflate(R.layout.dlna_item_headview,
				null);
		myViewPager = (AutoScrollViewPager) headView.findViewById(R.id.dianbo_vPager);
		myListView = (ListView) findViewById(R.id.dianbo_listview);
		myListView.addHeaderView(headView);
		unFind = (LinearLayout) findViewById(R.id.vod_unfind);
		unFindText = (TextView) findViewById(R.id.vod_unfind_text);
		unFindText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unFind.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				// A usable id is already held, so only the fetch is retried; otherwise id
				// acquisition starts over, and it fetches once it has an id.
				if ((clientID != null) && !"-11".equals(clientID)) {
					GetPositionInfo(GetPositionInfoHttpUrl, clientID);
				} else {
					initClientID();
				}
			}
		});

		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						new Thread() {									
							public void run() { 
								// The network check runs on this new thread; when it passes,
								// GetPositionInfo starts its own thread for the request.
								if(Utils.checkNetwork(DianboActivity.this)){
									refresh = true;
									GetPositionInfo(GetPositionInfoHttpUrl, clientID);
								}else{
									Message message = new Message();
					                message.what = 4016;
					                handler.sendMessage(message);
								}								
							};
						}.start();						
					}
				}, 0);
		if(Utils.getObject(this, "dianbolist", "list") == null){
			progressbar.setVisibility(View.VISIBLE);
		}
		initClientID();

	}
	/**
	 * Runs for 4007: it swaps the progress bar for the retry view and ends a pull-to-refresh that
	 * is still in progress.
	 */
	private void showUnFindView() {
		unFind.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.INVISIBLE);
		if(refresh){
			refreshableView.finishRefreshing();
			refresh = false;
		}
	}
	/**
	 * Runs for 4012: it builds the carousel, then the category list, both from
	 * cetPositionInfoResult.
	 */
	public void initView() {
		Utils.print("melvetra", "initView()");
		setViewPager();
		initListView();
	}

	public void initListView() {
		dianboList.clear();

		// listview
		ArrayList<Section> categoryList = cetPositionInfoResult.getCategorylist();
		// A section is kept only if it has at least six positions, and then it contributes exactly
		// its first six. For example, sections with 8, 3 and 6 positions give two categories of
		// six products each.
		for(int i=0; i < categoryList.size(); i++){			
			Category cateogry = new Category();
			cateogry.setName(categoryList.get(i).getName());
			cateogry.setCategoryid(categoryList.get(i).getCategoryid());
			List<Product> tempProgramList = cateogry.getProgramList();
			int proSize = categoryList.get(i).getPositionlist().size();
			if(proSize >= 6){
				for (int j = 0; j < 6; j++) {
					tempProgramList.add(categoryList.get(i).getPositionlist().get(j));
				}
				dianboList.add(cateogry);
			}
			
		}

		progressbar.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		// A new adapter is built on each call over the just-rebuilt dianboList.
		mylistViewAdapter = new DianboListViewAdapter(this, dianboList);
		myListView.setAdapter(mylistViewAdapter);
		mylistViewAdapter.notifyDataSetChanged();
		if(refresh){
			refreshableView.finishRefreshing();
			refresh = false;
		}
	}

	public void initClientID() {
		// The preferences are fetched here on the calling thread and captured by the worker, which
		// saves each polled id into them.
		final SharedPreferences clientIDSP = getSharedPreferences("client_ID",Activity.MODE_PRIVATE);		
		new Thread(){
			@Override
			public void run() {
				// Acquisition is skipped when an id is already held; the final check below then
				// posts 4005 directly.
				if ((clientID == null) || "-11".equals(clientID)) {
					if (Utils.checkNetwork(DianboActivity.this)) {

						// The push SDK fills the client id asynchronously after initialize, so it
						// is polled every 500 ms until it is non-null, for at most 10 s; with no id
						// by then 4007 shows the retry view.
						PushManager.getInstance().initialize(getApplicationContext());
						try {
							int tries = 0;
							while (clientID == null && tries++ < 20) {
								sleep(500);
								clientID = PushManager.getInstance().getClientid(getApplicationContext());

								// Each poll stores the current value under "clientID" with a
								// synchronous commit.
								clientIDSP.edit().putString("clientID", clientID)
								.commit();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Message message = new Message();
						message.what = 4007;
						handler.sendMessage(message);	
					}
				}
				// Either way the thread ends by posting exactly one of 4005 or 4007, depending on
				// whether an id is now held.
				if (clientID != null) {
					Message message = new Message();
					message.what = 4005;
					handler.sendMessage(message);			
				} 	else {
					Message message = new Message();
					message.what = 4007;
					handler.sendMessage(message);	
				}			
			};
		}.start();		

	}

	/**
	 * Runs on its own thread and writes cetPositionInfoResult from there. Only result 0 posts
	 * 4012. Any other result, no answer or an exception posts 4007, which shows the retry view.
	 */
	public void GetPositionInfo( final String httpUrl, final String opid) {

		new Thread(new Runnable() {
			public void run() {
				try {
					cetPositionInfoResult = ApiClient.getPositions(httpUrl, opid);
					if (cetPositionInfoResult.getResult() == 0) {
						Utils.print("melvetra", "cetPositionInfoResult.getResult() == 0");
						// These lines only log each category's name, id, sequence and position
						// count, and every product id; they change no state.
						Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().size() = "+cetPositionInfoResult.getCategorylist().size());
						for(int i=0; i< cetPositionInfoResult.getCategorylist().size(); i++){
							Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().get(i).getName() = "+cetPositionInfoResult.getCategorylist().get(i).getName());
							Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().get(i).getCategoryid() = "+cetPositionInfoResult.getCategorylist().get(i).getCategoryid());
							Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().get(i).getSequence() = "+cetPositionInfoResult.getCategorylist().get(i).getSequence());
							Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().get(i).getPositionlist().size() = "+cetPositionInfoResult.getCategorylist().get(i).getPositionlist().size());
							for(int j=0; j< cetPositionInfoResult.getCategorylist().get(i).getPositionlist().size(); j++){
								Utils.print("melvetra", "cetPositionInfoResult.getCategorylist().get(i).getPositionlist().get(j).getProgramId()"+cetPositionInfoResult.getCategorylist().get(i).getPositionlist().get(j).getProgramId());
							}
						}
						
						Message message = new Message();
						message.what = 4012;
						handler.sendMessage(message);						

					} else {
						Utils.print("melvetra", "cetPositionInfoResult.getResult() ="+cetPositionInfoResult.getResult());
						handler.sendEmptyMessage(4007);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4007);
				}
			}
		}).start();
	}

	public void refreshListView() {			
		// The carousel data comes from the new result, while the list below is rebuilt from
		// categoryList and getProgramResultList.
		tempPositionlist2 = cetPositionInfoResult.getPositionlist();
		myPagerAdapter = new DianboViewPagerAdapter(this, tempPositionlist2, myViewPager);
		myPagerAdapter.notifyDataSetChanged();
		
		dianboList.clear();
		for(int i=0; i < categoryList.size(); i++){			
			Category cateogry = new Category();
			cateogry.setName(categoryList.get(i).getName());
			cateogry.setCategoryid(categoryList.get(i).getCategoryid());
			List<Product> tempProgramList = cateogry.getProgramList();
			// Category i takes its programs from entry i of getProgramResultList, so both lists
			// must be the same length and in the same order.
			for (int j = 0; j < getProgramResultList.get(i).getProgramList().size(); j++) {
				tempProgramList.add(getProgramResultList.get(i).getProgramList().get(j));
			}
			dianboList.add(cateogry);
		}
		mylistViewAdapter.notifyDataSetChanged();
		refreshableView.finishRefreshing();
	}

	/**
	 * Only the search layout registers this listener, and it opens the search screen through an
	 * implicit intent action.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dianbo_search_layout) {
				Intent intent = new Intent("com.melvetra.yuemeclient.ui.SEARCHACTIVITY");
				startActivity(intent);
			}
		}
	};

	private void setViewPager() {
		// 轮播
		tempPositionlist2.clear();
		tempPositionlist2 = cetPositionInfoResult.getPositionlist();
		myPagerAdapter = new DianboViewPagerAdapter(this, tempPositionlist2, myViewPager);
		myViewPager.setAdapter(myPagerAdapter);
		myPagerAdapter.notifyDataSetChanged();
		// The carousel advances every 3000 ms, stops while touched, passes border swipes to the
		// parent, and has its scroll animation slowed by the factor 10.
		myViewPager.startAutoScroll();
		myViewPager.setInterval(3000);
		myViewPager.setStopScrollWhenTouch(true);
		myViewPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
		myViewPager.setBorderAnimation(false);
		myViewPager.setAutoScrollDurationFactor(10.0);
		myViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		page = position;
	}

	@Override
	protected void onDestroy() {
		// On teardown the "bindstate" preferences are reset and the static address and DMR lists
		// in NetAddressFindActivity are cleared; the null checks cover lists that were never
		// created.
		super.onDestroy();
		SharedPreferences sharedPreferences = getSharedPreferences("bindstate",
				MODE_PRIVATE);
		sharedPreferences.edit().putString("connectState", "-1")
				.commit();
		sharedPreferences.edit().putString("mac", "0")
				.commit();
		if (NetAddressFindActivity.netAdressList != null) {
			NetAddressFindActivity.netAdressList.clear();
		}
		if (NetAddressFindActivity.dmrList != null) {
			NetAddressFindActivity.dmrList.clear();
		}
	}
	 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last toast only shows the toast again. A second
			// press inside that window resets state through Utils.reSet, finishes the activity,
			// deletes cached images and ends the process with System.exit(0).
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				Utils.reSet(this);
				finish();
				Utils.deleteAllImage();
				System.exit(0);
			}
			// Back is consumed in both branches, so the first press never closes the screen by
			// itself.
			return true;
		}

		// All other keys, and back events that are not ACTION_DOWN, get the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
