/*
 * Lists recorded files that can be downloaded, shows each one's download state, and drives
 * downloads through the shared DownloadManager singleton. The constructor hands the manager
 * mHandler and the request IP. Clicks on a row's download icon start, stop or cancel a download,
 * and the manager reports progress back to mHandler as DownloadFile messages. Those messages are
 * matched to entities by file name through listIndexMap and repainted in place by updateView,
 * which needs the ListView given through setListView.
 */
package com.example.fuvision.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.fuvision.entity.DownloadFile;
import com.example.fuvision.entity.DownloadFileHolder;
import com.example.fuvision.entity.RecordFileEntity;
import com.example.fuvision.util.DownloadManager;
import com.example.fuvision.util.TableDownloadFileInfoUtil;
import com.galraro.dse.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadFileListAdapter extends BaseAdapter {

	private List<RecordFileEntity> list;
	private Context context;
	/**
	 * Maps each file name to its position in list; with duplicate names the last position wins,
	 * because later puts overwrite earlier ones.
	 */
	private Map<String, Integer> listIndexMap = new HashMap<String, Integer>();
	/**
	 * Public so callers can reach the same manager; the constructor hands it this adapter's
	 * mHandler.
	 */
	public DownloadManager downloadManager;
	private ListView listView;
	private ProgressDialog dialog;

	public DownloadFileListAdapter(List<RecordFileEntity> list,
			Context context, String ip) {
		this.list = list;
		this.context = context;
		downloadManager = DownloadManager.getInstance();
		downloadManager.setHandler(mHandler);
		downloadManager.setRequestIp(ip);
		// The map is built here because handleMessage drops any file name it cannot find.
		initIndexMap();
	}

	/**
	 * Rebuilds the map from the current list; it has to run again whenever the list's content or
	 * order changes, or progress lands on the wrong row or is dropped. With a null list the map
	 * stays empty.
	 */
	public void initIndexMap() {
		listIndexMap.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				RecordFileEntity en = list.get(i);
				listIndexMap.put(en.getFileName(), i);
			}
		}
	}
	
	
	/**
	 * Must be called before any non-loading message reaches mHandler, because updateView reads
	 * listView without a null check.
	 */
	public void setListView(ListView view){
		this.listView= view;
	}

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

		// The row's look comes only from the entity's download status; the listener attached below
		// reads that status again on each click, so clicks follow the changes mHandler makes.
		RecordFileEntity de = list.get(position);
		DownloadFileHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.downloadfile_listitem, null);
			holder = new DownloadFileHolder();
			holder.file_size = (TextView) convertView
					.findViewById(R.id.file_size);
			holder.file_time = (TextView) convertView
					.findViewById(R.id.file_time);
			holder.file_status = (TextView) convertView
					.findViewById(R.id.file_status);
			holder.download_progress_layout = (LinearLayout) convertView
					.findViewById(R.id.download_progress_layout);
			holder.download_progressbar = (ProgressBar) convertView
					.findViewById(R.id.download_progressbar);
			holder.download_progress_text = (TextView) convertView
					.findViewById(R.id.download_progress_text);
			holder.download_img = (ImageView) convertView
					.findViewById(R.id.download_img);
			convertView.setTag(holder);
		} else {
			holder = (DownloadFileHolder) convertView.getTag();
		}

		holder.file_size.setText(de.getFileSize());
		holder.file_time.setText(de.getFileTimeStr());

		int status = de.getDownloadStatus();
		if (status == DownloadManager.DOWNLOAD_STATE_NORMAL) {
			holder.download_img.setImageResource(R.drawable.downloadfile_download);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		} else if (status == DownloadManager.DOWNLOAD_STATE_PAUSE) {

		} else if (status == DownloadManager.DOWNLOAD_STATE_DOWNLOADING) {// 正在下载
			holder.download_img.setImageResource(R.drawable.downloadfile_pause);
			holder.file_status.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			// Progress is shown as a percentage: a progress of 42 shows "42%" and sets the bar to
			// 42.
			holder.download_progress_text.setText(de.getDownProgress() + "%");
			holder.download_progressbar.setProgress(de.getDownProgress());

		} else if (status == DownloadManager.DOWNLOAD_STATE_WAITING) {// 等待下载
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.waitdownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_img.setImageResource(R.drawable.downloadfile_pause);
		} else if (status == DownloadManager.DOWNLOAD_STATE_FINISH) {// 下载完成
			holder.download_img.setImageResource(R.drawable.downloadfile_finish);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so it holds this row's entity, holder and
		// position rather than those of the item the view showed before.
		holder.download_img.setOnClickListener(new downloadBtnOnClickListener(
				de, holder, position));

		return convertView;
	}

	/**
	 * Acts on one row according to its current status: normal queues it, downloading stops the
	 * running download, waiting cancels the queued one; any other status ignores the click.
	 */
	class downloadBtnOnClickListener implements View.OnClickListener {

		RecordFileEntity entity;
		DownloadFileHolder holder;
		int position;

		public downloadBtnOnClickListener(RecordFileEntity entity,
				DownloadFileHolder holder, int position) {
			this.entity = entity;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			int status = entity.getDownloadStatus();

			if (status == DownloadManager.DOWNLOAD_STATE_NORMAL) {// 开始文件下载
				// The row is marked waiting before queuing. downloadID is the position, the
				// same value later passed to stopDownload.
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_WAITING);

				DownloadFile downloadFile = new DownloadFile();
				downloadFile.filename = entity.getFileName();
				downloadFile.downloadID = position;
				downloadFile.downloadState = DownloadManager.DOWNLOAD_STATE_WAITING;
				downloadFile.downloadSize = entity.getDownProgress();
				downloadFile.totalSize = entity.getVideoSize();
				downloadFile.timecode = entity.getFileTimeStr();

				holder.file_status.setText(R.string.waitdownload);
				holder.download_img.setImageResource(R.drawable.downloadfile_pause);

				downloadManager.startDownload(downloadFile);
			} else if (status == DownloadManager.DOWNLOAD_STATE_DOWNLOADING) {// 停止文件下载
				// Stops the running download without naming this row; the row's new state arrives
				// later through mHandler.
				downloadManager.stopIngDownload();
			} else if (status == DownloadManager.DOWNLOAD_STATE_WAITING) {// 取消等待下载
				// The entity and row are reset at once, and the manager drops the queued item by
				// the same position that was used as downloadID when it was queued.
				entity.setDownloadStatus(DownloadManager.DOWNLOAD_STATE_NORMAL);
				holder.file_status.setText(R.string.undownload);
				holder.download_img.setImageResource(R.drawable.downloadfile_download);
				downloadManager.stopDownload(position);
			}
		}
	}

	/**
	 * Copies progress, state and local name from the DownloadFile message into the matching
	 * entity. Unknown file names are ignored. The loading state shows a non-cancelable spinner,
	 * and any other state dismisses the current one and repaints the row.
	 */
	private Handler mHandler = new Handler() {
		// Created together with the adapter, so it runs on the Looper of the thread that built the
		// adapter; the view updates here assume that is the main thread.
		public void handleMessage(android.os.Message msg) {
			DownloadFile downloadFile = (DownloadFile) msg.obj;
			String key = downloadFile.filename;
			// A null index means the name is not in the map, and the message is dropped.
			Integer index = listIndexMap.get(key);
			Log.i("UpdateProgerss", "index:" + index);
			if (index != null) {
				RecordFileEntity appFile = list.get(index);
				appFile.setDownProgress(downloadFile.downloadSize);
				appFile.setDownloadStatus(downloadFile.downloadState);
				appFile.setLocalname(downloadFile.localname);

				// Loading replaces the spinner and returns without repainting the row; the next
				// message with another state closes it.
				if (appFile.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_LOADING) {
					// Any exception while building or showing the spinner is caught and ignored,
					// so a failed dialog does not stop message handling.
					try {
						// A spinner still shown is closed first, so no reference to it is lost.
						if(dialog!=null){
							dialog.dismiss();
						}
						dialog = new ProgressDialog(context);
						dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						dialog.setMessage(context.getString(R.string.waiting));
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					} catch (Exception e) {
					}
					
				} else {
					if(dialog!=null){
						dialog.dismiss();
					}
					// Each finish message inserts a record of the finished file and its local name,
					// whether or not its row is on screen.
					if (appFile.getDownloadStatus() == DownloadManager.DOWNLOAD_STATE_FINISH) {
						TableDownloadFileInfoUtil util = new TableDownloadFileInfoUtil(
								context);
						util.insert(appFile.getFileName(), appFile.getFileTimeStr(),
								appFile.getFileSize(), appFile.getLocalname());
					}
					// Only the row for this index is redrawn, not the whole list.
					updateView(index);
				}

			}
		};

	};

	/**
	 * Redraws a row only if it is on screen. For example, with first visible 5 and last visible
	 * 12, index 7 uses child 2, while index 3 or 13 returns at once; that row picks up its state
	 * from the entity when getView next binds it.
	 */
	private void updateView(int index) {

		int visiblePos = listView.getFirstVisiblePosition();
		int lastVisble = listView.getLastVisiblePosition();

		if ((index < visiblePos) || (index > lastVisble)) {
			return;
		}
		View view = listView.getChildAt(index - visiblePos);
		RecordFileEntity app = list.get(index);
		Log.i("UpdateProgerss", "updateView" + ":" + index);
		DownloadFileHolder holder = (DownloadFileHolder) view
				.getTag();
		switch (app.getDownloadStatus()) {
		case DownloadManager.DOWNLOAD_STATE_NORMAL:
			holder.download_img.setImageResource(R.drawable.downloadfile_download);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.undownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			holder.download_progressbar.setProgress(app.getDownProgress());
			break;
		case DownloadManager.DOWNLOAD_STATE_DOWNLOADING:
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			holder.file_status.setVisibility(View.GONE);
			holder.download_progress_text.setText(app.getDownProgress() + "%");
			holder.download_progressbar.setProgress(app.getDownProgress());
			break;
		case DownloadManager.DOWNLOAD_STATE_FINISH:
			holder.download_img.setImageResource(R.drawable.downloadfile_finish);
			holder.file_status.setVisibility(View.VISIBLE);
			holder.file_status.setText(R.string.alreadydownload);
			holder.download_progress_layout.setVisibility(View.GONE);
			break;
		// Any status not listed above, such as waiting, hides the status text and shows the
		// progress layout with its last values.
		default:
			holder.file_status.setVisibility(View.GONE);
			holder.download_progress_layout.setVisibility(View.VISIBLE);
			break;
		}

	}
}
