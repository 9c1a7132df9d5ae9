/*
 * Plays one device's live video and drives its controls. onCreate reads a DevInfo from the intent,
 * registers this activity as OnlineService's callback, sends device-info queries, starts the video
 * call and starts a thread that counts received bytes each second. Pixel buffers arrive in
 * OnCallbackFunForDataServer, are copied into one reused bitmap and drawn on the SurfaceView;
 * fisheye devices take a rotated path with a circular mask. Worker threads and the sensor listener
 * reach the UI only through PlayerHandler messages 1 to 9 and 888. Two accelerometer listeners
 * share sensor_flag and stretch_flag to switch between portrait and landscape. onPause finishes
 * the activity and stops the loops, and onDestroy closes the call, any audio and a running
 * recording.
 */
package com.example.fuvision.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.BitmapUtil;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.MySurfaceView;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 播放界面
 * activity实现类,用于显示播放的图像和进行播放相关操作
 */
public class Activity_player extends BaseActivity implements SurfaceHolder.Callback, IVideoDataCallBack,OnClickListener {
	private TitleBarView titleView;//标题栏
	private LoadingDialog mLoginingDlg;//进度提示
	/**
	 * Created in onCreate on the main thread, so every message posted here from a worker thread or
	 * sensor callback is handled on the UI thread.
	 */
	private PlayerHandler handler;
	
	/**
	 * Stays false until the first frame for callID arrives; initPlayer then sets it, and VideoBit
	 * is null before that.
	 */
	private boolean VideoInited = false;
	/**
	 * Holds the id returned by callVideo; buffers tagged with any other CallId add to the byte
	 * count but are not drawn.
	 */
	private String callID = "";
	private DevInfo devInfo;
	private String tag = "Activity_player";
	private MySurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	//手机物理获取屏幕数据 为了区分横竖屏
	private int screenWidth;
	private int screenHeight;
	private int surfaceHeight;
	private int surfaceWidth;
	
	/**
	 * sensor_flag is the band OrientationSensorListener2 last saw, with true for portrait and
	 * false for landscape; stretch_flag is the orientation last requested in message 888.
	 */
	private boolean sensor_flag = true;
	/**
	 * OrientationSensorListener posts only while the two flags differ, so an orientation change is
	 * requested once per change of band.
	 */
	private boolean stretch_flag = true;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private Sensor sensor;
	private Sensor sensor1;
	/**
	 * Both names hold the same SensorManager, and sensor and sensor1 hold the same accelerometer.
	 */
	private SensorManager sm,sm1;
	
	private RelativeLayout player_h_operatbtn;
	
	/**
	 * 是否已显示视频画面
	 */
	private boolean isShowVideo = false;
	/**
	 * 是否打开了灯光
	 */
	private boolean isOpenLight = false;
	/**
	 * 是否打开了声音监听
	 */
	private boolean isAudioListener = false;
	/**
	 * 是否打开了声音说话
	 */
	private boolean isAudioSpeaker = false;
	/**
	 * 是否进行了画面翻转
	 */
	private boolean isFlip = false;
	/**
	 * 是否进行了录像录制
	 */
	private boolean isRecord = false;
	/**
	 * 当前操作,1 --- 抓拍,2---录像
	 */
	private int oprationFlag = 0;
	/**
	 * 回复的帧宽和高
	 */
	private int FrameWidth = 0;
	private int FrameHeight = 0;
	/**
	 * 当前设备是鱼眼设备标志
	 */
	private boolean fisheyeDevice = false;
	private ImageView record_flag_img;
	public boolean record_flag;
	/**
	 * Created at the size of the first frame and overwritten in place by each later frame; the
	 * first frame is also saved as the device thumbnail.
	 */
	private Bitmap VideoBit;
	/**
	 * Null as the source rectangle means the whole bitmap is drawn.
	 */
	private Rect RectOfRegion;
	/**
	 * Set by initPlayer to the portrait surface size; each fisheye frame replaces it with an
	 * enlarged rectangle.
	 */
	private RectF RectOfScale;
	private int Width;
	private int Height;

	private boolean isDrawC = false;

	//亮度条
	private SeekBar lightprogresss;
	/**
	 * Last seek-bar value already sent to the device; the change listener sends one step for each
	 * unit between this and the new value.
	 */
	private int lightProgressValue;
	
	private ImageView player_h_speak;
	
	//底部功能图标
	private ImageView player_record_img;
	private TextView  player_record_text;
	
	private ImageView player_listen_img;
	private TextView  player_listen_text;
	
	private ImageView player_speak_img;
	private TextView  player_speak_text;
	
	private ImageView player_light_img;
	private TextView  player_light_text;
	
	private ImageView player_capture_img;
	private TextView  player_capture_text;
	
	private ImageView player_flip_img;
	private TextView  player_flip_text;
	
	private LinearLayout player_capture;
	private LinearLayout player_listen;
	private LinearLayout player_speak;
	private LinearLayout player_record;
	private LinearLayout player_light;
	private LinearLayout player_flip;
	
	private ImageView player_h_capture;
	private ImageView player_h_record;
	private ImageView player_h_listen;
	private ImageView player_h_flip;
	private ImageView player_h_light;
	
	private RelativeLayout player_backbtn;
	
	//加载圈
	private ProgressBar  loading_pb;
	
	//处理图片
	public static int radioX = 0;
	public static int radioY = 0;
	/**
	 * Rotation in degrees and margin used by the fisheye drawing path; onResume puts them back to
	 * 0 and 30.
	 */
	public static int degressRoat = 0;
	public static float scaleRoat = 30;
	private TextView time_water;
	public SimpleDateFormat timeWaterSdf = null;
	
	private ImageView ptz_up;
	private ImageView ptz_down;
	private ImageView ptz_left;
	private ImageView ptz_right;
	
	private GestureDetector ptzLayoutmgdetector; 
	private RelativeLayout ptz_layout;
	private RelativeLayout operation_layout;
	
	/**
	 * Set on the UI thread when a fling starts a ptzThread and cleared by that thread when it
	 * ends, so flings that arrive during a move are ignored.
	 */
	private boolean ptzIng = false; 
	Canvas mCanvas;
	/**
	 * Fisheye mask, built once at portrait surface size and drawn over every fisheye frame.
	 */
	Bitmap mBitmap;
	Paint mEraser;
	/**
	 * A fling must cover more than 100 pixels along one axis; with a minimum velocity of 0, any
	 * nonzero speed on that axis passes.
	 */
	private static final int FLING_MIN_DISTANCE = 100;  
	private static final int FLING_MIN_VELOCITY = 0;  
	public static float preX = 0;
	public static float preY = 0;
	/**
	 * Shared SDK instance; it receives this activity as its data callback in onCreate.
	 */
	private OnlineService ons;
	/**
	 * Copied from devInfo.getwType(); a value of 1 makes the light buttons use setWanPTZ with the
	 * device id, and any other value makes them use setLanPTZ with the hkid.
	 */
	private int type;
	
