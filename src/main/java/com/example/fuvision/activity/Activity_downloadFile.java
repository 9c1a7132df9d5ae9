/*
 * Lists the recordings on a device's SD card page by page and marks the ones already downloaded,
 * so a finished file can be opened in a video player. If the device has wType 1 or no hkid,
 * onCreate only shows a notice. Otherwise it registers for OnlineService callbacks and sends
 * request 201 to get the ip the adapter needs. It then sends request 202 to get a size, starts a
 * 15-second timeout and asks for the first page. Each "304" callback adds one entry to templist,
 * and a hkid of 0 or 1 posts message 5 to UiHandler, which either fetches the next page or copies
 * templist into the shown list.
 */
package com.example.fuvision.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.adapter.DownloadFileListAdapter;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.Configure;
import com.example.fuvision.util.Constants;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * @Description:sd卡本地下载文件列表表
 *
 */
public class Activity_downloadFile extends BaseActivity implements IVideoDataCallBack ,AdapterView.OnItemClickListener{

	/**
	 * Set to this in onCreate and used for the dialogs and for starting the player.
	 */
	private Context context;
	private LoadingDialog mLoginingDlg;

	private ListView downloadlistview;
	private TitleBarView download_title_bar;

	private OnlineService ons;
	/**
	 * Backing list of the adapter. Messages 2 and 5 refill it from templist, so rows appear only
	 * when a page run ends.
	 */
	private List<RecordFileEntity> list;
	/**
	 * Collects entries from every page and is never cleared, so list.addAll(templist) shows all
	 * pages read so far.
	 */
	private List<RecordFileEntity> templist=new ArrayList<RecordFileEntity>();
	private DownloadFileListAdapter listAdapter;
	/**
	 * Fires message 3 after 15000 ms unless the first named file, message 1, message 2 or
	 * onDestroy cancels it first.
	 */
	private Timer timer;
	/**
	 * Stays true until the first named file arrives, so the timeout is cancelled and nulled only
	 * once.
	 */
	private boolean isOpen=true;
	private int times=1;


	/**
	 * Kept when request 201 returns no usable ip.
	 */
	private String ip="192.168.100.2";
	private UiHandler handler;

	
	private DevInfo devInfo;

	/**
	 * Page index starting at 1 that is passed to doLanReadSdData; it goes up by one each time a
	 * page comes back full.
	 */
	private int curPage=1;
	private int pageSize=20;

