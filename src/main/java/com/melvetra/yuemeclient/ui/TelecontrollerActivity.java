/*
 * This is the phone-side remote control screen. Each button click, or in gesture mode each tap,
 * long press or fling on the touch area, becomes a fixed command string that is AES-encoded with
 * the class key through EncryptUtil and handed to a new TelecontrollerSendSocketThread. All button
 * clicks go through one shared listener that checks NetAddressFindActivity.connectState first and
 * only acts when it is "1" or "2". UI changes, such as the mute icon, switching between gesture
 * and key mode, and the input-method notices, are posted as messages to a single Handler.
 * startIMEAnimation swaps the button area for a cross-screen input panel and sends the switch-on
 * command; startBackAnimation reverses this and sends the switch-back command. While the panel is
 * open, every text edit is sent through IMESendSocketThread.
 */
package com.melvetra.yuemeclient.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.util.IMESendSocketThread;
import com.melvetra.yuemeclient.util.MyViewPager;
import com.melvetra.yuemeclient.util.TelecontrollerSendSocketThread;
import com.melvetra.yuemeclient.util.Utils;

import org.jstel.utils.EncryptUtil;

/**
 * 遥控的activity
 */
public class TelecontrollerActivity extends Activity implements View.OnTouchListener{

    //按键
    private Button home,audioup,audiodown,audiosl,power,gestureBtn,usekeyBtn,btn1;
    private RelativeLayout menu,back,myIME;
    private TextView backText;
    private RelativeLayout relayout;
    private RelativeLayout editLayout;
    private LinearLayout gestureLayout;

    //滑动监听事件
    private GestureDetector gestureDet = null;
    
    private EditText edit1;
    //手势操作
    private LinearLayout circlebtn,soundLayout;
    //输入法控制
    private InputMethodManager imm = null;

    /**
     * Static and public, so its value outlives this screen instance. It is switched only by the
     * gesture and key buttons and by startIMEAnimation, and each switch also sets
     * MyViewPager.scrollble to the opposite value.
     */
    public static boolean isGesture = false;
    /**
     * Duration in milliseconds for every panel animation. At 1 the swap between button area and
     * input panel is practically instant, but the end callbacks still run, and they are what hide
     * views, send commands and post the state messages.
     */
    private long animationTime = 1;

/******************帧听事件******************/
    //声音开关
    private static boolean isSound = true;
    //输入法的状态
    private static int imeState = 0;
    //声音开关的帧听事件
    private static final int SIL = 101;
    private static final int NOM = 102;
    /**
     * START_SHOUSHI installs the gesture detector and hides circlebtn; STOP_SHOUSHI removes the
     * detector and shows circlebtn again. Both also swap the backgrounds of the two mode buttons.
     */
    private static final int START_SHOUSHI = 103;
    private static final int STOP_SHOUSHI = 104;

    /**
     * These are posted after the input-panel animations finish. They set imeState to 1
     * (cross-screen input on) or 2 (back to the system input method) and show the matching notice.
     */
    private static final int BTNSTATEONE = 14011;
    private static final int BTNSTATETWO = 14012;
/******************帧听事件******************/

/******************遥控指令******************/
  	private static final String AUDIOSL="98764";
  	/**
  	 * The command values are opaque here. The click and gesture code only chooses which one to
  	 * encode with KEY and send.
  	 */
  	private static final String AUDIORE="103246";
  	private static final String AUDIOUP="31488";
  	private static final String AUDIODOWN="27923";
  	private static final String HOME="54782";
  	private static final String UP="87634";
  	private static final String DOWN="347843";
  	private static final String LEFT="5367";
  	private static final String RIGHT="358983";
  	private static final String ENTER="58492";
  	private static final String POWER="4124792";
  	private static final String MENU="793168";
  	private static final String BACK="51367";
  	
  	private static final String MYIME="468542";
  	private static final String DEFAULTIME="859864";
  	
  	/**
  	 * One key is passed to every AESEncode call in this class: button, gesture and input-panel
  	 * commands alike.
  	 */
  	private static final String KEY = "Fut24f3u9ja92iU932jf2h==";
/******************遥控指令******************/
  	
  	private long exitTime = 0;
  	
