/*
 * Lists the recordings on a device's SD card and opens the player for a tapped one. onCreate
 * registers itself as the OnlineService data callback, shows the loading dialog and starts the
 * read. The service then reports one file per OnCallbackFunForLanDate call with Devid 304, and
 * these are collected in templist. When a batch ends, either the next page of 20 is requested or
 * the handler is signalled. On the main thread the handler copies templist into list, which backs
 * the adapter, and closes the dialog. Event records arriving on the same callbacks are stored
 * through DataUtil.insertEvent.
 */
package com.example.fuvision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.entity.RecordFileHolder;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.util.DataUtil;
import com.example.fuvision.util.HK_SDK_Service;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x1.Studio.Core.IVideoDataCallBack;
import x1.Studio.Core.OnlineService;

/**
 * 设备SD卡录像列表，点击文件进入回放
 */
public class Activity_deviceFile extends BaseActivity implements IVideoDataCallBack, AdapterView.OnItemClickListener {

	private DevInfo devInfo;
	private OnlineService ons;
	private LoadingDialog mLoginingDlg;
	private ListView downloadlistview;
	private List<RecordFileEntity> list = new ArrayList<RecordFileEntity>();
	/**
	 * Filled from the service callbacks. list, which the adapter reads, is changed only inside
	 * handleMessage, so the adapter never sees a batch half-filled.
	 */
	private List<RecordFileEntity> templist = new ArrayList<RecordFileEntity>();
	private FileListAdapter listAdapter = new FileListAdapter();
	/**
	 * Page number of the latest LAN read, starting at 1. templist holds exactly curPage*20 entries
	 * when every page so far came back full.
	 */
	private int curPage = 1;

	//读取结束后在主线程刷新列表
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is not checked; any message refreshes the list.
			mLoginingDlg.closeDialog();
			list.clear();
			list.addAll(templist);
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_listview);
		devInfo = (DevInfo) getIntent().getSerializableExtra("devInfo");

		TitleBarView titleBar = (TitleBarView) findViewById(R.id.download_title_bar);
		titleBar.setBtnLeftImage(R.drawable.back_btn);
		titleBar.setBtnLeft(R.string.back);
		titleBar.setTitleText(R.string.downloadFile_title);
		titleBar.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));

		mLoginingDlg = new LoadingDialog(this, R.layout.dialog_loading);
		downloadlistview = (ListView) findViewById(R.id.downloadlistview);
		downloadlistview.setAdapter(listAdapter);
		downloadlistview.setOnItemClickListener(this);

		ons = OnlineService.getInstance();
		// Registered before the read starts, so the first records reach this activity.
		ons.setCallBackData(this);//设置回调
		mLoginingDlg.showDialog();
		//读取sd卡文件
		HK_SDK_Service.readSDData(ons, devInfo);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Activity_Replayer.class);
		intent.putExtra("devInfo", devInfo);
		// position indexes list directly, because this ListView has no header rows.
		intent.putExtra("filename", list.get(position).getFileName());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void OnCallbackFunForLanDate(String Devid, String DevType, int hkid, int ChannelCount, int State, String AudioType) {
		// Each call carries one file record encoded in DevType, which DataUtil.formatData splits
		// into name and size entries.
		if ("304".equals(Devid)) {
			HashMap<String, String> map = DataUtil.formatData(DevType);
			String name = map.get("name");
			String size = map.get("size");
			// A record with no name ends the listing, and whatever was collected is shown.
			if (name != null && !"".equals(name)) {
				//文件名按卡上原名回放
				RecordFileEntity entity = DataUtil.formatRecordFile(name, size);
				entity.setFileName(name);
				templist.add(entity);
				if (hkid == 1 || hkid == 0) {//最后一条
					//局域网设备按页读取（每页20条），页满时读取下一页
					if (devInfo.getHkid() != 0 && templist.size() == curPage * 20) {
						// ++curPage increments first, so the request is for the new page. For
						// example, after page 1 returns 20 entries, 20 == 1*20 and page 2 is
						// requested. If page 2 then ends at 33 entries, 33 != 40 and the list is
						// shown. When devInfo's hkid is 0, the batch is always shown at once.
						ons.doLanReadSdData(devInfo.getHkid(), ++curPage, 20);
					} else {
						handler.sendEmptyMessage(1);
					}
				}
			} else {
				handler.sendEmptyMessage(1);
			}
		} else if ("302".equals(Devid) && !"".equals(DevType)) {
			// A 302 record is an event, stored the same way as type-107 data below.
			DataUtil.insertEvent(this, DevType);
		}
	}

	@Override
	public void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf) {
		if (Type == 107 && !"".equals(AttachValueBuf)) {
			DataUtil.insertEvent(this, AttachValueBuf);
		}
	}

	@Override
	public void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime) {
	}

	@Override
	public void OnCallbackFunForGetItem(byte[] item, int hkid) {
	}

	@Override
	public void OnCallbackFunForRegionMonServer(int result) {
	}

	@Override
	public void OnCallbackFunForIPRateData(String Rate) {
	}

	@Override
	public void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFrameType) {
	}

	/**
	 * Reads list, not templist, so rows change only after the handler copies a finished batch.
	 */
	class FileListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecordFileHolder holder;
			// The holder caches the two text views, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_deviceFile.this).inflate(R.layout.download_listitem, null);
				holder = new RecordFileHolder();
				holder.file_time = (TextView) convertView.findViewById(R.id.file_time);
				holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
				convertView.setTag(holder);
			} else {
				holder = (RecordFileHolder) convertView.getTag();
			}
			RecordFileEntity entity = list.get(position);
			holder.file_time.setText(entity.getFileTimeStr());
			holder.file_size.setText(entity.getFileSize());
			return convertView;
		}
	}
}