	private TextView wanSpeed;
	/**
	 * The data callback adds to it on the SDK side, and message 9 reads it and resets it to zero
	 * on the UI thread, hence the atomic.
	 */
	private AtomicInteger countSize = new AtomicInteger(0);
	/**
	 * Set by onPause; byteCountThread and updateTimeThread each stop after their current
	 * one-second sleep.
	 */
	private boolean countThreadBreak = false;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Null until listen or talk is first started; onDestroy closes whichever of the two is
	 * non-null.
	 */
	private String audioCallID,audioSayID;
	
	/**
	 * Must run after setContentView, because it looks the title bar up in the inflated layout.
	 */
	private void initTitleBar() {
		titleView = (TitleBarView) findViewById(R.id.player_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}
	
	/**
	 * 初始话播放界面视图
	 */
	private void initView(){
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		
		operation_layout = (RelativeLayout)findViewById(R.id.operation_layout);
		
		player_backbtn = (RelativeLayout)findViewById(R.id.player_backbtn);
		player_h_operatbtn = (RelativeLayout)findViewById(R.id.player_h_operatbtn);
		
		player_h_capture = (ImageView)findViewById(R.id.player_h_capture);
		player_h_record = (ImageView)findViewById(R.id.player_h_record);
		player_h_listen = (ImageView)findViewById(R.id.player_h_listen);
		player_h_speak = (ImageView)findViewById(R.id.player_h_speak);
		player_h_flip = (ImageView)this.findViewById(R.id.player_h_flip);
		player_h_light = (ImageView)this.findViewById(R.id.player_h_light);
		
		player_backbtn.setOnClickListener(this);
		
		player_h_capture.setOnClickListener(this);
		player_h_record.setOnClickListener(this);
		player_h_listen.setOnClickListener(this);
		player_h_speak.setOnClickListener(this);
		player_h_flip.setOnClickListener(this);
		player_h_light.setOnClickListener(this);
		
		player_capture = (LinearLayout)findViewById(R.id.player_capture);
		player_listen = ((LinearLayout)findViewById(R.id.player_listen));
		player_speak = ((LinearLayout)findViewById(R.id.player_speak));
		player_record = ((LinearLayout)findViewById(R.id.player_record));
		player_flip = ((LinearLayout)findViewById(R.id.player_flip));
		player_light = (LinearLayout)this.findViewById(R.id.player_light);
		
		player_capture.setOnClickListener(this);
		player_listen.setOnClickListener(this);
		player_speak.setOnClickListener(this);
		player_record.setOnClickListener(this);
		player_light.setOnClickListener(this);
		player_flip.setOnClickListener(this);
		loading_pb = (ProgressBar)this.findViewById(R.id.loading_pb);
		
		player_capture_img = (ImageView)this.findViewById(R.id.player_capture_img);
		player_listen_img = (ImageView)this.findViewById(R.id.player_listen_img);
		player_speak_img = (ImageView)this.findViewById(R.id.player_speak_img);
		player_record_img = (ImageView)this.findViewById(R.id.player_record_img);
		player_light_img = (ImageView)this.findViewById(R.id.player_light_img);
		player_flip_img = (ImageView)this.findViewById(R.id.player_flip_img);
		
		player_capture_text = (TextView)this.findViewById(R.id.player_capture_text);
		player_listen_text = (TextView)this.findViewById(R.id.player_listen_text);
		player_speak_text = (TextView)this.findViewById(R.id.player_speak_text);
		player_record_text = (TextView)this.findViewById(R.id.player_record_text);
		player_light_text = (TextView)this.findViewById(R.id.player_light_text);
		player_flip_text = (TextView)this.findViewById(R.id.player_flip_text);
		
		record_flag_img = (ImageView) this.findViewById(R.id.record_flag_img);
		lightprogresss  = (SeekBar)findViewById(R.id.lightprogresss);
		time_water = (TextView)findViewById(R.id.time_water);
		
		ptz_layout =  (RelativeLayout) this.findViewById(R.id.ptz_layout);
		ptz_up = (ImageView)this.findViewById(R.id.ptz_up);
		ptz_down = (ImageView)this.findViewById(R.id.ptz_down);
		ptz_left = (ImageView)this.findViewById(R.id.ptz_left);
		ptz_right = (ImageView)this.findViewById(R.id.ptz_right);
		
		wanSpeed = (TextView)this.findViewById(R.id.wanSpeed);
	}
	/**
	 * The order of steps matters. The views, date format and handler must exist before the sensors
	 * and SDK callbacks can fire. dealWithLight must decide fisheyeDevice before the orientation
	 * branch sizes the surface, and the video call is made only after this activity is registered
	 * as the callback.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(tag,"onCreate");
		super.onCreate(savedInstanceState);
		//隐藏标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_player_layout);
		initTitleBar();
		initView();
		
		delTimeWater();
		
		// Built before the sensor listener, which keeps a reference to it and posts message 888.
		handler = new PlayerHandler();
		//重力感应：横竖屏随手机方向切换
		sm = sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensor = sensor1 = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		listener1 = new OrientationSensorListener2();
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
		
		// Every call below dereferences devInfo, so the activity needs the "devInfo" extra.
		devInfo =(DevInfo)this.getIntent().getSerializableExtra("devInfo");
		
		ons = OnlineService.getInstance();
		// Registered before the queries and the video call so that their replies reach this
		// activity's callbacks.
		ons.setCallBackData(this);
		
		ons.doGetFtpInfo(devInfo.getDevid(), devInfo.getHkid());
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),0);
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),108);
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),200);
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),201);
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),207);
		HK_SDK_Service.getSysDevInfo(ons,devInfo.getDevid(),devInfo.getHkid(),208);
		
		ons.regionVideoDataServer();
		
		DisplayMetrics dm=new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		String strOpt ="手机屏幕分辨率为："+dm.widthPixels + "*" + dm.heightPixels;
		Log.i(Constants.Receive_TAG, strOpt);
		Log.v(tag, strOpt);
		
		surfaceWidth =dm.widthPixels;
		// Integer arithmetic keeps a 1080:750 shape, e.g. a width of 1080 gives 750 and a width of
		// 720 gives 720*750/1080 = 500.
		surfaceHeight = surfaceWidth*750/1080;
		
		// A screen 1920 pixels tall gets 750 whatever its width; a width of 1200 would otherwise
		// give 833.
		if(dm.heightPixels==1920){
			surfaceHeight=750;
		}
		
		mSurfaceView = (MySurfaceView) findViewById(R.id.surfaceView_video);
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		
		titleView.setTitleTextStr(devInfo.getAlias());
		Log.i(Constants.Receive_TAG,"====================="+devInfo.getDevid());
		
		// The reply to query 209 is parsed by dealWithLight, which sets fisheyeDevice, the light
		// state and the PTZ touch handling.
		String  result = ons.getLanSysInfo(209,devInfo.getDevid());
		Log.i(Constants.Receive_TAG,"result209:"+result);
		dealWithLight(result);
		
		type = devInfo.getwType();
		
		if(devInfo!=null){
			 // The preference is stored under the device id plus "HD"; a stored "0" gives is_hd 1,
			 // while any other value or no value gives 0.
			 String isOpenHd = Utils.getValueFromPrefrence(this, devInfo.getDevid()+"HD");
		        int is_hd = 0;
		       
		        if (isOpenHd!=null && "0".equals(isOpenHd)) {
		            is_hd = 1;
		          
		        }

		        Log.i(Constants.Receive_TAG,devInfo.getDevid()+"-----------"+is_hd);
			callID = HK_SDK_Service.callVideo(ons, devInfo,is_hd);
		}
		// Posts message 9 once a second, which refreshes the speed label from countSize.
		new Thread(new byteCountThread()).start();
		Log.i(Constants.Send_TAG, "devInfo ToString: "+devInfo.toString());
		
		 // Portrait defaults, overwritten below when the activity starts in landscape.
		 radioX = surfaceWidth/2;
         radioY = surfaceHeight;
		/**
         * 选择横屏的情况
         */
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	Log.i("Activity_player", "================横屏================");
		/**
		 * 设置操作界面的显示
		 */
		operation_layout.setVisibility(View.GONE);
		player_backbtn.setVisibility(View.VISIBLE);
		player_h_operatbtn.setVisibility(View.VISIBLE);	
		/**
		 * 设置标题隐藏
		 */
		titleView.setViewGone();
		int dw = screenWidth;
		int dh = screenHeight;
		/**
		 * 图片全屏显示
		 */
		//屏蔽状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   //这是是屏幕变全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
		
		 // Keeps the portrait shape scaled up to the short side, e.g. surfaceWidth 1080 and
		 // surfaceHeight 750 give 1080*1080/750 = 1555 by 1080.
		 if (fisheyeDevice) {
         	  lp.width = surfaceWidth * surfaceWidth / surfaceHeight;
               lp.height = surfaceWidth;
         } else {
        	 // Non-fisheye video takes screenHeight as its width and surfaceWidth as its height.
        	 lp.width = dh;//全屏宽度
     		lp.height = surfaceWidth;//全屏高度
         }
		
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSurfaceView.setLayoutParams(lp);
		Log.i("Activity_player", "width:"+lp.width+",height:"+lp.height);
		
		radioX = dh/2;
		radioY = dw;
		Log.i("Activity_player", "radioXY:"+radioX + "---" + radioY);
		
        }else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	Log.i("Activity_player", "================竖屏================");
        	/**
    		 * 设置操作界面的显示
    		 */
    		operation_layout.setVisibility(View.VISIBLE);
    		player_backbtn.setVisibility(View.GONE);
    		player_h_operatbtn.setVisibility(View.GONE);	
    		/**
    		 * 设置标题显示
    		 */
    		 titleView.setViewVisible();
    		//显示状态栏
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    		/**
    		 * 图片全屏显示
    		 */
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
    		lp.width = surfaceWidth;//全屏宽度
    		lp.height = surfaceHeight;//全屏高度
    		
