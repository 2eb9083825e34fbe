/*
 * Shows a two-pane live listing: columns on the left and the channels of the chosen column on the
 * right, and opens LiveChannelActivity when a channel is tapped. On startup, onCreate builds the
 * views, registers the area receiver and calls initClientID, which gets a push client id on a
 * worker thread and posts 4005. The handler then runs InitData, whose column fetch posts 10221;
 * setColumnDataOnView then builds the channel adapter, and its channel fetch posts 10220. Worker
 * threads never touch views: they post messages, and shared fields such as columnid, page and
 * canGetData tie the steps together.
 */
package com.melvetra.yuemeclient.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.adapter.ChannelListViewAdapter;
import com.melvetra.yuemeclient.adapter.ColumnListViewAdapter;
import com.melvetra.yuemeclient.api.ApiClient;
import com.melvetra.yuemeclient.api.Feed;
import com.melvetra.yuemeclient.api.Result;
import com.melvetra.yuemeclient.config.AppState;
import com.melvetra.yuemeclient.model.Endpoint;
import com.melvetra.yuemeclient.model.Option;
import com.melvetra.yuemeclient.util.Utils;
import com.melvetra.yuemeclient.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 直播页面
 *
 */
public class LivePlayActivity extends Activity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener{
	
	private ListView columnListView;
	private ListView channelListView;
	private PullToRefreshView pullToRefreshView;
	
	private String clientID;		//从服务器拿到的鉴权码	
 	private LinearLayout loadBar;
 	
 	private TextView liveLine;		//直播分隔条
 	
 	private LinearLayout unFind;	//加载无内容提示
 	private TextView unFindText;	//加载无内容提示文字
 	
	private static String SENDHTTPURL = "";	//请求api的地址
	
	private String columnHttp = "http://cms.example:8084/CMSPlus/dlna/GetColumnList?";			//获取栏目列表的Api
	private String channelHttp = "http://cms.example:8084/CMSPlus/dlna/GetChannelList?";			//获取频道列表的Api
	
	/**
	 * Stays -1 until the first column list arrives. Channel workers compare their starting id with
	 * this field to drop stale replies, and being static it outlives one activity instance within
	 * the process.
	 */
	private static int columnid = -1;			//栏目Id
	/**
	 * Reset to 1 on each column tap or pull-down and increased by each pull-up.
	 */
	private static int page = 1;				//页面

	
	private ArrayList<Option> columnList = new ArrayList<Option>();			//栏目item
	private ArrayList<Endpoint> channelList = new ArrayList<Endpoint>();		//频道列表
	
	private ChannelListViewAdapter channelListViewAdapter;
	private ColumnListViewAdapter columnListViewAdapter;
	
	/**
	 * Timestamp of the last channel feed that was accepted, passed to LiveChannelActivity as
	 * "requestdata".
	 */
	private long time = 0;
	
	private String areaid = "000000";		//用于获取数据时传递；默认是000000
	

	/**
	 * Channel count recorded by the last pull-up that found new rows; an unchanged count makes
	 * addChannelDataOnView show the end-of-list toast.
	 */
	private static int channelListSize = 0;		//频道个数
	
	private static int clickflag = 0;
	
	private static int getflag = 0;
	
	/**
	 * Read only by the delayed task in showLoadBar; while false, that task shows nothing.
	 */
	private boolean showUnFindFlag = false;		//使用超时，无网络的时候展示提示语句flag；
	
	/**
	 * Cleared when a column tap starts a channel fetch and set true again by that fetch's worker
	 * on every outcome, so further column taps are ignored while a fetch is pending.
	 */
	private boolean canGetData = true;
	
	/**
	 * Time of the back press that showed the exit toast; a second press within 2000 ms exits.
	 */
	private long exitTime = 0;
	
