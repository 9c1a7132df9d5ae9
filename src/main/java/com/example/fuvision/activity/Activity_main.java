/*
 * Hosts the four bottom tabs and keeps the camera list that the device tab shows. Devices come
 * from three sources: rows saved in the local database for the stored username, the internet (WAN)
 * list and state callbacks from OnlineService, and LAN discovery callbacks. All of them are merged
 * into deviceInfoMap, keyed by devid. SDK callbacks are moved onto the main looper through handler
 * posts or MainActivityHandler messages. updateDevList then refills deviceDataList, the same list
 * object FragmentDevice holds, and rewrites the database rows; child screens reply through
 * mainHandler message codes and onActivityResult.
 */
package com.example.fuvision.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.fragment.FragmentAlbum;
import com.example.fuvision.fragment.FragmentDevice;
import com.example.fuvision.fragment.FragmentEvent;
import com.example.fuvision.fragment.FragmentMore;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.util.HttpUtils;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.LoadingDialog;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 主窗口界面
 * 
 */
public class Activity_main extends FragmentActivity implements View.OnClickListener,
		IVideoDataCallBack {

	public String TAG = "MainActivity";

	/**
	 * True only during the 2000 ms after a first back press; a second press inside that window
	 * ends the process.
	 */
	private boolean isExit = false;
	FragmentManager fManager;

	/**
	 * 1 to 4, matching the tab passed to selectContentFragment.
	 */
	private int currFragmentIndex;

	private FragmentDevice fg1;
	private FragmentAlbum fg2;
	private FragmentEvent fg3;
	private FragmentMore fg4;

	private RelativeLayout menu_device_layout;
	private RelativeLayout menu_album_layout;
	private RelativeLayout menu_event_layout;
	private RelativeLayout menu_more_layout;

	private ImageView menu_device_image;
	private ImageView menu_album_image;
	private ImageView menu_event_image;
	private ImageView menu_more_image;

	private Handler handler;
	private MainActivityHandler mainHandler;
	private LoadingDialog mLodingDlg;
	private OnlineService ons;
	/**
	 * Static, so it is shared by every instance of this activity for the life of the process.
	 */
	public static HashMap<String, Integer> distinctDevice = new HashMap<String, Integer>();

	/**
	 * Decoded WAN list items, appended one per OnCallbackFunForGetItem call. Only message 2 clears
	 * it, so an earlier fetch's items stay in it and are parsed again with the next one; equal
	 * devids overwrite the same map key.
	 */
	private ArrayList<String> CacheCallbackFunForGetItem = new ArrayList<String>();
	/**
	 * Ordered view built from deviceInfoMap by updateDevList. FragmentDevice keeps this exact
	 * object, so after fg1 exists it is only cleared and refilled, never reassigned.
	 */
	private ArrayList<DevInfo> deviceDataList = new ArrayList<DevInfo>();
	/**
	 * Master table of known devices by devid. wType 1 marks a WAN-only entry and wType 2 a LAN
	 * entry; a wType 2 entry with WanInLan 1 is on both.
	 */
	private HashMap<String, DevInfo> deviceInfoMap = new HashMap<String, DevInfo>();
	
	// 当前用户录入的设备ID
	public ArrayList<String> userDeviceIds = new ArrayList<String>();
	/**
	 * A non-empty value means the WAN login has been done; it is filled from the intent extra or
	 * set by message 1.
	 */
	public static String isLogin = "";
	/**
	 * Request code for the child screen whose results carry RESULT_CODE (new device) or
	 * RESULT_CODE2 (renamed device).
	 */
	public static int REQUEST_CODE = 11;
	public static int RESULT_CODE = 104395811;
	public static int RESULT_CODE2 = 104395812;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_layout);
		fManager = getSupportFragmentManager();
		this.handler = new Handler();
		this.mainHandler = new MainActivityHandler();
		// Registers this activity as the receiver of OnlineService callbacks, which the rest of
		// the class depends on.
		this.ons = OnlineService.getInstance();
		this.ons.setCallBackData(this);
		initViews();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		String strOpt = "手机屏幕分辨率为：" + dm.widthPixels + "*" + dm.heightPixels;
		Log.i(Constants.Receive_TAG, strOpt);
		// 启动时选中设备页
		selectContentFragment(1);

		//获取本地是否已登录
		isLogin = (String) getIntent().getSerializableExtra("isLogin");
		
		if(isLogin != null && !"".equals(isLogin)){
			Log.d(TAG, "已登录，获取互联网设备列表");
			// Already logged in: fetch the WAN list at once. Otherwise login runs first, and its
			// success chain is Type 0 → doRegWanService → OnCallbackFunForRegionMonServer(1) →
			// message 1, which fetches the list.
			ons.getWanListItemEX();
		}else{
			String username = Utils.getValueFromPrefrence(this, "username");
			String userpwd = Utils.getValueFromPrefrence(this, "userpwd");
			Log.d(TAG, "未登录，去登录，username:" + username);
			HK_SDK_Service.login(ons, username, userpwd);
		}
		
		//init局域网服务
		if(!Constants.isInitLan){
			ons.initLan();
			Constants.isInitLan = true;
		}
		
		Log.d(TAG, "刷新局域网列表");
		ons.refreshLan();
		// The version check does network I/O, so it runs on its own thread and reports back only
		// through message 10.
		new checkVersionThead().start();
	}

	@Override
	protected void onResume() {
		// Re-registers this activity as the callback receiver each time it returns to the
		// foreground.
		ons.setCallBackData(this);
		super.onResume();
		// The flag is consumed here, so the album refreshes once per raised flag, and only when
		// the album tab has been built.
		if (Constants.refreshPhotoFlag) {
			if (fg2 != null) {
				fg2.refreshList();
			}
			Constants.refreshPhotoFlag = false;
		}

		/**
		 * 查看当前是否连接设备的Wifi环境中，如果是，则设置为互联网设备为离线状态
		 */
		WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		DhcpInfo di = wm.getDhcpInfo();
		long getewayIpL = di.gateway;
		// DhcpInfo.gateway is an int in network byte order, widened to long here. long2ip reads it
		// lowest byte first.
		String getwayIpS = long2ip(getewayIpL);
		Log.d(TAG, "网关地址：" + getwayIpS);
		// On a gateway with this prefix, every listed device except the one whose devid equals the
		// current SSID gets status "2". Anything other than "1" sorts as offline, so only that one
		// device stays online.
		if (getwayIpS.startsWith("192.168.100")) {
			// 修改互联网设备状态
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifiMgr.getConnectionInfo();
			String wifiId = null;
			if (winfo != null) {
				wifiId = winfo.getSSID();
			}
			if (wifiId != null) {
				// 返回的SSID带有双引号
				wifiId = wifiId.substring(1, wifiId.length() - 1);
			}
			// These entries are the same objects held in deviceInfoMap, so the status change also
			// lands in the map. The list order is left as it is until the next updateDevList.
			for (DevInfo info : deviceDataList) {
				if (!info.getDevid().equals(wifiId)) {
					info.setStatus("2");
				}
			}
			if (fg1 != null) {
				fg1.deviceDataNotify();
			}
		}
		
		
		if (fg1 != null) {
			fg1.deviceDataNotify();
		}
	}

	String long2ip(long ip) {
		StringBuffer sb = new StringBuffer();
		sb.append(String.valueOf((int) (ip & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 8) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 16) & 0xff)));
		sb.append('.');
		sb.append(String.valueOf((int) ((ip >> 24) & 0xff)));
		return sb.toString();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other request codes are ignored. Both handled results carry data, which is
		// read without a null check.
		if (requestCode == REQUEST_CODE) {
			if (resultCode == RESULT_CODE) {
				// 添加设备页面返回值：
				DevInfo info = (DevInfo) data
						.getSerializableExtra("returnNewDevice");
				String resultItemStr = info.getDevid();
				// Lookup by devid decides whether the new device merges into a LAN entry or is
				// added alone.
				DevInfo existInfo = deviceInfoMap.get(resultItemStr);
				// A device already found on the LAN becomes a dual entry, with the LAN entry's hkid
				// and state, and is shown at once. Otherwise the entry is only stored here and its
				// state is requested from the server.
				if (existInfo != null && existInfo.getwType() == 2) {
					info.setwType(2);
					info.setHkid(existInfo.getHkid());
					info.setStatus(existInfo.getStatus());
					info.setWanInLan(1);
					deviceInfoMap.put(resultItemStr, info);
					updateDevList();
				} else {
					deviceInfoMap.put(resultItemStr, info);
					ons.getState(info.getDevid());
				}
			} else if (resultCode == RESULT_CODE2) {
				// 更新设备别名
				String deviceid = data.getStringExtra("mDeviceId");
				String newName = data.getStringExtra("newAlias");
				DevInfo existInfo = deviceInfoMap.get(deviceid);
				if(existInfo != null){
					existInfo.setAlias(newName);
				}
				updateDevList();
			}
		}
	}

	/**
	 * 初始化组件
	 */
	public void initViews() {
		// Built once here and reused by messages 2 and 4 to show and close the refresh spinner.
		this.mLodingDlg = new LoadingDialog(Activity_main.this,
				R.layout.dialog_loading);
		menu_device_layout = (RelativeLayout) findViewById(R.id.menu_device_layout);
		menu_album_layout = (RelativeLayout) findViewById(R.id.menu_album_layout);
		menu_event_layout = (RelativeLayout) findViewById(R.id.menu_event_layout);
		menu_more_layout = (RelativeLayout) findViewById(R.id.menu_more_layout);

		menu_device_image = (ImageView) findViewById(R.id.menu_device_image);
		menu_album_image = (ImageView) findViewById(R.id.menu_album_image);
		menu_event_image = (ImageView) findViewById(R.id.menu_event_image);
		menu_more_image = (ImageView) findViewById(R.id.menu_more_image);

		menu_device_layout.setOnClickListener(this);
		menu_album_layout.setOnClickListener(this);
		menu_event_layout.setOnClickListener(this);
		menu_more_layout.setOnClickListener(this);
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_device_layout:
			selectContentFragment(1);
			break;
		case R.id.menu_album_layout:
			selectContentFragment(2);
			break;
		case R.id.menu_event_layout:
			selectContentFragment(3);
			break;
		case R.id.menu_more_layout:
			selectContentFragment(4);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and never reaches the default finish; every other key goes to the
		// framework.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Replaces deviceDataList with the rows saved for the stored username and indexes them by
	 * devid. It is called only while fg1 is null, so the fragment receives this new list object.
	 */
	public void getDeviceListFormDB() {
		// 从数据库读取设备列表
		String username = Utils.getValueFromPrefrence(this, "username");
		TableDeviceInfoUtil deviceDBUtil = new TableDeviceInfoUtil(this);
		deviceDataList = deviceDBUtil.query(username);
		for (DevInfo info : deviceDataList) {
			deviceInfoMap.put(info.getDevid(), info);
		}
	}

	/**
	 * Resets all tab icons and hides every built fragment, then shows or adds the chosen one
	 * within one transaction. The new selection is only applied on commit.
	 */
	public void selectContentFragment(int index) {
		currFragmentIndex = index;
		FragmentTransaction transaction = fManager.beginTransaction();
		clearChioce();
		hideFragments(transaction);
		switch (index) {
		case 1:
			menu_device_image
					.setImageResource(R.drawable.tabbar_camera_selected);
			if (fg1 == null) {
				// The database list must be loaded before the fragment is constructed, because
				// FragmentDevice is given the list reference.
				getDeviceListFormDB();
				fg1 = new FragmentDevice(mainHandler, deviceDataList);
				transaction.add(R.id.content, fg1);
			} else {
				transaction.show(fg1);
			}
			break;
		case 2:
			menu_album_image.setImageResource(R.drawable.tabbar_file_selected);
			if (fg2 == null) {
				fg2 = new FragmentAlbum();
				transaction.add(R.id.content, fg2);
			} else {
				transaction.show(fg2);
			}
			break;
		case 3:
			menu_event_image
					.setImageResource(R.drawable.tabbar_event_selected);
			// Unlike the other tabs, the event tab builds and adds a new fragment on each
			// selection. Earlier instances are only hidden by hideFragments.
			fg3 = new FragmentEvent();
			// Static flag cleared so each new event fragment starts outside its selection mode.
			FragmentEvent.isShowSelect = false;
			transaction.add(R.id.content, fg3);
			break;
		case 4:
			menu_more_image.setImageResource(R.drawable.tabbar_more_selected);
			if (fg4 == null) {
				fg4 = new FragmentMore();
				transaction.add(R.id.content, fg4);
			} else {
				transaction.show(fg4);
			}
			break;
		}
		transaction.commit();
	}

	public void clearChioce() {
		menu_device_image.setImageResource(R.drawable.tabbar_camera);
		menu_album_image.setImageResource(R.drawable.tabbar_file);
		menu_event_image.setImageResource(R.drawable.tabbar_event);
		menu_more_image.setImageResource(R.drawable.tabbar_more);
	}

	/**
	 * Null checks let this run before any tab has been built.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fg1 != null) {
			transaction.hide(fg1);
		}
		if (fg2 != null) {
			transaction.hide(fg2);
		}
		if (fg3 != null) {
			transaction.hide(fg3);
		}
		if (fg4 != null) {
			transaction.hide(fg4);
		}
	}

	/** 退出时的时间 */
	private long exitTime = 0;

	/**
	 * 双击返回退出
	 */
	private void exitBy2Click() {
		Log.d(TAG, "exitBy2Click：" + isExit);
		if (!isExit) {
			isExit = true;
			Toast.makeText(
					Activity_main.this,
					Activity_main.this.getResources().getString(
							R.string.double_click_to_out), Toast.LENGTH_SHORT)
					.show();
			// The timer thread only clears isExit after 2000 ms and then cancels itself. It
			// touches no views, so it needs no handler.
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					tExit.cancel();
				}
			}, 2000);
		} else {
			// Second back press within the window: the process ends outright, without the usual
			// activity finish.
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * 事件解析回调函数 (访问服务器)
	 */
	@Override
	public void OnCallbackFunForComData(int Type, int Result,
			int AttachValueBufSize, String AttachValueBuf) {
		// Type 0 is the login result. A failed login sends message 5, which offers to drop the
		// saved account.
		if (Type == 0) {
			if (Result == 0) {
				Log.d(TAG, "登录成功......");
				// 登录成功像服务器注册设备状态数据回调--系统信息服务
				ons.doRegWanService();
			} else {
				Log.d(TAG, "登录失败......");
				mainHandler.sendEmptyMessage(5);
			}
		} else if (Type == 119) {
			// Per-device state text is parsed on the main looper by updateWanListStatus.
			handler.post(new updateWanListStatus(AttachValueBuf));
		} else if (Type == 107) {
			// 更新报警列表、事件列表
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		} else if (Type == 101) {
			Log.v(TAG, "Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize
					+ ",AttachValueBuf:" + AttachValueBuf);
			Bundle bdl = new Bundle();
			bdl.putString("devId", AttachValueBuf);
			bdl.putString("type", "1");
			Message msg = new Message();
			msg.what = 12;
			msg.setData(bdl);
			mainHandler.sendMessage(msg);
		} else if (Type == 102) {
			Log.v(TAG, "Type:" + Type + ",Result:" + Result
					+ ",AttachValueBufSize:" + AttachValueBufSize
					+ ",AttachValueBuf:" + AttachValueBuf);
			Bundle bdl = new Bundle();
			bdl.putString("devId", AttachValueBuf);
			bdl.putString("type", "2");
			Message msg = new Message();
			msg.what = 12;
			msg.setData(bdl);
			mainHandler.sendMessage(msg);
		}
	}

	/**
	 * 视频数据包回调函数
	 */
	@Override
	public void OnCallbackFunForDataServer(String DevFlag,
			ByteBuffer pDataBuf, int BufSize, int iSequence, int iType, int iHandleIndex) {

	}

	/**
	 * 获取互联网设备列表后的回调
	 */
	@Override
	public void OnCallbackFunForGetItem(byte[] tmpBuf, int flag) {
		// Null buffers are dropped. Each item is decoded as GB18030 text, and a flag of 0 marks
		// the last item of a batch, which then parses the whole cache on the main looper.
		if (tmpBuf != null) {
			try {
				CacheCallbackFunForGetItem.add(new String(tmpBuf, "GB18030"));
				if (flag == 0) {
					// The cache list itself is passed, not a copy, so items added before the
					// posted task runs are parsed too.
					handler.post(new updateWanListView(CacheCallbackFunForGetItem));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void OnCallbackFunForLanDate(String devid, String videoType, int hkid, int channal,
			int status, String audioType) {
		// 局域网回调
		if (devid.equals("302")) {
			// 视频和其他，302为报警信息
			if (!"".equals(videoType)) {
				DataUtil.insertEvent(this, videoType);
			}
		} else {
			// Every other LAN device is merged on the main looper by dealLanDevInfos.
			handler.post(new updateLanListView(devid, videoType, hkid, channal, status, audioType));
		}
	}
	
	@Override
	public void OnCallbackFunForRegionMonServer(int iFlag) {
		// 1 means the WAN service registration succeeded; any other value is only logged.
		if (iFlag == 1) {
			Log.d(TAG, "注册互联网服务成功......");
			mainHandler.sendEmptyMessage(1);
		} else {
			Log.d(TAG, "注册互联网服务失败......");
		}
	}
	
	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devFlag, byte[] rgbbuf,
			int bufSize, int sequence, int type, int handleIndex, int extra) {
		
	}
	
	@Override
	public void OnCallbackFunForIPRateData(String rateData) {
		
	}
	
	@SuppressLint("HandlerLeak") 
	class MainActivityHandler extends Handler {
		/**
		 * The no-argument Handler constructor binds to the calling thread's looper. It is built in
		 * onCreate, so messages run on the main thread.
		 */
		public MainActivityHandler() {
			super();
		}

		public MainActivityHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			case 1:
				// 互联网服务注册成功，获取列表
				ons.getWanListItemEX();
				isLogin = "LOGIN";
			break;
				
			case 2:
				// Message 2 is a full refresh: show the spinner and close it through message 4
				// after 2000 ms, whatever the network answers.
				mLodingDlg.showDialog();
				Timer timer = new Timer(true);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mainHandler.sendEmptyMessage(4);
						timer.cancel();
					}
				};
				timer.schedule(task, 2000);

				Log.d(TAG, "REFRESH....");
				// Clearing the cache stops old item strings from being merged into the next WAN
				// list.
				CacheCallbackFunForGetItem.clear();
				// When logged in, only states are requested again; otherwise login is retried, and
				// its success chain reloads the WAN list.
				if(isLogin != null && !"".equals(isLogin)){
					Log.d(TAG, "REFRESH....WanStatus");
					updateWanStatus();
				}else{
					String username = Utils.getValueFromPrefrence(Activity_main.this, "username");
					String userpwd = Utils.getValueFromPrefrence(Activity_main.this, "userpwd");
					HK_SDK_Service.login(ons, username, userpwd);
				}
				Log.d(TAG, "刷新局域网列表");
				ons.refreshLan();
				break;
			case 3:
				// Same sort as updateDevList (online WAN, offline WAN, then LAN-only), but without
				// the database rewrite. It is used after each single-device state update.
				deviceDataList.clear();
				
				ArrayList<DevInfo> LanList = new ArrayList<DevInfo>();
				ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
				ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();
				
				Iterator<String> it = deviceInfoMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					DevInfo info = deviceInfoMap.get(key);
					// LAN-only covers any wType other than 1, except a wType 2 entry that has
					// WanInLan 1. For example, wType 2 with WanInLan 0 goes to LanList, and wType
					// 1 with status "0" goes to offlineList.
					if(info.getwType() != 1 && (info.getwType() != 2 || info.getWanInLan() != 1)){
						LanList.add(info);
						continue;
					}
					if ("1".equals(info.getStatus())) {
						onlineList.add(info);
					} else{
						offlineList.add(info);
					}
				}
				
				deviceDataList.addAll(onlineList);
				deviceDataList.addAll(offlineList);
				deviceDataList.addAll(LanList);
				
				if (fg1 != null) {
					Log.d(TAG, "---------更新设备列表---------");
					fg1.deviceDataNotify();
				}
				break;
			case 4:
				mLodingDlg.closeDialog();
				break;
			case 5:
				LayoutInflater factory = LayoutInflater
						.from(Activity_main.this);
				final View view = factory.inflate(
						R.layout.notice_dialog, null);

				TextView t1 = (TextView) view
						.findViewById(R.id.dialog_title1);
				t1.setText(Activity_main.this.getResources().getString(
						R.string.notice_auto_login_fail));

				TextView t2 = (TextView) view
						.findViewById(R.id.dialog_title2);
				t2.setText(Activity_main.this.getResources().getString(
						R.string.Toast_login_fail));
				t2.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(Activity_main.this)
						.setTitle(null)
						.setView(view)
						.setPositiveButton(
								Activity_main.this.getResources()
										.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String username = Utils
												.getValueFromPrefrence(
														Activity_main.this,
														"username");
										TableDeviceInfoUtil deviceDBUtil = new TableDeviceInfoUtil(
												Activity_main.this);
										deviceDBUtil.delete("username",
												username);
										Utils.setValueToPrefrence(
												Activity_main.this,
												"username", "");
										Utils.setValueToPrefrence(
												Activity_main.this,
												"userpwd", "");
										// 返回到登陆界面
										Intent mainIntent = new Intent(
												Activity_main.this,
												Activity_login.class);
										Activity_main.this
												.startActivity(mainIntent);
										Activity_main
												.this
												.overridePendingTransition(
														R.anim.slide_in_right,
														R.anim.slide_out_left);
										Activity_main.this.finish();
									}
								})
						.setNegativeButton(
								Activity_main.this.getResources().getString(
										R.string.cancer), null).show();
				break;
			case 7:
				// 删除设备
				Bundle bundl = msg.getData();
				String deviceId = bundl.getString("deviceId");
				// A return of 0 is taken as success; any other value shows the failure alert and
				// leaves the map untouched.
				int b = ons.doWanDeleteDev(deviceId);
				// 修改设备列表，然后请各个页面刷新.
				if (b == 0) {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
							R.string.delete_device_succ), Toast.LENGTH_SHORT)
							.show();
					DevInfo dInfo = deviceInfoMap.get(deviceId);
					//设置广域网局域网
					if(dInfo != null){
						// A device seen on both sides goes back to a LAN-only entry instead of
						// disappearing. A WAN-only device is removed.
						if(dInfo.getWanInLan() == 1){
							dInfo.setwType(2);
							dInfo.setWanInLan(0);
						}else{
							deviceInfoMap.remove(deviceId);
						}
					}
					updateDevList();
				} else {
					Utils.alertMessage(Activity_main.this,
							R.string.delete_device_fail,
							null, null);
				}
				break;
			// 校验管理员密码
			case 8:
				Bundle data = msg.getData();
				String newPwd = data.getString("newPwd");
				String accessPwd = data.getString("accessPwd");
				String devid = data.getString("devid");

				// If no device matches, a blank DevInfo and index 0 are used.
				DevInfo dev = new DevInfo();
				int index = 0;
				for (int i = 0; i < deviceDataList.size(); i++) {
					DevInfo v = deviceDataList.get(i);
					if (v.getDevid().equals(devid)) {
						dev = v;
						index = i;
						break;
					}
				}
				// A result of 1 accepts the password. The access key is then marked in
				// preferences, and the player opens after WaitThread's delay.
				int res = ons.doCheckAccessPwd(newPwd, accessPwd);
				Log.i(TAG, "修改密码结果:" + res);
				if (res == 1) {
					Utils.setValueToPrefrence(Activity_main.this,
							"accessKey" + dev.getDevid(), "OK");
					ons.setAccessPswd(dev.getDevid(), newPwd);
					// WaitThread is used only as a Runnable here. Message 9 reads deviceDataList
					// at that index 600 ms later, so the list must still hold the same device at
					// that position then.
					new Thread(new WaitThread(index)).start();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getApplicationContext().getResources().getString(
							R.string.access_dev_error), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 9:
				int pss = msg.arg1;
				// arg1 is a position in deviceDataList, not a devid.
				DevInfo devinn = deviceDataList.get(pss);
				Intent playerIntent = new Intent();
				playerIntent.setClass(Activity_main.this,
						Activity_player.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", devinn);
				playerIntent.putExtras(mBundle);
				Activity_main.this.startActivity(playerIntent);
				Activity_main.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 10:
				LayoutInflater factory3 = LayoutInflater
						.from(Activity_main.this);
				final View view3 = factory3.inflate(
						R.layout.notice_dialog, null);
				TextView t3 = (TextView) view3
						.findViewById(R.id.dialog_title1);
				t3.setText(Activity_main.this.getResources().getString(
						R.string.version_update));

				TextView t4 = (TextView) view3
						.findViewById(R.id.dialog_title2);
				t4.setText(Activity_main.this.getResources().getString(
						R.string.version_updateDetail));
				t4.setVisibility(View.VISIBLE);
				new AlertDialog.Builder(Activity_main.this)
						.setTitle(null)
						.setView(view3)
						.setPositiveButton(
								Activity_main.this.getResources()
										.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Activity_main.this.getPackageName();
										try {
											String gooleUrl = "https://play.google.com/store/apps/details?id=com.tpopration.fuvision";
											Activity_main.this
													.startActivity(new Intent(
															Intent.ACTION_VIEW,
															Uri.parse(gooleUrl)));
											Activity_main
													.this
													.overridePendingTransition(
															R.anim.slide_in_right,
															R.anim.slide_out_left);
										} catch (ActivityNotFoundException anfe) {
										}
									}
								})
						.setNegativeButton(
								Activity_main.this.getResources().getString(
										R.string.cancer), null).show();
				break;
			case 11:
				Bundle ddd = msg.getData();
				DevInfo dv = (DevInfo) ddd.get("devInfo");
				// Info code 210 answering "devflag=mov;" sends the user to the download screen;
				// any other answer opens the device file screen. dealLanDevInfos uses the same
				// test to set LanType.
				String rrs = ons.getLanSysInfo(210, dv.getDevid());
				Log.i("Main", "210:" + rrs);
				Intent fileIntent = new Intent();
				if ("devflag=mov;".equals(rrs)) {
					Log.i(Constants.Receive_TAG, "文件下载-----------");
					fileIntent.setClass(Activity_main.this,
							Activity_downloadFile.class);
				} else {
					Log.i(Constants.Receive_TAG, "文件回放-----------");
					fileIntent.setClass(Activity_main.this,
							Activity_deviceFile.class);
				}
				Bundle mdBundle = new Bundle();
				mdBundle.putSerializable("devInfo", dv);
				fileIntent.putExtras(mdBundle);
				Activity_main.this.startActivity(fileIntent);
				Activity_main.this.overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case 12:
				Bundle bb = msg.getData();
				String devId = bb.getString("devId");
				String type = bb.getString("type");
				// Status comes from the 101/102 callback. Unknown devids still trigger a rebuild,
				// which also rewrites the database.
				DevInfo dInfo = deviceInfoMap.get(devId);
				if(dInfo != null){
					dInfo.setStatus(type);
				}
				updateDevList();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 等待线程
	 */
	class WaitThread extends Thread {
		/**
		 * List position forwarded as arg1 of message 9.
		 */
		int post = 0;

		WaitThread(int post) {
			this.post = post;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(600);
				Message mes = new Message();
				mes.what = 9;
				mes.arg1 = post;
				mainHandler.sendMessage(mes);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 检查APP版本
	 */
	class checkVersionThead extends Thread {
		@Override
		public void run() {
			try {
				// Fetches the latest published version name over HTTP and compares it with this
				// package's installed versionName.
				String lastVersion = HttpUtils.dealResponseResult(HttpUtils
						.getInptStream(HttpUtils.CheckVersion));
				PackageInfo pi = getPackageManager().getPackageInfo(
						"com.galraro.dse", 0);
				String currVersion = pi.versionName;
				Log.d(TAG, "lastVersion......" + lastVersion);
				// Any difference from the installed versionName, not only a newer one, shows the
				// update dialog (message 10). Empty means no check result.
				if (!"".equals(lastVersion.trim())
						&& !lastVersion.trim().equals(currVersion)) {
					mainHandler.sendEmptyMessage(10);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 处理互联网返回的设备列表
	 */
	private class updateWanListView implements Runnable {
		/**
		 * Holds the shared cache list, read when run executes rather than when the task is posted.
		 */
		ArrayList<String> dev;

		public updateWanListView(ArrayList<String> CacheCallbackFunForGetItem) {
			this.dev = CacheCallbackFunForGetItem;
		}

		public void run() {
			dealWanDevInfos(dev);
		}
	}

	/**
	 * 设备状态回调
	 * 
	 * @param devmessage
	 */
	private class updateWanListStatus implements Runnable {
		String devmessage;

		public updateWanListStatus(String devmessage) {
			this.devmessage = devmessage;
		}

		@Override
		public void run() {
			// DataUtil.formatData splits the state text into named fields; devid, pwd and status
			// are read from it.
			HashMap<String, String> map = DataUtil.formatData(devmessage);
			String devid = map.get("devid");
			String pwd = map.get("pwd");
			String status = map.get("status");
			DevInfo indof = deviceInfoMap.get(devid);
			Log.d(TAG, "设备状态回掉 devid:" + devid + ",stats:" + status);
			if (indof != null) {
				indof.setStatus(status);
				indof.setEncryptionpwd(pwd);
			}
			// Sends a list rebuild even for an unknown devid. Message 3 does not touch the
			// database.
			mainHandler.sendEmptyMessage(3);
			// An online device gets the same set of info requests that dealWanDevInfos sends for
			// online WAN devices.
			if (indof != null && "1".equals(indof.getStatus())) {
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 0);
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 108);
				
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 200);
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 201);
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 207);
				HK_SDK_Service.getSysDevInfo(ons, indof.getDevid(), indof.getHkid(), 208);
			}
		}

	}
	/**
	 * 处理局域网返回的设备列表
	 */
	private class updateLanListView implements Runnable {
		String devid;
		String devType;
		int hkid;
		int channal;
		int status;
		String audioType;

		public updateLanListView(String devid,String devType,int hkid,int channal,int status,String audioType) {
			this.devid = devid;
			this.devType = devType;
			this.hkid = hkid;
			this.channal = channal;
			this.status = status;
			this.audioType = audioType;
		}

		public void run() {
			dealLanDevInfos(devid,devType,hkid,channal,status,audioType);
		}
	}
	
	/**
	 *  广域网设备
	 */
	private void dealWanDevInfos(ArrayList<String> CacheCallbackFunForGetItem){
		
		userDeviceIds.clear();
		for (int i = 0; i < CacheCallbackFunForGetItem.size(); i++) {
			try {
				DevInfo devInfo = new DevInfo();
				
				String itemStr = CacheCallbackFunForGetItem.get(i);
				// Items are "key%equal%value" pairs joined by "%comma%". For example,
				// "devid%equal%A1%comma%status%equal%1" gives devid A1 and status "1". Pairs that
				// do not split into exactly two parts are skipped, and unknown keys are ignored.
				String[] devStrList = itemStr.split("%comma%");
				for (int j = 0; j < devStrList.length; j++) {
					String[] dev = devStrList[j].split("%equal%");
					if(dev.length != 2){
						continue;
					}
					if (dev[0].equals("devid")) {
						devInfo.setDevid(dev[1]);
					}
					if (dev[0].equals("DevFlag")) {
						devInfo.setDevFlag(dev[1]);
					}
					if (dev[0].equals("audio")) {
						devInfo.setAudio(dev[1]);
					}
					if (dev[0].equals("alias")) {
						devInfo.setAlias(dev[1]);
					}
					if (dev[0].equals("status")) {
						devInfo.setStatus(dev[1]);
					}
					if (dev[0].equals("Count")) {
						// A non-numeric Count throws; the catch below drops only this item.
						devInfo.setChannel(Integer.valueOf(dev[1]));
					}
					if (dev[0].equals("devAccess")) {
						devInfo.setEncryptionpwd(dev[1]);
					}
					if (dev[0].equals("userAccess")) {
						devInfo.setPasswordstr(dev[1]);
					}
				}
				// Items with no devid pair are discarded.
				if (devInfo.getDevid() != null) {
					Log.d(TAG, "互联网回掉: devId:" + devInfo.getDevid() + ",status:"+devInfo.getStatus());
					devInfo.setwType(1);
					DevInfo existDevInfo = deviceInfoMap.get(devInfo.getDevid());
					// An existing entry with a non-zero hkid was found on the LAN, so the WAN
					// entry becomes dual and keeps that hkid. The new object still replaces the
					// old one in the map.
					if(existDevInfo != null && existDevInfo.getHkid() != 0){
						devInfo.setwType(2);
						devInfo.setHkid(existDevInfo.getHkid());
						devInfo.setWanInLan(1);
					}
					deviceInfoMap.put(devInfo.getDevid(), devInfo);
					// Clears any access key saved for the device, so message 8's password check is
					// needed again.
					Utils.setValueToPrefrence(this, "accessKey"
							+ devInfo.getDevid(), "");
					//设备在线，获取设备信息
					if ("1".equals(devInfo.getStatus())) {
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 0);
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 108);
						
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 200);
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 201);
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 207);
						HK_SDK_Service.getSysDevInfo(ons, devInfo.getDevid(), devInfo.getHkid(), 208);
					}
					userDeviceIds.add(devInfo.getDevid());
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
		}
		
		Set<String> set = deviceInfoMap.keySet();
		// Keys are collected first and removed after the loop, because removing from the map while
		// its keySet iterator is open would throw.
		ArrayList<String> staleKeys = new ArrayList<String>();
		
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			DevInfo info = deviceInfoMap.get(key);
			// Only WAN-only entries missing from this pass are dropped. LAN and dual entries
			// (wType 2) survive.
			if (info.getwType() == 1) {
				if (!userDeviceIds.contains(key)) {
					staleKeys.add(key);
				}
			}
		}
		
		for(String str : staleKeys){
			deviceInfoMap.remove(str);
		}
		
		notifyWanDevList();
	}
	
	/**
	 * 局域网设备
	 */
	private void dealLanDevInfos(String devid,String devType,int hkid,int channal,int status,String audioType){
		Log.d(TAG, "局域网设备回掉 devid:" + devid + ",stats:" + status + ",hkid:" + hkid);
		DevInfo devInfo = new DevInfo();
		devInfo.setDevid(devid);
		devInfo.setAlias(devid);
		devInfo.setDevFlag(devType);
		devInfo.setHkid(hkid);
		devInfo.setChannel(channal);
		// LAN status 1 or 2 both count as online ("1"); every other value becomes "0".
		if (status == 1 || status == 2)
			devInfo.setStatus("1");
		else {
			devInfo.setStatus("0");
		}
		devInfo.setAudio(audioType);
		devInfo.setwType(2);
		// The same 210 query as message 11; a "devflag=mov;" answer marks the entry with LanType
		// 1.
		String result = ons.getLanSysInfo(210, devInfo.getDevid());
		if ("devflag=mov;".equals(result)) {
			// 视频类型
			devInfo.setLanType(1);
		}
		
		DevInfo existDev = deviceInfoMap.get(devInfo.getDevid());
		if(existDev != null){
			// A WAN-only entry is replaced by this LAN entry flagged WanInLan 1, so its alias
			// becomes the devid. An existing entry with any other wType is left as it is, and no
			// refresh is sent.
			if(existDev.getwType() == 1){
				devInfo.setWanInLan(1);
				deviceInfoMap.put(devInfo.getDevid(), devInfo);
				notifyLanDevList();
			}
		}else{
			deviceInfoMap.put(devInfo.getDevid(), devInfo);
			notifyLanDevList();
		}
	}
	
	/**
	 * 广域网设备列表
	 */
	public void notifyWanDevList() {
		Log.d(TAG, "更新互联网设备");
		updateDevList();
	}

	/**
	 * 刷新互联网设备状态
	 */
	public void updateWanStatus() {
		// Requests state for every listed device, including LAN-only ones. The answers come back
		// as Type 119 callbacks.
		for (int i = 0; i < deviceDataList.size(); i++) {
			DevInfo info = deviceDataList.get(i);
			ons.getState(info.getDevid());
		}
	}

	/**
	 *  局域网设备列表
	 */
	public void notifyLanDevList() {
		Log.d(TAG, "更新局域网设备");
		updateDevList();
	}
	/**
	 *  刷新设备列表
	 */
	public void updateDevList(){
		deviceDataList.clear();
		
		ArrayList<DevInfo> LanList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> onlineList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> offlineList = new ArrayList<DevInfo>();
		
		Set<String> keySet = deviceInfoMap.keySet();
		Iterator<String> it = keySet.iterator();
		while (it.hasNext()) {
			String key = it.next();
			DevInfo info = deviceInfoMap.get(key);
			// Same classification as message 3: WAN and dual entries are split by status "1", and
			// everything else is listed last.
			if(info.getwType() != 1 && (info.getwType() != 2 || info.getWanInLan() != 1)){
				LanList.add(info);
				continue;
			}
			if ("1".equals(info.getStatus())) {
				onlineList.add(info);
			} else{
				offlineList.add(info);
			}
		}
		
		deviceDataList.addAll(onlineList);
		deviceDataList.addAll(offlineList);
		deviceDataList.addAll(LanList);
		
		if (fg1 != null) {
			Log.d(TAG, "---------更新设备列表---------");
			fg1.deviceDataNotify();
		}
		
		// Only WAN and dual entries are persisted. LAN-only entries are left out of the database.
		ArrayList<DevInfo> wanList = new ArrayList<DevInfo>();
		wanList.addAll(onlineList);
		wanList.addAll(offlineList);

		String username = Utils.getValueFromPrefrence(this, "username");
		TableDeviceInfoUtil deviceDBUtil = new TableDeviceInfoUtil(this);
		// All of the user's rows are deleted, then the current WAN set is inserted, so the table
		// mirrors the map after every rebuild.
		deviceDBUtil.delete("username", username);
		deviceDBUtil.insert(wanList, username);
	}
}