    /**
     * The Handler is created with the activity, on the main thread, so every case below touches
     * views on that thread. This holds even for BTNSTATEONE and BTNSTATETWO, which are sent from
     * worker threads.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case SIL:{
				audiosl.setBackgroundResource(R.drawable.dlna_controller_nosound);
			}break;
			
			case NOM:{
				audiosl.setBackgroundResource(R.drawable.dlna_controller_sound);
			}break;
			case START_SHOUSHI:{
				Toast.makeText(getApplicationContext(), "手势模式", Toast.LENGTH_SHORT).show();
				// Assigning a fresh detector bound to listener2 is what actually turns gestures
				// on, because onTouch forwards events only while gestureDet is non-null.
				gestureDet = new GestureDetector(TelecontrollerActivity.this, listener2);
				circlebtn.setVisibility(View.INVISIBLE);
				gestureBtn.setBackgroundResource(R.drawable.dlna_controller_gesture_on);
				usekeyBtn.setBackgroundResource(R.drawable.dlna_controller_usekey);
			}break;
			case STOP_SHOUSHI:{
				Toast.makeText(getApplicationContext(), "按键模式", Toast.LENGTH_SHORT).show();
				// With the detector cleared, onTouch still consumes touches on relayout but sends
				// nothing.
				gestureDet = null;
				circlebtn.setVisibility(View.VISIBLE);
				gestureBtn.setBackgroundResource(R.drawable.dlna_controller_gesture);
				usekeyBtn.setBackgroundResource(R.drawable.dlna_controller_usekey_on);
			}break;
			case BTNSTATEONE:
			{
				imeState = 1;
				Toast.makeText(TelecontrollerActivity.this, "跨屏输入法已开启", Toast.LENGTH_SHORT).show();
			}break;
			case BTNSTATETWO:
			{
				imeState = 2;
				Toast.makeText(TelecontrollerActivity.this, "已切回系统输入法，跨屏输入功能关闭", Toast.LENGTH_SHORT).show();
			}break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlna_acitivity_telecontroller);
		//获取输入法控制器
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// initData must run before the START_SHOUSHI message is handled, because that case touches
		// circlebtn, gestureBtn and usekeyBtn, which initData looks up.
		initData();
		// Gesture mode outlives a recreated screen, so the new one gets its detector back.
		if(isGesture){
			handler.sendEmptyMessage(START_SHOUSHI);
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // These clear the device lists held statically by NetAddressFindActivity when this screen
        // is destroyed. The null checks cover lists that were never created.
        if(NetAddressFindActivity.netAdressList != null){
        	NetAddressFindActivity.netAdressList.clear();
        }
        if(NetAddressFindActivity.dmrList != null){
        	NetAddressFindActivity.dmrList.clear();
        }
    }
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
	    boolean isOnKey = false;
	    // Double-press exit. exitTime starts at 0, so the first back press always shows the hint
	    // and starts a 2000 ms window; a second press inside that window resets state, deletes
	    // images and ends the process. Example: presses at t=0 and t=1500 ms exit, while presses
	    // at t=0 and t=2500 ms just show the hint twice.
	    if(KeyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
	    	if(System.currentTimeMillis()-exitTime >2000){
	    		Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
	    		exitTime = System.currentTimeMillis();
	    	}else{
	    		Utils.reSet(this);
	    		finish();
	    		Utils.deleteAllImage();
	    		// System.exit ends the whole process right after finish() is requested, so
	    		// onDestroy and its list clearing may not have run by then.
	    		System.exit(0);
	    	}
	    	isOnKey= true;
	    }else{
	    	// Every other key, and a back key event whose action is not down, falls through to the
	    	// default Activity handling.
	    	isOnKey = super.onKeyDown(KeyCode, event);
	    } 
	    return isOnKey;
	}
	
	/**
	 * 注册监听事件
	 */

