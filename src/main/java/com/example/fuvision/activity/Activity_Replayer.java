/*
 * Plays back a recorded file from a device's SD card on a SurfaceView. onCreate reads the
 * "devInfo" and "filename" extras and registers this activity as the OnlineService callback. It
 * then asks HK_SDK_Service.callSDData for the stream and keeps the call id so onDestroy can close
 * it. Decoded frames arrive in OnCallbackFunForDataServer. The first frame hides the progress bar
 * through PlayerHandler message 3 and sizes the bitmap in initPlayer; every frame is then copied
 * into that bitmap and drawn stretched over the surface. Type 107 data callbacks and LAN callbacks
 * for "302" are stored as events through DataUtil.insertEvent.
 */
package com.example.fuvision.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

public class Activity_Replayer  extends BaseActivity implements SurfaceHolder.Callback, IVideoDataCallBack{

	private TitleBarView titleView;//标题栏
	private PlayerHandler handler;//处理器
	private DevInfo devInfo;
    private int type;
	private OnlineService ons;
	private ProgressBar loading_pb;
	/**
	 * Set by the first decoded frame, so initPlayer builds the bitmap and rectangles once, from
	 * that frame's size.
	 */
	private boolean VideoInited = false;
			private Bitmap VideoBit;

			/**
			 * Left null so drawBitmap uses the whole bitmap as its source.
			 */
			private Rect RectOfRegion;
			/**
			 * Destination rectangle covering the surface; the frame is scaled to fill it whatever
			 * its aspect ratio.
			 */
			private RectF RectOfScale;
			private LoadingDialog mLoginingDlg;
	private int surfaceWidth,surfaceHeight;
		private SurfaceView mSurfaceView;
		private SurfaceHolder mSurfaceHolder;
		private int Width,Height;
		private  String callID;
		private String tag="Activity_Replayer";
		private int oprationFlag=0;
		/**
		 * Makes sure message 3 is posted only for the first decoded frame.
		 */
		private boolean isShowVideo = false;
		private String audioCallID;
		private String audioSayID;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			Log.v(tag,"onCreate");
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);   
			setContentView(R.layout.activity_replayer_layout);	
			devInfo = (DevInfo) this.getIntent().getSerializableExtra("devInfo");
			String fileName = this.getIntent().getStringExtra("filename");
			initTitleBar();
			initView();
			handler = new PlayerHandler();
			ons = OnlineService.getInstance();
			ons.setCallBackData(this);
			
			ons.regionSdDataServer();
			mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView_video);
			mSurfaceHolder = mSurfaceView.getHolder();
			mSurfaceHolder.addCallback(this);
			type = devInfo.getwType();
			if( devInfo != null){
				Log.v(tag,"Callvideo:"+devInfo.toString()+"****"+fileName);
				// callID stays null when the call is not placed, and onDestroy then skips
				// closeVideo.
				callID = HK_SDK_Service.callSDData(ons, devInfo, fileName);
			} 
		}
		
	private void initTitleBar(){
		titleView = (TitleBarView)findViewById(R.id.player_title_bar);
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeft(R.string.back);
		titleView.setTitleTextStr(devInfo.getAlias());
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	
	}
	private void initView(){
		mLoginingDlg = new LoadingDialog(this,R.layout.dialog_loading);
	
		loading_pb = (ProgressBar) findViewById(R.id.loading_pb);
	}
	
	/**
	 * Built with the no-argument constructor in onCreate, so it is bound to the main looper and
	 * its handleMessage may touch views.
	 */
	class PlayerHandler extends Handler{
		public PlayerHandler(){
			super();
		}
		public PlayerHandler(Looper L){
			super(L);
		}
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			int what = msg.what;
			Log.v(tag,"handler..."+what);
			switch(what){
	
			
			// Posted once by OnCallbackFunForDataServer when the first frame arrives; hides the
			// spinner so the video shows.
			case 3:
				loading_pb.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
		}
	}	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 // Fixes the surface buffer to the size the surface reports, so drawing uses the view's
		 // own pixels.
		 holder.setFixedSize(width,height);
		
	}
				/**
				 * Sized from the first frame. RectOfScale takes the surface's current size, so a
				 * 640x480 frame on a 1080x1920 surface is stretched to 1080x1920.
				 */
				private void initPlayer(int mFrameWidth,int mFrameHeight)
				{			
					VideoInited = true;
					// RGB_565 uses 2 bytes per pixel, so each incoming buffer must hold at least
					// width*height*2 bytes, for example 614400 for 640x480, or
					// copyPixelsFromBuffer throws.
					VideoBit = Bitmap.createBitmap(mFrameWidth, mFrameHeight,Bitmap.Config.RGB_565);	
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					Width = dm.widthPixels;
					Height = dm.heightPixels;							
						//Width和Height为显示区域
						double Y = Double.valueOf(Height)/Double.valueOf(mFrameHeight);
						int myWidth = (int)(mFrameWidth*Y);//等比例宽度
											
						int Xoff = (Width-myWidth)/2;
						RectOfRegion = null;
						RectOfScale = new RectF(0, 0, mSurfaceView.getWidth(),mSurfaceView.getHeight());
						surfaceWidth = mSurfaceView.getWidth();
						surfaceHeight = mSurfaceView.getHeight();
				}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		}
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
// Connection results of type 105 and call results of type 106 are only logged.
if (Type==105)
{
	if (Result ==2)
	{
		Log.v(tag,"互联网设备连接成功...");	
	}
	else if (Result == 3)
	{
		Log.v(tag,"访问密码错误...");	
	}
	else if (Result == 4)
	{
		Log.v(tag,"互联网设备连接失败...");	
	}
	else if (Result == 6)
	{
		Log.v(tag,"呼叫视频失败...");	
	}
	
}
if (Type==106)
{
	if (Result ==1)
	{
		Log.v(tag,"互联网设备呼叫成功...");	
	}
	else if (Result == 2)
	{
		Log.v(tag,"互联网设备呼叫失败...");	
	}
}
		// Type 107 carries event text; an empty payload is not stored.
		if( Type == 107){
			if(!"".equals(AttachValueBuf)){
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
	}
	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {	
			Log.v(tag,"已解码...:"+CallId+",mFrameWidth:"+mFrameWidth+",mFrameHeight:"+mFrameHeight+","+mEncode+","+mTime);	
		
			if(!isShowVideo){
				isShowVideo = true;
				handler.sendEmptyMessage(3);
			}
						// Runs before the copy because VideoBit exists only after initPlayer.
						if (VideoInited == false)
						{
							initPlayer(mFrameWidth,mFrameHeight);
						}
					VideoBit.copyPixelsFromBuffer(Buf);
						try
						{
							// lockCanvas returns null while the surface is not ready; the
							// resulting exception is caught, so that frame is dropped and the next
							// one tries again.
							Canvas canvas = mSurfaceHolder.lockCanvas(null);		
							 // Clears the previous frame before the new bitmap is drawn.
							 canvas.drawColor(Color.BLACK);
							 canvas.drawBitmap(VideoBit, RectOfRegion, RectOfScale, null);
							 mSurfaceHolder.unlockCanvasAndPost(canvas);
						}catch(Exception ex){}
						
						if (mEncode ==-110)
						{
							Log.v("AAAAAAAAAAAAAA","已解码...:"+CallId+",mFrameWidth:"+mFrameWidth+",mFrameHeight:"+mFrameHeight+","+mEncode+","+mTime);							
						}
	}
	@Override
	public void OnCallbackFunForGetItem(byte[] data, int size) {
	}
	@Override
	public void OnCallbackFunForIPRateData(String ipRate) {
	}
	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid,
			int ChannelCount, int State, String AudioType) {
		// LAN callbacks for id "302" carry event text in DevType, which is stored when not empty.
		if(Devid.equals("302")){
			
			if(!"".equals(DevType)){
				DataUtil.insertEvent(this, DevType);
			}
		}
	}
	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
	}
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf,
			int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream) {
			Log.v(tag,"未解码...:"+CallId+",mFrameWidth:"+mFrameWidth+",mFrameHeight:"+mFrameHeight+","+mEncode+","+mTime);	
		}
		
		@Override
		protected void onDestroy()
		{
			Log.v(tag,"onDestroy");
			// Closes the playback call only if one was placed in onCreate.
			if(callID!=null)
				HK_SDK_Service.closeVideo(ons, devInfo, callID);
			super.onDestroy();
		}
		
		
		
	@Override
	protected void onPause() {
		Log.v(tag,"onPause");
	    // Finishing on pause ends playback whenever the screen leaves the foreground; onDestroy
	    // then closes the stream.
	    finish();
		super.onPause();
	}
	@Override
	protected void onResume() {
		Log.v(tag,"onResume");
		super.onResume();

	}
	
}