    		mSurfaceView.setLayoutParams(lp);	
    		Log.i("Activity_player", "width:"+surfaceWidth+",height:"+surfaceHeight);
    		
    		 radioX = surfaceWidth/2;
    	     radioY = surfaceHeight;
        }

		// Flings are tested left, right, up and then down, so a diagonal fling past 100 pixels on
		// both axes counts as horizontal. Left sends direction 2, right 1, up 4 and down 3 to
		// ptzThread. The touch listener set in dealWithLight reads this field at touch time, so
		// creating the detector after dealWithLight works.
		ptzLayoutmgdetector = new GestureDetector(this, new SimpleOnGestureListener(){  
			
			   @Override  
	           public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	                                  float velocityY) 
			   		{
	            	        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE  
	                           && Math.abs(velocityX) > FLING_MIN_VELOCITY) 
	            	        	{
	            	        			//左
	            	        			if(!ptzIng)
	            	        			{
	            	        				ptzIng = true;
	            	            			new Thread(new ptzThread(2)).start();
	            	        			}
	            	        	}  
	            	        	else 
	            	        		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE  
	            	           			&& Math.abs(velocityX) > FLING_MIN_VELOCITY) 
            	        	{
		            	        		//右
	            	        			if(!ptzIng)
	            	        			{
	            	        				ptzIng = true;
	            	            			new Thread(new ptzThread(1)).start();
	            	        			}
	           	        	}  
	            	        	else 
	            	        		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE  
	            	        			&& Math.abs(velocityY) > FLING_MIN_VELOCITY) 
	            	        	{
	           	        				//上
	            	        			if(!ptzIng)
	            	        			{
	            	        				ptzIng = true;
	            	            			new Thread(new ptzThread(4)).start();
	            	        			}
	           	        	}  
	            	        	else 
	            	        		if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE  
	            	        			&& Math.abs(velocityY) > FLING_MIN_VELOCITY) 
	           	        	{
	            	        		//下
	            	        		if(!ptzIng)
	            	        		{
	            	        			ptzIng = true;
	            	        			new Thread(new ptzThread(3)).start();
	            	        		}
	           	        	}  
	           return true;  
	           }
			   // Scrolls get the default handling; only flings move the camera.
			   @Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanX, float distanY) {
				return super.onScroll(e1, e2, distanX, distanY);
			}
		 });
	}

	/**
	 * Splits s on ';' and each entry on '='. Only entries with at least three parts count:
	 * "starttime" takes the third part as the light state and "lightLevel" takes the second as the
	 * level. For example, "starttime=a=1;lightLevel=500=x" gives state "1" and level "500", while
	 * a two-part "lightLevel=500" is skipped. Null or empty input leaves both values empty.
	 */
	private void dealWithLight(String s) {
		String lightState = "";
		String lightLevel = "";
		if(s==null || "".equals(s)){
			
		}else{
			String[] function = s.split(";");
			for(String Id:function){
			if(!"".equals(Id)){
				String[] dd = Id.split("=");
				if(dd.length>2){
					String key = dd[0];
					if("starttime".equals(key)){
						lightState = dd[2];
					}else if("lightLevel".equals(key)){
						lightLevel = dd[1];
					}
				}
			}
			}
		}
		
		// Any non-empty starttime marks a fisheye device, which gets the clock watermark and no
		// fling control; other devices get the PTZ touch handler.
		if(!"".equals(lightState)){
			fisheyeDevice = true;
			//显示水印
			time_water.setVisibility(View.VISIBLE);
			new Thread(new updateTimeThread()).start();
		}else{
			ptz_layout.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					ptzLayoutmgdetector.onTouchEvent(arg1); 
					return true;
				} 
		    });
		}
		
		// The seek bar is set up only when both values were found. Its range is 0 to 1000, and a
		// state of "1" also shows the light as on.
		if("".equals(lightState) || "".equals(lightLevel)){
			
		}else{
		lightProgressValue = Integer.valueOf(lightLevel);
		lightprogresss.setMax(1000);
		int lightlev = Integer.valueOf(lightLevel);
		lightprogresss.setProgress(lightlev);
		if("1".equals(lightState)){
			isOpenLight = true;
			player_light_img.setImageResource(R.drawable.player_light_on_select);
			player_light_text.setTextColor(Color.parseColor("#05C9FB"));
			
			player_h_light.setImageResource(R.drawable.player_h_light_on_press);
			
			lightprogresss.setVisibility(View.VISIBLE);
			
			}
		
		// The listener is attached after setProgress, so the initial value sends no commands.
		// Every later change sends one setLightStatus call per unit of difference, code 2 per unit
		// up and code 1 per unit down, whether or not the user moved the bar. For example, 500 to
		// 503 sends three code-2 calls.
		lightprogresss.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			int originalProgress;
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.i("SeekBarLog", "onProgressChanged:"+ progress + ",fromUser:"+fromUser);
				//原来的值跟新的值的差值
				 int ppro = progress - lightProgressValue;
				 if(ppro>0){
					for(int i=0;i<ppro;i++){
						
						HK_SDK_Service.setLightStatus(ons, devInfo, 2);	
					}
				}else if(ppro<0){
					for(int i=0;i<Math.abs(ppro);i++){
						
						HK_SDK_Service.setLightStatus(ons, devInfo, 1);
					}
				} 
				lightProgressValue = progress;
			}
		});
		}
	}
	/**
	 * Country "CN" gets a year-first 24-hour pattern; any other country gets a day-first pattern
	 * with 12-hour "hh" and no AM/PM field. Message 6 formats the current time with it.
	 */
	public void delTimeWater() {

		String language = getResources().getConfiguration().locale
				.getCountry();
		if ("CN".equals(language)) {
			timeWaterSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			timeWaterSdf = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss");
		}
	}
	
	/**
	 * A null RectOfRegion draws the whole frame. RectOfScale stretches it to surfaceWidth ×
	 * surfaceHeight, the portrait size, which the canvas scales to the surface's size.
	 */
	private void initPlayer(int mFrameWidth,int mFrameHeight){
		FrameWidth = mFrameWidth;
		FrameHeight = mFrameHeight;
		Log.i("Activity_player", "FrameWidth:"+FrameWidth+",FrameHeight:"+FrameHeight);
		VideoInited = true;
		// RGB_565 takes 2 bytes per pixel, so copyPixelsFromBuffer needs at least width*height*2
		// bytes, e.g. 614,400 for a 640x480 frame. The size is fixed by the first frame, and later
		// frame sizes are not read again.
		VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight, Bitmap.Config.RGB_565);
		
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Width = dm.widthPixels;
        Height = dm.heightPixels;
        
        RectOfRegion = null;
        RectOfScale = new RectF(0, 0, surfaceWidth, surfaceHeight);
        Log.i("Activity_player", "initPlayer:"+surfaceWidth+","+surfaceHeight);
	}
	
	/**
	 * Results for types 105 and 106 are only logged. Type 107 is the one type with an effect: a
	 * non-empty AttachValueBuf is stored through DataUtil.insertEvent.
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		if(Type == 105)
		{
			if(Result == 2)
			{
				Log.v(tag, "互联网设备连接成功...");
			}
			else if(Result == 3)
			{
				Log.v(tag, "访问密码错误...");
			}
			else if(Result == 4)
			{
				Log.v(tag, "互联网设备连接失败...");
			}
			else if(Result == 6)
			{
				Log.v(tag, "呼叫视频失败...");
			}
		}
		if(Type == 106)
		{
			if(Result == 1)
			{
				Log.v(tag, "互联网设备呼叫成功...");
			}
			else if(Result == 2)
			{
				Log.v(tag, "互联网设备呼叫失败...");
			}
		}
		if(Type==107){
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}
	
	/**
	 * Buf.array() needs an array-backed ByteBuffer. Bytes are counted for every call id before the
	 * callID check, so the speed label includes streams that are not drawn.
	 */
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth,
			int mFrameHeight, int mEncode, int mTime) {
		byte[] videoBuf = Buf.array();
		int byteSize = videoBuf.length;
		countSize.addAndGet(byteSize);
		
		if (callID.equals(CallId)) {
			if(!VideoInited)
			{
				initPlayer(mFrameWidth, mFrameHeight);
			}

			VideoBit.copyPixelsFromBuffer(Buf);
			try {
				// lockCanvas returns null when the surface is not ready; the exception that
				// follows is caught, so that frame is dropped.
				Canvas canvas=mSurfaceHolder.lockCanvas(null);
				canvas.drawColor(Color.BLACK);
				// Drawing below is in portrait surface units, stretched to the surface's current
				// size, which landscape enlarges.
				canvas.scale(canvas.getWidth()/(float)surfaceWidth, canvas.getHeight()/(float)surfaceHeight);
				if(fisheyeDevice){
					canvas.save();
					// Rotates about the portrait surface centre, matching the units set by the
					// scale above.
					canvas.rotate(degressRoat,surfaceWidth/2,surfaceHeight/2);
					
					// Enlarges the picture by 3*scaleRoat on each side; at the default of 30 and a
					// 1080x750 surface this gives (-90,-90) to (1170,840).
					RectOfScale = new RectF(-3*scaleRoat, -3*scaleRoat, surfaceWidth+3*scaleRoat,surfaceHeight + 3*scaleRoat);
					canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
					
					canvas.restore();
					//鱼眼画面外圈遮罩
					if(mBitmap == null){
	                    mBitmap = Bitmap.createBitmap(surfaceWidth, 
	                            surfaceHeight, Bitmap.Config.ARGB_8888);
	                    mCanvas = new Canvas(mBitmap);
	                    mCanvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
	                    mCanvas.drawColor(Color.parseColor("#000000"));
	                    if(mEraser == null){
	                        mEraser = new Paint();
	                        mEraser.setColor(Color.WHITE);
	                        mEraser.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
	                        mEraser.setFlags(Paint.ANTI_ALIAS_FLAG);
	                    }
	                    mCanvas.drawCircle(surfaceWidth/2,surfaceHeight/2, surfaceHeight/2, mEraser);
					}
					canvas.drawBitmap(mBitmap,0,0,null);
				}
				else{
					canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
				}
				
				mSurfaceHolder.unlockCanvasAndPost(canvas);
				
			}catch(Exception ex){

			}
		
			// Runs once, on the first drawn frame. Message 3 hides the spinner, the frame is
			// written as Thumbnail_<devid>.png under the thumbnail path, and a drawable of it is
			// put in Utils.devicePreMap under the device id.
			if(!isShowVideo)
			{
				isShowVideo = true;
				//去掉加载圈
				handler.sendEmptyMessage(3);
				
				//保存第一帧为缩略图
				String Thumbnail_Name = "Thumbnail_" + devInfo.getDevid() + ".png";		
				
				BitmapUtil.saveBitmapToFile(VideoBit, Configure.DEVICE_Thumbnail_PATH + Thumbnail_Name);
				Utils.devicePreMap.put(devInfo.getDevid(), new BitmapDrawable(VideoBit));
			}
			
		}
	}
	@Override
	public void OnCallbackFunForGetItem(byte[] VideoSource,int Length) {
	}
	
	
	/**
	 * The callback has an effect only when Devid is "302", and then only when DevType is
	 * non-empty; that DevType is stored as an event.
	 */
	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType,
			int hkid, int ChannelCount, int State, String AudioType) {
		
		if(Devid.equals("302"))
		{
			if(!"".equals(DevType)){
				DataUtil.insertEvent(this, DevType);
			}
		}
	}
	
	
	
	/**
	 * Reports are acted on only while the last operation was a capture. Result 0 posts success
	 * (1), result -1 posts failure (2), and any other result leaves the progress dialog open. A
	 * record press sets the flag to 2, so reports after it are ignored.
	 */
	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
		Log.i(Constants.Receive_TAG, "OnCallbackFunForRegionMonServer---oprationFlag:"+oprationFlag+",result:"+result);
		if(oprationFlag == 1)
		{
				if(result==0)
				{
					handler.sendEmptyMessage(1);
				}
				else if(result == -1)
				{
					handler.sendEmptyMessage(2);
				}
		}
	}
	
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth,
			int mFrameHeight, int mEncode, int mTime, int mFrameType) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
	}
	/**
	 * Sets the buffer to the size the surface reports, so canvas.getWidth and getHeight in the
	 * draw code follow the laid-out view.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		holder.setFixedSize(width, height); 
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		
	}

	@Override
	public void OnCallbackFunForIPRateData(String Rate) {
		
	}
	
	@Override
	protected void onDestroy() {
		Log.v(tag, "onDestroy");
		// A recording still running is stopped and its file closed, as the record button does.
		if(isRecord){
			isRecord = false;
			ons.stopRecordClose();
			Constants.refreshPhotoFlag = true;
		}
		if (callID != null) {
			HK_SDK_Service.closeVideo(ons, devInfo, callID);
		}
		if(audioCallID!=null){
			HK_SDK_Service.closeAudio(ons, devInfo, audioCallID);
		}
		if(audioSayID!=null){
			HK_SDK_Service.closeAudioSay(ons, devInfo,audioSayID);
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		Log.v(tag, "onPause");
		
		// Leaving the screen always ends this activity and tells the speed and clock threads to stop.
		finish();
		countThreadBreak = true;
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		super.onPause();
	}
	
	/**
	 * Each return to the screen resets the fisheye rotation and margin to 0 and 30.
	 */
	@Override
	protected void onResume() {
		Log.v(tag, "onResume");
		degressRoat = 0; 
		scaleRoat = 30;
		super.onResume();
	}
	
	/**
	 * Android calls this only for changes the activity declares it handles itself; otherwise the
	 * activity is recreated and onCreate lays it out. It repeats the onCreate layout for the new
	 * orientation. For example, on a 1080x1920 phone, landscape gives a 1920x1080 surface, or
	 * 1555x1080 for fisheye, with radioX 960 and radioY 1080.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.i("Activity_player", "横屏");
			/**
			 * 设置操作界面的显示
			 */
			operation_layout.setVisibility(View.GONE);
			player_backbtn.setVisibility(View.VISIBLE);
			player_h_operatbtn.setVisibility(View.VISIBLE);	
			/**
			 * 设置标题隐藏
			 */
			 titleView.setViewGone();
			 int dw = screenWidth;
			int dh = screenHeight;
				/**
				 * 图片全屏显示
				 */
				//屏蔽状态栏
				
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   //这是是屏幕变全屏
	                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
				
				// Same sizing as onCreate: fisheye keeps the portrait shape scaled up, and other
				// video takes screenHeight by surfaceWidth.
				if (fisheyeDevice) {
	           	  lp.width = surfaceWidth * surfaceWidth / surfaceHeight;
	                lp.height = surfaceWidth;
	            } else {
	           	 lp.width = dh;//全屏宽度
	        		lp.height = surfaceWidth;//全屏高度
	            }
				
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				mSurfaceView.setLayoutParams(lp);
				Log.i("Activity_player", "width:"+lp.width+",height:"+lp.height);
				
				radioX = dh/2;
				radioY = dw;
			}else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// Returns the surface to its portrait size, e.g. 1080x750, and shows the portrait
				// bar and title again.
				Log.i("Activity_player", "竖屏");
		        	/**
		    		 * 设置操作界面的显示
		    		 */
		    		operation_layout.setVisibility(View.VISIBLE);
		    		player_backbtn.setVisibility(View.GONE);
		    		player_h_operatbtn.setVisibility(View.GONE);	
		    		/**
		    		 * 设置标题显示
		    		 */
		    		titleView.setViewVisible();
		    		//显示状态栏
		    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    		/**
		    		 * 图片全屏显示
		    		 */
		    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
		    		lp.width = surfaceWidth;//全屏宽度
		    		lp.height = surfaceHeight;//全屏高度
		    		mSurfaceView.setLayoutParams(lp);	
		    		Log.i("Activity_player", "width:"+surfaceWidth+",height:"+surfaceHeight);
		    		 radioX = surfaceWidth/2;
		    	     radioY = surfaceHeight;
		        }
	}
	
	/**
	 * Until the first frame is drawn, any button except back shows a toast and does nothing. The
	 * portrait and landscape buttons for each function change the same flag and update both icon
	 * sets, so either bar shows the current state.
	 */
	@Override
	public void onClick(View arg0) {
	    	if(!isShowVideo){
	    		if(arg0.getId() != R.id.player_backbtn)
	    		{
	    			ToastMessage(R.string.Toast_opration_shouldPlayer);
	    			return;
	    		}
	    	}
	    	switch (arg0.getId()) {
			// The landscape capture button falls through to the portrait one. The dialog stays up
			// until OnCallbackFunForRegionMonServer posts message 1 or 2.
			case R.id.player_h_capture:
				
				
		    case R.id.player_capture:
				mLoginingDlg.showDialog();//弹出对话框
				oprationFlag = 1;

				ons.capture(Configure.LOCAL_DATA_PATH, Utils.getPhotoName());

				Utils.shootSound(this);
				break;
			// Listening and talking exclude each other: starting one first closes the other and
			// resets its icons.
			case R.id.player_listen:
				Log.i(Constants.Send_TAG, "----player_listen---");
				if(!isAudioListener){
					
					if(isAudioSpeaker){
						isAudioSpeaker = false;
						HK_SDK_Service.closeAudioSay(ons, devInfo, audioSayID);
						player_speak_img.setImageResource(R.drawable.player_speak);
						player_speak_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_speak.setImageResource(R.drawable.player_h_speak);
					}
					
					isAudioListener = true;
					AudioManager am2 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioCallID = HK_SDK_Service.audioListen(ons, devInfo,am2);
					Log.i(Constants.Send_TAG, "----player_listen---:"+audioCallID);
					player_listen_img.setImageResource(R.drawable.player_listen_select);
					player_listen_text.setTextColor(Color.parseColor("#05C9FB"));
					
					player_h_listen.setImageResource(R.drawable.player_h_listen_press);
				}else{
					isAudioListener = false;
					HK_SDK_Service.closeAudio(ons, devInfo, audioCallID);
					Log.i(Constants.Send_TAG, "----player_listen---:"+audioCallID);
					player_listen_img.setImageResource(R.drawable.player_listen);
					player_listen_text.setTextColor(Color.parseColor("#000000"));
					
					player_h_listen.setImageResource(R.drawable.player_h_listen);
				}
				break;
			// Same toggle as player_listen, reached from the landscape bar.
			case R.id.player_h_listen:
				if(!isAudioListener){
					
					if(isAudioSpeaker){
						isAudioSpeaker = false;
						HK_SDK_Service.closeAudioSay(ons, devInfo, audioSayID);
						player_speak_img.setImageResource(R.drawable.player_speak);
						player_speak_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_speak.setImageResource(R.drawable.player_h_speak);
					}
					
					isAudioListener = true;
					AudioManager am2 = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					audioCallID = HK_SDK_Service.audioListen(ons, devInfo,am2);
					player_listen_img.setImageResource(R.drawable.player_listen_select);
					player_listen_text.setTextColor(Color.parseColor("#05C9FB"));
					
					player_h_listen.setImageResource(R.drawable.player_h_listen_press);
				}else{
					isAudioListener = false;
					HK_SDK_Service.closeAudio(ons, devInfo, audioCallID);
					player_listen_img.setImageResource(R.drawable.player_listen);
					player_listen_text.setTextColor(Color.parseColor("#000000"));
					
					player_h_listen.setImageResource(R.drawable.player_h_listen);
				}
				break;
			// Starting talk closes listening first, and the id returned by audioSay is kept for
			// closing.
			case R.id.player_speak:
				if(!isAudioSpeaker){
					
					if(isAudioListener){
						isAudioListener = false;
						HK_SDK_Service.closeAudio(ons, devInfo, audioCallID);
						player_listen_img.setImageResource(R.drawable.player_listen);
						player_listen_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_listen.setImageResource(R.drawable.player_h_listen);
					}
					
					isAudioSpeaker = true;
					audioSayID = HK_SDK_Service.audioSay(ons, devInfo);
					player_speak_img.setImageResource(R.drawable.player_speak_select);
					player_speak_text.setTextColor(Color.parseColor("#05C9FB"));
					
					player_h_speak.setImageResource(R.drawable.player_h_speak_press);
				}else{
					isAudioSpeaker = false;
					HK_SDK_Service.closeAudioSay(ons, devInfo,audioSayID);
					player_speak_img.setImageResource(R.drawable.player_speak);
					player_speak_text.setTextColor(Color.parseColor("#000000"));
					
					player_h_speak.setImageResource(R.drawable.player_h_speak);
					
				}
				break;
			// Same toggle as player_speak, reached from the landscape bar.
			case R.id.player_h_speak:
				if(!isAudioSpeaker){
					
					if(isAudioListener){
						isAudioListener = false;
						HK_SDK_Service.closeAudio(ons, devInfo, audioCallID);
						player_listen_img.setImageResource(R.drawable.player_listen);
						player_listen_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_listen.setImageResource(R.drawable.player_h_listen);
					}
					
					isAudioSpeaker = true;
					audioSayID = HK_SDK_Service.audioSay(ons, devInfo);
					player_speak_img.setImageResource(R.drawable.player_speak_select);
					player_speak_text.setTextColor(Color.parseColor("#05C9FB"));
					
					player_h_speak.setImageResource(R.drawable.player_h_speak_press);
				}else{
					isAudioSpeaker = false;
					HK_SDK_Service.closeAudioSay(ons, devInfo,audioSayID);
					player_speak_img.setImageResource(R.drawable.player_speak);
					player_speak_text.setTextColor(Color.parseColor("#000000"));
					
					player_h_speak.setImageResource(R.drawable.player_h_speak);
					
				}
				break;
			// The video type is 1 for MJPEG and 0 otherwise. The audio type is 4 for G711, 3 for
			// G726 or PCM, and -1 for anything else. The file is set up at 15 frames per second
			// before video and audio recording start. Stopping sets Constants.refreshPhotoFlag.
			case R.id.player_record:
				oprationFlag = 2;

				if(!isRecord){
					isRecord = true;
	
					String devFlag = devInfo.getDevFlag();
					String audio = devInfo.getAudio();
			
					int vidioType = -1;
					if("MJPEG".equals(devFlag)){
						vidioType = 1;
					}else if("H264".equals(devFlag) || "MJEPG4".equals(devFlag)){
						vidioType = 0;
					}else{
						vidioType = 0;
					}
					int audioType = -1;
					if("G711".equals(audio)){
						audioType = 4;
					}else if("G726".equals(audio) || "PCM".equals(audio)){
						audioType = 3;
					}
					
					String filename = Utils.getVideoName();
					ons.initAviInfo(vidioType, 15, audioType, Configure.LOCAL_DATA_PATH, filename);
					Log.i(Constants.Send_TAG, "initAviInfo: vidioType:"+vidioType+",audioType:"+audioType+",localPath:"+Configure.LOCAL_DATA_PATH+",Filename:"+filename);
					ons.aviRecordVideo();
					if(isAudioListener)
					{
						ons.aviRecordAudio();
					}
					else
					{
						ons.aviRecordAudio();
					}					
					record_flag_img.setVisibility(View.VISIBLE);
					
					player_record_img.setImageResource(R.drawable.player_record_select);
					player_record_text.setTextColor(Color.parseColor("#05C9FB"));
					
					player_h_record.setImageResource(R.drawable.player_h_record_press);
				}else{
					isRecord = false;
					ons.stopRecordClose();
					record_flag_img.setVisibility(View.GONE);
					
					player_record_img.setImageResource(R.drawable.player_record);
					player_record_text.setTextColor(Color.parseColor("#000000"));
					
					player_h_record.setImageResource(R.drawable.player_h_record);
					Constants.refreshPhotoFlag = true;
				}
				break;
			// Same recording toggle as player_record, reached from the landscape bar.
			case R.id.player_h_record:
				oprationFlag = 2;

				if(!isRecord){
					isRecord = true;
	
					String devFlag = devInfo.getDevFlag();
					String audio = devInfo.getAudio();
					Log.i(Constants.Send_TAG, "initAviInfo: devFlag:"+devFlag+",audio:"+audio);
					int vidioType = -1;
					if("MJPEG".equals(devFlag)){
						vidioType = 1;
					}else if("H264".equals(devFlag) || "MJEPG4".equals(devFlag)){
						vidioType = 0;
					}else{
						vidioType = 0;
					}
					int audioType = -1;
					if("G711".equals(audio)){
						audioType = 4;
					}else if("G726".equals(audio) || "PCM".equals(audio)){
						audioType = 3;
					}
					
					String filename = Utils.getVideoName();
					ons.initAviInfo(vidioType, 15, audioType, Configure.LOCAL_DATA_PATH, filename);
					Log.i(Constants.Send_TAG, "initAviInfo: vidioType:"+vidioType+",audioType:"+audioType+",localPath:"+Configure.LOCAL_DATA_PATH+",Filename:"+filename);
					ons.aviRecordVideo();
					if(isAudioListener)
					{
						ons.aviRecordAudio();
					}
					else
					{
						ons.aviRecordAudio();
					}	
					
					record_flag_img.setVisibility(View.VISIBLE);
					
					player_record_img.setImageResource(R.drawable.player_record_select);
					player_h_record.setImageResource(R.drawable.player_h_record_press);
					player_record_text.setTextColor(Color.parseColor("#05C9FB"));
				}else{
					isRecord = false;
					ons.stopRecordClose();
					record_flag_img.setVisibility(View.GONE);
					
					player_record_img.setImageResource(R.drawable.player_record);
					player_h_record.setImageResource(R.drawable.player_h_record);
					player_record_text.setTextColor(Color.parseColor("#000000"));
					Constants.refreshPhotoFlag = true;
				}
			
				break;
			// Sends the same command on every press and toggles only the local flag and icons. The
			// WAN form is sent by device id when type is 1, the LAN form by hkid otherwise. The
			// brightness bar shows or hides only on fisheye devices.
			case R.id.player_h_light:
				if(type==1){
					if(!isOpenLight){
						isOpenLight = true;
						player_light_img.setImageResource(R.drawable.player_light_on_select);
						player_light_text.setTextColor(Color.parseColor("#05C9FB"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_on_press);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.VISIBLE);
						}
					}else{
						isOpenLight = false;
						player_light_img.setImageResource(R.drawable.player_light_off);
						player_light_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_off);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.GONE);
						}
					}
					ons.setWanPTZ(devInfo.getDevid(), 3, 0);
				}else{
					if(!isOpenLight){
						isOpenLight = true;
						player_light_img.setImageResource(R.drawable.player_light_on_select);
						player_light_text.setTextColor(Color.parseColor("#05C9FB"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_on_press);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.VISIBLE);
						}
					}else{
						isOpenLight = false;
						player_light_img.setImageResource(R.drawable.player_light_off);
						player_light_text.setTextColor(Color.parseColor("#000000"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_off);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.GONE);
						}
					}
					//控制灯光开关
					ons.setLanPTZ(devInfo.getHkid(), 3, 0);
				}
				break;
			case R.id.player_light:
			
				if(type==1){//wan设备
					if(!isOpenLight){
						isOpenLight = true;
						player_light_img.setImageResource(R.drawable.player_light_on_select);
						player_light_text.setTextColor(Color.parseColor("#05C9FB"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_on_press);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.VISIBLE);
						}
					}else{
						isOpenLight = false;
						player_light_img.setImageResource(R.drawable.player_light_off);
						player_light_text.setTextColor(Color.parseColor("#000000"));
						player_h_light.setImageResource(R.drawable.player_h_light_off);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.GONE);
						}
					}
					ons.setWanPTZ(devInfo.getDevid(), 3, 0);
				}else{
					if(!isOpenLight){
						isOpenLight = true;
						player_light_img.setImageResource(R.drawable.player_light_on_select);
						player_light_text.setTextColor(Color.parseColor("#05C9FB"));
						
						player_h_light.setImageResource(R.drawable.player_h_light_on_press);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.VISIBLE);
						}
					}else{
						isOpenLight = false;
						player_light_img.setImageResource(R.drawable.player_light_off);
						player_light_text.setTextColor(Color.parseColor("#000000"));
						player_h_light.setImageResource(R.drawable.player_h_light_off);
						if(fisheyeDevice){
							lightprogresss.setVisibility(View.GONE);
						}
						
					}
					//控制灯光开关
					ons.setLanPTZ(devInfo.getHkid(), 3, 0);
				}
				break;
			// Both buttons send setVideoReversal on every press and toggle the flip icons; the
			// flip text colour is left as it is.
			case R.id.player_h_flip:
			case R.id.player_flip:
				HK_SDK_Service.setVideoReversal(ons,devInfo);
				if(!isFlip){
					isFlip = true;
					player_flip_img.setImageResource(R.drawable.player_flip_select);
					player_h_flip.setImageResource(R.drawable.player_h_flip_press);
				}else{
					isFlip = false;
					player_flip_img.setImageResource(R.drawable.player_flip);
					 player_h_flip.setImageResource(R.drawable.player_h_flip);
				}
				break;
			// Ends the activity with a slide animation, which also runs onPause and onDestroy
			// cleanup.
			case R.id.player_backbtn:
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
	    	}
	}
	/**
	 * Runs on the looper of the thread that created it, the main thread, so every view change
	 * posted from a worker thread happens there.
	 */
	class PlayerHandler extends Handler {
		public PlayerHandler() {
		}

		public PlayerHandler(Looper L) {
			super(L);
		}

		/**
		 * Message codes are: 1 and 2 for capture success and failure, 3 to hide the spinner, 4 and
		 * 5 for record toasts, 6 for the clock, 7 and 8 to show and hide PTZ arrows, 9 for speed,
		 * and 888 for orientation.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			
			Log.v(tag,"handler..."+what);
			
			switch (what) {
				case 1:
					//去掉加载圈
					mLoginingDlg.closeDialog();
					ToastMessage(R.string.Toast_capture_succ);
					Constants.refreshPhotoFlag = true;
					break;
				case 2:
					//去掉加载圈
					mLoginingDlg.closeDialog();
					ToastMessage(R.string.Toast_capture_fail);
					break;
				case 3:
					loading_pb.setVisibility(View.GONE); 
					break;
				case 4:
					ToastMessage(R.string.Toast_open_record_succ);
					ons.aviRecordVideo();
					if(isAudioListener){
						ons.aviRecordAudio();
					}
					record_flag_img.setVisibility(View.VISIBLE);
					break;
				case 5:
					ToastMessage(R.string.Toast_open_record_fail);
					break;
					
				case 6:
					String str = timeWaterSdf.format(new Date());
					time_water.setText(str);
					break;
					
				// arg1 picks the arrow to show. ptzThread sends it reversed, so a rightward fling
				// (direction 1) arrives as 2 and shows ptz_left.
				case 7:
					int orotation = msg.arg1;
					if(orotation==1){
						//向右
						ptz_right.setVisibility(View.VISIBLE);
					}else if(orotation==2){
						//向左
						ptz_left.setVisibility(View.VISIBLE);
					}else if(orotation==3){
						//向下
						ptz_down.setVisibility(View.VISIBLE);
					}else if(orotation==4){
						//向上
						ptz_up.setVisibility(View.VISIBLE);
					}
					break;
				case 8:
					 ptz_up.setVisibility(View.GONE);
		    	     ptz_down.setVisibility(View.GONE);
		    	     ptz_left.setVisibility(View.GONE);
		    	     ptz_right.setVisibility(View.GONE);
					break;
				case 9:
					// countSize holds the bytes of every buffer received since the last tick,
					// including buffers for other call ids. It is read and reset in one step, as
					// the SDK thread adds to it, divided by 1024 into kilobytes and shown with two
					// decimals. Example: 2,097,152 bytes shows as "2048.00".
					float size = countSize.getAndSet(0)/1024f;
					String ss = df.format(size);
					wanSpeed.setText(ss+"KB/S");
					break;
			// From 225 to 315 degrees the activity turns landscape; above 315, or between 0 and
			// 45, it turns portrait. Both flags are set to the requested state so
			// OrientationSensorListener goes quiet until the band changes. Values from 45 to 225,
			// the exact boundaries and -1 request nothing.
			case 888:
				int orientation = msg.arg1;
				if(orientation>45&&orientation<135){
					
				}else if(orientation>135&&orientation<225){
					
				}else if(orientation>225&&orientation<315){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					sensor_flag = false;
					stretch_flag = false;
				}else if(orientation>315&&orientation<360||orientation>0&&orientation<45){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					sensor_flag = true;
					stretch_flag = true;
				}
				break;
			}
		}
	}

	/**
	 * Converts accelerometer readings into a 0 to 359 degree orientation and posts it as message
	 * 888, but only while the last seen band differs from the last requested one.
	 */
	class OrientationSensorListener implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;
		private Handler rotateHandler;

		public OrientationSensorListener(
				Handler handler) {
			rotateHandler = handler;
		}


		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		/**
		 * Upright portrait reads about (0,9.8,0), so X is 0 and Y is -9.8; atan2(9.8,0) gives 90
		 * degrees and the orientation 0. Turned to (9.8,0,0), the angle is 180, giving -90 and
		 * then 270, which is landscape. When the phone lies flat, Z squared exceeds four times X
		 * squared plus Y squared, and -1 is sent.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			if(sensor_flag == stretch_flag)
			{
				return;
			}
			float X = -event.values[_DATA_X];
			float Y = -event.values[_DATA_Y];
			float Z = -event.values[_DATA_Z];
			int orientation = ORIENTATION_UNKNOWN;
			float magnitude = X * X + Y * Y;
			if(4*magnitude >= Z*Z) {
				float OneEightyOverPi = 180.0f / (float) Math.PI;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while(orientation >= 360) {
					orientation -= 360;
				}
				while(orientation < 0) {
					orientation += 360;
				}
			}

			if (rotateHandler != null) {
				rotateHandler
						.obtainMessage(888,orientation,0).sendToTarget();
            }
            
		}
	}
	
	/**
	 * Runs on every sensor event with the same angle maths and records the band in sensor_flag:
	 * false for 225 to 315, true above 315 or between 0 and 45.
	 */
	class OrientationSensorListener2 implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float X = -event.values[_DATA_X];
			float Y = -event.values[_DATA_Y];
			float Z = -event.values[_DATA_Z];
			int orientation = ORIENTATION_UNKNOWN;
			float magnitude = X * X + Y * Y;
			if(4*magnitude >= Z*Z) {
				float OneEightyOverPi = 180.0f / (float) Math.PI;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while(orientation >= 360) {
					orientation -= 360;
				}
				while(orientation < 0) {
					orientation += 360;
				}
			}
			
			if(orientation>225&&orientation<315){
				sensor_flag = false;
			}else if(orientation>315&&orientation<360||orientation>0&&orientation<45){
				sensor_flag = true;
			}
			
			// When the seen band matches the requested one, listener is registered again on the
			// same sensor.
			if(stretch_flag==sensor_flag)
			{
				sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
			}
            
		}
	}
	

	
	
	/**
	 * Sends message 9 after each one-second sleep and checks countThreadBreak only afterwards, so
	 * one more update follows onPause.
	 */
	class byteCountThread extends Thread {
	
		@Override
		public void run() {

			while(true){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(9);
				if(countThreadBreak){
					break;
				}
			}
		
		}
	}
	
	
	/**
	 * Moves the camera in one direction for about a second on its own thread, then stops.
	 * Directions are 1 right, 2 left, 3 down and 4 up, as the fling handler sends them.
	 */
	class ptzThread extends Thread {
		int direct;
		public ptzThread(int derect) {
			direct = derect;
		}
	
		@Override
		public void run() {
			
			Log.i("Activity_player", "===============1：左;2：右;3：上;4:下;0：停=================："+direct);
			Message msg = new Message();
			// Swaps each direction with its opposite for the arrow code, 1 and 2 with each other
			// and 3 and 4 with each other; e.g. a left fling (2) shows ptz_right.
			int imgHan = 0;
			if(direct == 1){
				imgHan = 2;
			}else if(direct ==2 ){
				imgHan = 1;
			}else if(direct == 3){
				imgHan = 4;
			}else if(direct == 4){
				imgHan = 3;
			}
			msg.what = 7;
			msg.arg1 = imgHan;
			handler.sendMessage(msg);
				// Each move lasts about one second. Then 0 is sent to stop, the flag is cleared,
				// and message 8 hides the arrows. setLightStatus sends any PTZ command, by hkid on
				// the LAN or by device id on the WAN, as the video call was made.
				HK_SDK_Service.setLightStatus(ons, devInfo, direct);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				}
				HK_SDK_Service.setLightStatus(ons, devInfo, 0);  //停止
				ptzIng = false;
				
				handler.sendEmptyMessage(8);
			
		}
	}

	/**
	 * Started only for fisheye devices, by dealWithLight; each message 6 writes the current time
	 * into the watermark.
	 */
	class updateTimeThread extends Thread {
		 
		@Override
		public void run() {
			// Posts message 6 once a second until onPause sets countThreadBreak.
			while(!countThreadBreak){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(6); 
			}
		}
	}
	
	
}