	private void initData() {
		// Each cast must match the widget type declared in dlna_acitivity_telecontroller; a
		// mismatch fails with ClassCastException when the screen is created.
		home=(Button)findViewById(R.id.controller_home);
		menu=(RelativeLayout)findViewById(R.id.controller_menu);
		audioup=(Button)findViewById(R.id.audioup);
		audiodown=(Button)findViewById(R.id.audiodown);
		audiosl=(Button)findViewById(R.id.audiosl);
		myIME=(RelativeLayout)findViewById(R.id.kuapinIME);
		back=(RelativeLayout)findViewById(R.id.controller_back);
		gestureBtn=(Button)findViewById(R.id.controller_gesture);
		usekeyBtn=(Button)findViewById(R.id.controller_usekey);
		power=(Button)findViewById(R.id.controller_power);
		backText = (TextView)findViewById(R.id.back_textview);
		circlebtn = (LinearLayout)findViewById(R.id.circlebtn);
		soundLayout = (LinearLayout)findViewById(R.id.sound_layout);
		relayout = (RelativeLayout)findViewById(R.id.relayout);
		editLayout = (RelativeLayout)findViewById(R.id.ime_edit_layout);
		gestureLayout = (LinearLayout)findViewById(R.id.controller_gesture_layout);
		btn1 = (Button)findViewById(R.id.btn1);
		edit1 = (EditText)findViewById(R.id.ime_edittext);
		edit1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a new thread carrying the full current text, not just the
				// change, so typing "ab" sends "a" and then "ab". Unlike the button listener, this
				// path does not check connectState.
				IMESendSocketThread imeThread = new IMESendSocketThread(edit1.getText().toString());
				imeThread.start();
			}
		});
		//清空按钮
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The clear button sends the fixed text cleanallmsg and then empties the field.
				// setText("") fires afterTextChanged, so an empty string is sent as well.
				IMESendSocketThread imeThread = new IMESendSocketThread("cleanallmsg");
				imeThread.start();
				edit1.setText("");
			}
		});
		// All buttons share one listener, which dispatches on the clicked view's id.
		usekeyBtn.setOnClickListener(listener);
		gestureBtn.setOnClickListener(listener);
		home.setOnClickListener(listener);
		menu.setOnClickListener(listener);
		audioup.setOnClickListener(listener);
		audiodown.setOnClickListener(listener);
		myIME.setOnClickListener(listener);
		backText.setOnClickListener(listener);
		audiosl.setOnClickListener(listener);
		back.setOnClickListener(listener);
		power.setOnClickListener(listener);
		relayout.setOnTouchListener(this);
		// onDown returns false, so for a down event on relayout onTouch returns false and the
		// view's own touch handling runs. Being long-clickable, the view claims the touch, so the
		// later move and up events still reach onTouch for taps, long presses and flings.
		relayout.setLongClickable(true);
	}
	
	/**
	 * 控制手势事件在滑动controller时失效
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// In key mode touches are still consumed by returning true, so relayout does not act on
		// them itself. In gesture mode the detector's result is returned instead.
		if(null != gestureDet){
			return gestureDet.onTouchEvent(event);
		}
		return true;
	}

	/*
	 *按键控制事件 指令经AES加密后发送
	 */
	private android.view.View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// connectState is a string held by NetAddressFindActivity. "-1" opens the bind dialog,
			// "1" or "2" lets the click through, and any other value only shows the
			// different-network toast. The gate covers every button, including the mode toggles
			// and the panel switches.
			if(NetAddressFindActivity.connectState.equals("-1")){
				Utils.showBindDialog(TelecontrollerActivity.this);
			}else{
				if(!NetAddressFindActivity.connectState.equals("1") && !NetAddressFindActivity.connectState.equals("2")){
					Toast.makeText(TelecontrollerActivity.this, "您的手机和机顶盒不在同一个无线网络环境哦~", Toast.LENGTH_SHORT).show();
            	}else{
            		// An exception from encoding or from starting the thread is printed and that
            		// click is dropped.
            		try{
            		int state = v.getId();
					if(state == R.id.controller_home){
        				String str = EncryptUtil.AESEncode(HOME,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}else if(state == R.id.controller_back){
        				String str = EncryptUtil.AESEncode(BACK,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}else if(state == R.id.audioup){
        				// Volume up and down also lift mute locally: if muted, isSound is reset
        				// and NOM restores the sound icon before the volume command goes out. No
        				// separate unmute command is sent.
        				if (!isSound) {
        					Message message = new Message();
        					message.what = NOM;
        					isSound = true;
        					handler.sendMessage(message);
        				}
        				String str = EncryptUtil.AESEncode(AUDIOUP,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}else if(state == R.id.audiodown){
        				if (!isSound){
        					Message message = new Message();
        					message.what = NOM;
        					isSound = true;
        					handler.sendMessage(message);
        				}
        				String str = EncryptUtil.AESEncode(AUDIODOWN,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}else if(state == R.id.audiosl){
        					// The mute button toggles. With sound on it sends AUDIOSL and posts
        					// SIL; otherwise it sends AUDIORE and posts NOM. isSound is static, so
        					// the toggle state carries over to a new instance of this screen.
        					Message message = new Message();
        				
        				if (isSound) {
        					String str = EncryptUtil.AESEncode(AUDIOSL,KEY);
        					TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        					telecontrollerSocketThread.start();
        					message.what = SIL;
        					isSound = false;
        					
        				}else{
        					String str = EncryptUtil.AESEncode(AUDIORE,KEY);
        					TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        					telecontrollerSocketThread.start();
        					message.what = NOM;
        					isSound = true;
        				}
        				handler.sendMessage(message);
        				
        			}else if(state ==R.id.controller_menu){
        				String str = EncryptUtil.AESEncode(MENU,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}else if(state == R.id.kuapinIME){
        				startIMEAnimation();
        			}else if(state == R.id.controller_gesture){
        				// This acts only on a real change, so pressing the gesture button while
        				// already in gesture mode sends nothing and shows no toast. The key button
        				// below works the same way in reverse.
        				if(!isGesture){
        					MyViewPager.scrollble = false;
        					//设置为手势模式进行帧听手势操作
            				isGesture = true;
        					Message message = new Message();
        					message.what = START_SHOUSHI;
        					handler.sendMessage(message);
        				}
        				
        			}else if(state == R.id.controller_usekey){
        				if(isGesture){
        					MyViewPager.scrollble = true;
        					//设置为按键模式停止帧听手势操作
            				isGesture = false;
        					Message message = new Message();
        					message.what = STOP_SHOUSHI;
        					handler.sendMessage(message);
        				}
        				
        			}else if(state == R.id.back_textview){
        				startBackAnimation();
        			}else if(state == R.id.controller_power){
        				String str = EncryptUtil.AESEncode(POWER,KEY);
        				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
        				telecontrollerSocketThread.start();
        			}
        		}catch(Exception e){
					e.printStackTrace();
				}
			}
         }
		}
	};
	
	/*
	 * 手势滑动事件
	 * 单击 确定 按键
	 * 长按 返回 按键
	 * 向上向下 滑动左右键
	 */
	
	private GestureDetector.OnGestureListener listener2 = new GestureDetector.OnGestureListener() {
		
		// A single tap sends ENTER.
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			try {
				String str = EncryptUtil.AESEncode(ENTER,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// Scrolls are ignored; only a completed fling moves the selection on the receiving
			// side.
			return false;
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			try {
				// A long press sends BACK.
				String str = EncryptUtil.AESEncode(BACK,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			try {
			// The tests run in order, vertical first: the finger must travel more than 80 px on
			// that axis at a speed above 250 px/s. Example: a fling from y=400 to y=300 with
			// velocityY -600 sends UP. A diagonal that passes both a vertical and a horizontal
			// test sends only the vertical command.
			if(e1.getY()-e2.getY() > 80&&Math.abs(velocityY)>250){
				String str = EncryptUtil.AESEncode(UP,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			}else if(e2.getY()-e1.getY() > 80&&Math.abs(velocityY)>250){
				String str = EncryptUtil.AESEncode(DOWN,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			}else if(e1.getX()-e2.getX() > 80&&Math.abs(velocityX)>250){
				String str = EncryptUtil.AESEncode(LEFT,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			}else if(e2.getX()-e1.getX() > 80&&Math.abs(velocityX)>250){
				String str = EncryptUtil.AESEncode(RIGHT,KEY);
				TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
				telecontrollerSocketThread.start();
			}
			} catch (Exception e) {
				Log.d("AES", "AESException");
				e.printStackTrace();
				return false;
			}
			// Returns true even when no branch matched, so a short fling, for example 50 px, is
			// consumed without sending anything.
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
		
	};
	/**
	 * 切换输入法按钮点击事件
	 */
	
	private void startIMEAnimation(){
		// Opening the panel forces key mode first: posting STOP_SHOUSHI clears the detector before
		// the button area is hidden.
		if(isGesture){
			MyViewPager.scrollble = true;
			//设置为按键模式停止帧听手势操作
			isGesture = false;
			Message message = new Message();
			message.what = STOP_SHOUSHI;
			handler.sendMessage(message);
		}
		// The method acts only while the button area is visible, so calling it again while the
		// panel is already open does nothing.
		if(soundLayout.getVisibility() == View.VISIBLE){
			Animation aa = new AlphaAnimation(1.0f,0.0f);
			aa.setDuration(animationTime);
			aa.setFillAfter(true);
			
			// The button views slide 150 px down while fading out. The same AnimationSet instance
			// is started on seven views.
			TranslateAnimation aa2 = new TranslateAnimation(0, 0, 0, 150);
			
			AnimationSet as = new AnimationSet(true);
			as.addAnimation(aa);
			as.addAnimation(aa2);
			as.setDuration(animationTime);
			as.setFillAfter(true);
			as.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Each view's held end state is dropped with clearAnimation before it is set
					// GONE.
					soundLayout.clearAnimation();
					soundLayout.setVisibility(View.GONE);
					gestureLayout.clearAnimation();
					gestureLayout.setVisibility(View.GONE);
					home.clearAnimation();
					home.setVisibility(View.GONE);
					power.clearAnimation();
					power.setVisibility(View.GONE);
					menu.clearAnimation();
					menu.setVisibility(View.GONE);
					back.clearAnimation();
					back.setVisibility(View.GONE);
					myIME.clearAnimation();
					myIME.setVisibility(View.GONE);
				}
			});
			soundLayout.startAnimation(as);
			home.startAnimation(as);
			menu.startAnimation(as);
			gestureLayout.startAnimation(as);
			power.startAnimation(as);
			back.startAnimation(as);
			myIME.startAnimation(as);
			
			// The input panel fades in at the same time. It becomes VISIBLE when its animation
			// starts; when it ends, the panel takes focus, the soft keyboard is toggled, MYIME is
			// sent and BTNSTATEONE is posted.
			Animation aa2_1 = new AlphaAnimation(0.0f,1.0f);
			aa2_1.setDuration(animationTime);
			aa2_1.setFillAfter(true);
			aa2_1.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					editLayout.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					editLayout.clearAnimation();
					edit1.setFocusable(true);
					// toggleSoftInput flips the keyboard's current state rather than forcing it to
					// show.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					try {
						String str = EncryptUtil.AESEncode(MYIME,KEY);
						TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
						telecontrollerSocketThread.start();
						
						//通过线程发送修改按钮状态的消息
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = BTNSTATEONE;
								handler.sendMessage(msg);
							}
						}).start();
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			editLayout.startAnimation(aa2_1);
			
		}
	}
	
	/**
	 * 返回按钮点击事件
	 */
	
	private void startBackAnimation(){
		
		// This mirrors startIMEAnimation: the input panel fades out while sliding 150 px up and is
		// set GONE at the end, while the button area fades in. There is no visibility check here,
		// so each call replays both animations and sends DEFAULTIME again.
		Animation aa2_1 = new AlphaAnimation(1.0f,0.0f);
		aa2_1.setDuration(animationTime);
		aa2_1.setFillAfter(true);
		
		TranslateAnimation aa2_2 = new TranslateAnimation(0, 0, 0, -150);
		
		AnimationSet as2 = new AnimationSet(true);
		as2.addAnimation(aa2_1);
		as2.addAnimation(aa2_2);
		
		as2.setDuration(animationTime);
		as2.setFillAfter(true);
		as2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				editLayout.clearAnimation();
				editLayout.setVisibility(View.GONE);
			}
		});
		editLayout.startAnimation(as2);
		
		Animation aa = new AlphaAnimation(0.0f,1.0f);
		aa.setDuration(animationTime);
		aa.setFillAfter(true);
		aa.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The button views are made VISIBLE when the fade-in starts, so the fade itself
				// can be seen.
				soundLayout.setVisibility(View.VISIBLE);
				home.setVisibility(View.VISIBLE);
				menu.setVisibility(View.VISIBLE);
				gestureLayout.setVisibility(View.VISIBLE);
				power.setVisibility(View.VISIBLE);
				back.setVisibility(View.VISIBLE);
				myIME.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				soundLayout.clearAnimation();
				home.clearAnimation();
				menu.clearAnimation();
				gestureLayout.clearAnimation();
				power.clearAnimation();
				back.clearAnimation();
				myIME.clearAnimation();
				// Emptying the field fires afterTextChanged, so an empty string is also sent
				// through IMESendSocketThread, alongside DEFAULTIME.
				edit1.setText("");
				imm.hideSoftInputFromWindow(edit1.getWindowToken(), 0);
				
				try {
					String str = EncryptUtil.AESEncode(DEFAULTIME,KEY);
					TelecontrollerSendSocketThread telecontrollerSocketThread = new TelecontrollerSendSocketThread(str);
					telecontrollerSocketThread.start();
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Message msg = new Message();
							msg.what = BTNSTATETWO;
							handler.sendMessage(msg);
						}
					}).start();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		soundLayout.startAnimation(aa);
		home.startAnimation(aa);
		menu.startAnimation(aa);
		gestureLayout.startAnimation(aa);
		power.startAnimation(aa);
		back.startAnimation(aa);
		myIME.startAnimation(aa);
	}

}