	/**
	 * Messages are posted from worker threads, and every view update runs here on the main thread.
	 * 4005 loads the data, 4007 and 10223 show the empty prompt, 10220 shows channels, 10221 shows
	 * columns, and 10222 finishes a pull-up load. 10220 and 10221 carry the new list in msg.obj, so
	 * the lists behind the adapters change only on the main thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 4005:
				InitData();
				break;
			case 4007:
				showUnFindView();
				break;
			case 10220:
				channelList.clear();
				channelList.addAll((List<Endpoint>) msg.obj);	//向频道列表中添加对应的数据
				setChannelDataOnView();
				break;
			case 10221:
				columnList.clear();
				columnList.addAll((List<Option>) msg.obj);	//向列表中添加对应的数据
				// Must be set before setColumnDataOnView, which reaches getChannelList(columnid)
				// through setChannelData. Index 0 exists because setColumnData posts 10221 only
				// for a non-empty list.
				columnid = columnList.get(0).getId();		//记录栏目id
				columnList.get(0).setChecked(true);			//将第一个选择上
				clickflag++;
				setColumnDataOnView();
				break;
			case 10222:
				addChannelDataOnView();
				break;
			case 10223:
				showUnFindView();
				pullToRefreshView.onHeaderRefreshComplete();	//当发生错误的时候，摒弃刷新
				pullToRefreshView.onFooterRefreshComplete();	
				break;
			}
		}
	};
	
	private BroadcastReceiver areaBroadcast = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The area id is read from AppState, not from the intent. Clearing both lists and
			// calling initClientID reruns the whole load; with a valid clientID already held,
			// initClientID skips polling and posts 4005 at once.
			if(intent.getAction().equals("com.melvetra.getareaid")){		//如果是地域id的获得
				Log.d("yivin", "ContentConfigData.areaid=="+AppState.areaid);
			  	areaid = AppState.areaid;
				if(unFind.getVisibility()==View.VISIBLE){		//如果正在展示无内容提示，就隐藏
					unFind.setVisibility(View.INVISIBLE);
				}
				channelList.clear();
				columnList.clear();
				initClientID();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_activity_liveplay);	//直播的主页面	
		InitView();		//初始化页面
		// Registered after InitView because onReceive touches unFind; onDestroy unregisters it.
		registerReceiver(areaBroadcast, new IntentFilter("com.melvetra.getareaid"));
		initClientID();
	}

	/**
	 * 获取界面空间
	 */
	public void InitView(){
		
		/**
		 * 左边的竖向栏目
		 */
		this.columnListView = (ListView) findViewById(R.id.live_play_column_listview);
		this.channelListView = (ListView) findViewById(R.id.live_play_channel_listview);
		
		this.pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
		this.loadBar = (LinearLayout) findViewById(R.id.live_load_bar);		//加载条
		
		this.liveLine = (TextView) findViewById(R.id.liveplay_line);
		
		this.unFind = (LinearLayout)findViewById(R.id.live_unfind);
		this.unFindText = (TextView)findViewById(R.id.live_unfind_text);
	
		this.pullToRefreshView.setOnHeaderRefreshListener(this);
		this.pullToRefreshView.setOnFooterRefreshListener(this);
		
		// Retry tap on the empty prompt: with a column already chosen it refetches only that
		// column's channels, otherwise it reloads the columns, or first obtains a client id if
		// none is valid.
		this.unFindText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				unFind.setVisibility(View.INVISIBLE);
				liveLine.setVisibility(View.VISIBLE);
				loadBar.setVisibility(View.VISIBLE);
				
				if (columnid!= -1) {	//如果栏目id不为-1
					clickflag++;						//每次点击栏目+1
					channelList.clear();						//清除频道列表
					getChannelList(columnid);		//传入栏目id,异步获取对应id下的频道列表
				}else{
					// Removing a list's own elements from itself empties it, the same as clear().
					columnList.removeAll(columnList);	//如果columnid还没有启动，重新刷新
					channelList.clear();
					if(clientID!= null && !clientID.equals("-11")){
						InitData();
					}else{
						initClientID();
					}						
				}
				
			}
		});
	}
	
	/**
	 * 这个方法用户显示loadbar界面，在一定实践是否网络还没连接，如果没有就显示出对应的提示，
	 * 参数没有，返回void
	 */
	private void showLoadBar(){
		loadBar.setVisibility(View.VISIBLE);	//显示加载条
		if (Utils.checkNetwork(LivePlayActivity.this)) {
			showUnFindView();								//设置为无内容展示
		}else{
			Timer timer=new Timer();	//等待
			timer.schedule(new TimerTask() {			
				@Override
				public void run() {
					if (showUnFindFlag) {		//8秒内没连接网络，设置为无内容
						showUnFindView();
					}
				}
			}, 8000);								//延迟8s
		}
	}
	/**
	 * 这个方法用于刚获取到clienID的时候，初始化显示对应的内容，
	 * 如果apikey不为空的时候并且网络正常的时候才会显示，参数没有，返回一个void
	 */
	private void InitData() {
		// Only delegates; the column fetch starts the rest of the chain through message 10221.
		setColumnData();
	}
	
	/**
	 * 开启线程，获取栏目列表内容，显示第一个label，如果Code==0,并且列表返回是空的时候，
	 * 显示栏目空白，显示栏目空白的刷新提示，参数是没有，返回是void
	 */
	private void setColumnData() {
		// The adapter is built over the same columnList that message 10221 fills on the main thread,
		// where notifyDataSetChanged shows the new rows.
		columnListViewAdapter = new ColumnListViewAdapter(columnList,LivePlayActivity.this);	
		columnListView.setAdapter(columnListViewAdapter);
		
		// A null result, a non-zero code or an empty option list all post 10223, so the empty
		// prompt appears and any pull spinner stops.
		new Thread(new Runnable() {
			@Override
		    public void run() {
				Result result = ApiClient.getColumns(columnHttp,clientID,areaid);
				if (result != null && result.getCode()==0) {					
					if (result.getOptions()!=null&&result.getOptions().size()!=0) {
						android.os.Message msg = android.os.Message.obtain();
						msg.what = 10221;
						msg.obj = result.getOptions();
						handler.sendMessage(msg);
					}else{
						android.os.Message msg = android.os.Message.obtain();
						msg.what = 10223;
						handler.sendMessage(msg);
					}		
				}else{
					android.os.Message msg = android.os.Message.obtain();
					msg.what = 10223;
					handler.sendMessage(msg);
				}
		    }
		}).start();
		
		// Set on each call, replacing any earlier listener on the column list.
		columnListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				if(canGetData){
					canGetData = false;
					unFind.setVisibility(View.INVISIBLE);
					// channelListViewAdapter is not null here: column rows exist only after
					// message 10221, whose handling creates it.
					channelList.removeAll(channelList);	//每次点击栏目时候，清楚频道列表
					channelListViewAdapter.notifyDataSetChanged();
					columnid = columnList.get(position).getId();	//对应的栏目id						
					page = 1;	//每次点击重新定位page
					
					clickflag ++;		//点击次数+1
					// Unchecks every column and checks only the tapped one; tapping position 2 of
					// 4 leaves just index 2 checked.
					for (int i = 0; i < columnList.size(); i++) {
						columnList.get(i).setChecked(false);
						 if (i == position) {
				             columnList.get(i).setChecked(true);
				         }
					}
					
					columnListViewAdapter.notifyDataSetChanged();
					loadBar.setVisibility(View.VISIBLE);
					getChannelList(columnid);
				}			
			}
		});
	}
	
	/**
	 * 这个方法设置栏目频道,首先通过getChannelList(columnid)获取，然后
	 * channelListViewAdapter = new ChannelListViewAdapter(channelList,LivePlayActivity.this);，notify
	 * List。。。。。
	 * 参数没有，返回void
	 */
	private void setChannelData() {
		// The adapter wraps channelList, which message 10220 refills on the main thread.
		channelListViewAdapter = new ChannelListViewAdapter(channelList,LivePlayActivity.this);	
		channelListView.setAdapter(channelListViewAdapter);
		// Uses the columnid that message 10221 set from the first column.
		getChannelList(columnid);
		
		channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.setSelected(true);
				Intent intent = new Intent(LivePlayActivity.this,LiveChannelActivity.class);
				// position indexes channelList as currently shown, so the extras match the tapped
				// row.
				intent.putExtra("channelid", channelList.get(position).getUuid());		//频道id
				intent.putExtra("requestdata", time);							//当前时间
				intent.putExtra("name", channelList.get(position).getName());		//频道名称
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 异步获取频道列表，首先取到columnID然后通过ApiClient.getChannels（HTTP，CliendID，COLUMNID）。。。。
	 * 如果列表为空，就设置显示无内容，显示超多首的标语，如果不为空，显示平到列表，并且添加到频道列表中
	 * 参数给的是是column的ID，返回是void
	 */
	private void getChannelList(int columnid) {
		// The columnid parameter shadows the static field, so the worker reads the current
		// selection as LivePlayActivity.columnid.
		getflag++;
		new Thread(new Runnable() {	
			@Override
		    public void run() {
				int flag = columnid;		//线程启动时的栏目id，结果返回时栏目已切换则丢弃
				Feed feed = ApiClient.getChannels(channelHttp,clientID,columnid,areaid);
				if (feed != null && feed.getCode()==0) {
					if (feed.getEndpoints()!=null&&feed.getEndpoints().size()!=0) {
						// Re-enabled even when the reply turns out stale below, so a late reply
						// still unblocks column taps.
						canGetData = true;
						// A stale reply leaves channelList alone; a current one hands its channels
						// to the main thread.
						if (flag == LivePlayActivity.columnid) {
							time =feed.getTimestamp();
							android.os.Message msg = android.os.Message.obtain();
							msg.what = 10220;
							msg.obj = feed.getEndpoints();
							handler.sendMessage(msg);
						}
					}else{
						canGetData = true;
						if (flag == LivePlayActivity.columnid) {
							android.os.Message msg = android.os.Message.obtain();
							msg.what = 10223;
							handler.sendMessage(msg);
						}
					}		
				}else{
					canGetData = true;
					if (flag == LivePlayActivity.columnid) {
						android.os.Message msg = android.os.Message.obtain();
						msg.what = 10223;
						handler.sendMessage(msg);
					}
				}
		    }
		}).start();
	}
	
	/**
	 * 异步通知界面刷新上拉加载的频道列表
	 * 参数是页码，返回是void
	 */
	private void addChannelList(int page) {
		// Posts 10222 from a worker with no data attached; channelList is left as it is, so
		// addChannelDataOnView only compares its size with channelListSize.
		new Thread(new Runnable() {	
			@Override
		    public void run() {
				android.os.Message msg = android.os.Message.obtain();
				msg.what = 10222;
				handler.sendMessage(msg);
		    }
		}).start();
	}
	
	/**
	 * 这个方法用于获取apikey之后，对应的显示相应数据或者是断网的提示
	 * 参数是NULL，返回的是void
	 */
	private void showUnFindView() {
		// Hides the divider and load bar and shows the retry prompt, whose text tap restarts
		// loading.
		liveLine.setVisibility(View.INVISIBLE);
		unFind.setVisibility(View.VISIBLE);
		loadBar.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(areaBroadcast);
		// Marks the "bindstate" preferences as not connected ("-1") with mac "0"; each edit is
		// committed on its own.
		SharedPreferences settings = getSharedPreferences("bindstate", Activity.MODE_PRIVATE);
		settings.edit().putString("connectState", "-1").commit();	//设置状态为未连接
		settings.edit().putString("mac", "0").commit();
	}
	
	/**
	 * 双击返回退出键；
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()
				== KeyEvent.ACTION_DOWN){
			// The first press, or any press more than 2000 ms after the last toast, only shows the
			// toast and records the time; a second press within 2000 ms resets state through
			// Utils.reSet, finishes, deletes the images and ends the process.
			if(System.currentTimeMillis() - exitTime > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				Utils.reSet(LivePlayActivity.this);
				finish();
				Utils.deleteAllImage();
				System.exit(0);
			}
			// Consuming the key stops the default back handling from closing the activity on the
			// first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**设置频道数据
	 */
	private void setChannelDataOnView(){
		// The data was already copied into channelList by message 10220, so notifying is enough to
		// redraw; the header refresh is completed whether or not a pull started it.
		if (channelList!= null) {
			channelListViewAdapter.notifyDataSetChanged();
			loadBar.setVisibility(View.INVISIBLE);
		}
		pullToRefreshView.onHeaderRefreshComplete();
	}
	
	/**追加频道数据
	 */
	private void addChannelDataOnView(){
		if (channelList!= null) {
			// Example: with channelListSize 12, a list still at 12 shows the toast, while a list
			// at 20 records 20 and redraws.
			if((channelList.size() - channelListSize) == 0){
				Toast.makeText(LivePlayActivity.this, "到底啦",Toast.LENGTH_SHORT).show();
			}else{
				channelListSize = channelList.size();
				channelListViewAdapter.notifyDataSetChanged();
			}
		}	
		pullToRefreshView.onFooterRefreshComplete();
	}
	
	/**设置栏目数据
	 */
	private void setColumnDataOnView(){
		if (columnList != null) {
			columnListViewAdapter.notifyDataSetChanged();
		}
		// The channel adapter is created only here, after the columns arrive. Before that,
		// channelListViewAdapter is null, and the pull handlers leave it alone.
		setChannelData();
	}

	/**上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The adapter check covers a pull-up before the columns, and so the channel adapter,
		// exist.
		page ++;
		addChannelList(page);
		if (channelListViewAdapter != null) {
			channelListViewAdapter.notifyDataSetChanged();
		}
	}

	/**下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Before the columns have loaded there is no channel list to refresh, so the pull ends here.
		if (channelListViewAdapter == null) {
			pullToRefreshView.onHeaderRefreshComplete();
			return;
		}
		// getChannelList does not read page, so resetting page after starting the fetch does not
		// change what is requested.
		clickflag++;
		channelList.removeAll(channelList);	//每次点击栏目时候，清楚频道列表
		channelListViewAdapter.notifyDataSetChanged();
		getChannelList(columnid);
		page = 1;	//每次点击重新定位page
	}
	
	/**
	 * 异步获取CLientID的内容；首先判断当前是否有网络，有网络的情况下才会请求PUSHMANAGER，
	 * 但是在一定时间内，没有网络就提示，然后在判断是否获取数据，如果获取不到数据也同样提示异常
	 */
	public void initClientID(){
		new Thread(){
			public void run(){	
					// Polling runs only without a valid id; otherwise the existing id goes
					// straight to the check below.
					if (clientID == null || clientID.equals("-11")) {
						// Without a network no poll is tried and the empty prompt is requested.
						if (Utils.checkNetwork(LivePlayActivity.this)) {
							// The push client is initialized before its id is polled.
							PushManager.getInstance().initialize(getApplicationContext());
							try {
								// The loop polls the push client every 500 ms until it returns a
								// non-null id, for at most 10 s. An id of "-11" ends the loop, and
								// the check below treats it, or no id at all, as a failure.
								int tries = 0;
								while (clientID == null && tries++ < 20) {
										sleep(500);
										clientID = PushManager.getInstance().getClientid(getApplicationContext());
										// Each poll copies the value into AppState.liveClientID,
										// even while it is still null.
										AppState.liveClientID = clientID;
										Log.d("yivin","liveactivity 联网获取clientID"+clientID);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Message message = new Message();
							message.what = 4007;
							handler.sendMessage(message);
						}		
					}
					// Message 4005 runs InitData on the main thread, starting the column load.
					if(clientID != null && !clientID.equals("-11")){			//如果能上网，并且获取了apikey
						android.os.Message msg = new android.os.Message();
						msg.what = 4005;
						handler.sendMessage(msg);
					}else{
						android.os.Message msg = new android.os.Message();
						msg.what = 4007;
						handler.sendMessage(msg);
					}
			}
		}.start();
	}
}