	/**
	 * Counts callbacks in the current page, including ones with an empty name. Example: with
	 * pageSize 20, a full page gives 20, so page 2 is requested; 7 entries on page 2 give 7 < 20,
	 * so the list is shown.
	 */
	private int fileCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_listview);
		devInfo=(DevInfo) getIntent().getSerializableExtra("devInfo");

		handler=new UiHandler();
		context=this;
		ons=OnlineService.getInstance();
		
		initTitleBar();
		initView();
		
		//转发模式或没有hkid时，给出未连接摄像机提示
		if(devInfo.getwType()==1||devInfo.getHkid()==0)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogView = inflater.inflate(R.layout.notice_dialog, null);
			TextView t1= (TextView) dialogView.findViewById(R.id.dialog_title1);
			t1.setText(this.getResources().getString(R.string.Toast_notInternet));

			new AlertDialog.Builder(context)
			.setTitle(null)
			.setView(dialogView)
			.setPositiveButton(this.getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					finish();
				}
			}).show();

			// Returning here skips setCallBackData and the timer, so this screen gets no SD
			// callbacks; OK on the dialog closes it.
			return;
		}
		
		
		// Must come before readSDCardFile so the page callbacks reach OnCallbackFunForLanDate.
		ons.setCallBackData(this);//设置回调
		mLoginingDlg.showDialog();
		//获取ip地址
		String result2=ons.getLanSysInfo(201,devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "201result:"+result2);
		// A missing or empty "ip" keeps the default and shows a toast, but loading still goes on.
		HashMap<String,String> map2=DataUtil.formatData(result2);
		if(map2.get("ip")!=null&&!"".equals(map2.get("ip")))
			ip=map2.get("ip");
		else
			Toast.makeText(getApplicationContext(), "get ip fail!", Toast.LENGTH_SHORT).show();
		
		list=new ArrayList<RecordFileEntity>();
		// The adapter is built only after the ip is resolved, because its constructor takes the
		// ip.
		listAdapter=new DownloadFileListAdapter(list, this,ip);
		listAdapter.setListView(downloadlistview);
		downloadlistview.setAdapter(listAdapter);
		downloadlistview.setOnItemClickListener(this);
		
		//查询SD卡状态，有SD卡时读取文件，超时无回调说明设备离线
		String result=ons.getLanSysInfo(202,devInfo.getDevid());
		Log.i(Constants.Receive_TAG, "202result:"+result);
		HashMap<String,String> map=DataUtil.formatData(result);
		// A null map or a missing size is handled the same as size "0": message 4 shows the
		// no-SD-card dialog.
		if(map!=null&&map.get("size")!=null)
		{
			if("0".equals(map.get("size"))){//无sd卡
				handler.sendEmptyMessage(4);
			}else{
				Log.i(Constants.Receive_TAG,devInfo.getAlias()+"--"+devInfo.getDevFlag());
					
				// Timer(true) runs as a daemon thread; its task only posts to handler, so the UI
				// work stays on the handler's thread.
				timer = new Timer(true);
				TimerTask task = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(3);
					}
				};
				timer.schedule(task, 15000);//无返回掉线状态
				//读取sd卡文件
				readSDCardFile();
			}
			
		}else{
			handler.sendEmptyMessage(4);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// no offline notice once the screen is gone
		if(timer!=null)
			timer.cancel();
	}

	private void readSDCardFile(){
		//读取sd卡文件
		Log.i("FileActivity", "获取第:"+curPage+"页数据，Hkid:"+devInfo.getHkid());
		// Entries for this page arrive one at a time through OnCallbackFunForLanDate, not as a
		// return value.
		ons.doLanReadSdData(devInfo.getHkid(), curPage,pageSize);
	}

	/**
	 * Built with the no-arg constructor in onCreate, so it runs on that thread's Looper. Messages
	 * 1 and 2 refresh, 3 is the timeout, 4 means no SD card and 5 ends a page.
	 */
	class UiHandler extends Handler{
		public UiHandler(){
			super();
		}

		public UiHandler(Looper looper) {
			super(looper);
		}


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)//通过消息码判断
			{
			// Redraws without copying templist, so it only re-marks entries already in list.
			case 1:
				if(timer!=null)
					timer.cancel();
				mLoginingDlg.closeDialog();

				initDataList();//打开界面时添加已下载标记
				listAdapter.initIndexMap();//程序初始化时可以初始化未下载的文件数据
				listAdapter.notifyDataSetChanged();
				break;
			// Sent when a "304" callback has an empty name; shows everything gathered so far.
			case 2:
				if(timer!=null)
					timer.cancel();
				mLoginingDlg.closeDialog();

				list.clear();
				list.addAll(templist);
				initDataList();//打开界面时添加已下载标记
				listAdapter.initIndexMap();//程序初始化时可以初始化未下载的文件数据
				listAdapter.notifyDataSetChanged();

				break;
			case 3:
				ToastMessage(R.string.Toast_login_disconnect);//没接收到回调，离线
				mLoginingDlg.closeDialog();
				break;
			case 4:
				//无sd卡，显示确定按钮
				LayoutInflater inflater = LayoutInflater.from(context);
				View dialogView = inflater.inflate(R.layout.notice_dialog, null);
				TextView t1= (TextView) dialogView.findViewById(R.id.dialog_title1);
				t1.setText(getResources().getString(R.string.Toast_noSDcard));

				new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(dialogView)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				}).show();
				mLoginingDlg.closeDialog();
				break;
				
			case 5:
				//一页读取结束，页满时读取下一页，否则刷新列表
				if(fileCount<pageSize){
					mLoginingDlg.closeDialog();

					list.clear();
					list.addAll(templist);
					initDataList();//打开界面时添加已下载标记
					listAdapter.initIndexMap();//程序初始化时可以初始化未下载的文件数据
					listAdapter.notifyDataSetChanged();
				}else{
					fileCount=0;
					curPage=curPage+1;
					readSDCardFile();
				}
				break;

			}
		}

	}
	
	private void initTitleBar(){
		download_title_bar=(TitleBarView) findViewById(R.id.download_title_bar);
		download_title_bar.setBtnLeftImage(R.drawable.back_btn);
		download_title_bar.setBtnLeft(R.string.back);
		download_title_bar.setTitleText(R.string.downloadFile_title);
		download_title_bar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}

	private void initView()
	{
		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		downloadlistview=(ListView) findViewById(R.id.downloadlistview);
	}


	/**
	 * Reads the download table on every refresh. Entries whose file name is in it get state FINISH
	 * and the stored local name; the rest keep their state.
	 */
	public void initDataList() {
		TableDownloadFileInfoUtil dbinfo=new TableDownloadFileInfoUtil(this);
		List<String> elist=dbinfo.query();

		for(int i=0;i<list.size();i++){
			RecordFileEntity entity=list.get(i);
			String name=entity.getFileName();
			if(elist.contains(name)){
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_FINISH);
				entity.setLocalname(dbinfo.queryLocalName(name));
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Acts only on finished entries with a non-empty local name whose file still exists under
		// Configure.LOCAL_DATA_PATH; other taps do nothing.
		RecordFileEntity entity=list.get(position);
		if(entity.getDownloadStatus()==DownloadManager.DOWNLOAD_STATE_FINISH&&entity.getLocalname()!=null&&!"".equals(entity.getLocalname()))
		{
			//已下载完成且文件存在时打开播放

			File fl = new File(Configure.LOCAL_DATA_PATH+entity.getLocalname());
			if (fl.exists()) {     	
		    	Intent intent=new Intent(Intent.ACTION_VIEW);
		    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    	intent.putExtra("oneshot", 0);
		    	intent.putExtra("configchange", 0);
		    	Uri uri = Uri.fromFile(fl);
		        intent.setDataAndType(uri, "video/*");
		        context.startActivity(intent);
			}
		}
	}
	
	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
		switch(Type)
		{

		// Stores a non-empty payload through DataUtil.insertEvent; other types are ignored.
		case 107:
			if (!"".equals(AttachValueBuf)) {
				DataUtil.insertEvent(this, AttachValueBuf);
			}
		}
		
		
	}

	@Override
	public void OnCallbackFunForDataServer(String devid,ByteBuffer bytebuf, int len, int timetemp, int timeTick, int channel) {
		
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid, int ChannelCount, int State,String AudioType) {
		Log.i("FileActivity", "局域网SD卡数据File index:"+hkid+",fileCount:"+fileCount);
		// The switch uses Devid as the message kind; for "304", DevType holds key/value text with
		// name and size.
		switch(Devid)
		{
		case "304":
			HashMap<String,String> map=DataUtil.formatData(DevType);
			String name=map.get("name");
			String size=map.get("size");
			// Counted before the name check, so an empty-name entry also counts toward the page
			// size.
			fileCount=fileCount+1;
			if(name!=null&&!"".equals(name))
			{
				if(isOpen)
				{
					isOpen=false;
					timer.cancel();
					timer=null;
				}
				RecordFileEntity entity=DataUtil.formatRecordFile(name, size);
				templist.add(entity);

				// A hkid of 0 or 1 marks the last entry, so message 5 is sent once per page.
				if(hkid==1||hkid==0)//最后一条发送单独刷新消息
				{
					handler.sendEmptyMessage(5);

				}
			}else
				handler.sendEmptyMessage(2);
			// Stops the fall-through into the "302" case.
			return;
			
		case "302":
			if (!"".equals(DevType)) {
				DataUtil.insertEvent(this, DevType);
			}
		}
	}


	@Override
	public void OnCallbackFunForGetItem(byte[] item,int hkid) {
		
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int loginState) {
	}

	@Override
	public void OnCallbackFunForIPRateData(String iprate) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String devid, byte[] yuv,
			int width, int height, int y, int uv, int len) {
		
	}
	
}
