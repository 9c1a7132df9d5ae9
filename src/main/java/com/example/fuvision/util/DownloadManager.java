/*
 * Downloads files over HTTP from a device one at a time and reports their progress to a UI
 * Handler. startDownload records a DownloadFile in a map by its id and queues a DownloadTask on a
 * single-thread executor. Each task streams the file into rootPath under a generated name and
 * posts the same DownloadFile object, with updated state and percentage, through mHandler.
 * Cancellation runs through shared flags: downloadflag and the static shutDownAll stop the running
 * copy loop, stopTask stops one task, and removing a map entry makes a queued task skip.
 * setHandler and setRequestIp must be called before the first task runs.
 */
package com.example.fuvision.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.example.fuvision.entity.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单文件下载管理类
 */
public class DownloadManager {
	/**
	 * 正常
	 */
	public static final int DOWNLOAD_STATE_NORMAL = 0;
	/**
	 * 暂停下载
	 */
	public static final int DOWNLOAD_STATE_PAUSE = 1;
	/**
	 * 下载中
	 */
	public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
	/**
	 * 完成
	 */
	public static final int DOWNLOAD_STATE_FINISH = 3;
	/**
	 * 等待下载
	 */
	public static final int DOWNLOAD_STATE_WAITING = 4;
	/**
	 * 下载文件正在加载
	 */
	public static final int DOWNLOAD_STATE_LOADING = 5;
	/**
	 * 下载文件加载结束
	 */
	public static final int DOWNLOAD_STATE_LOADING_END = 6;
	
	private static DownloadManager instance;
	private static final Object syncObj = new Object();
	public String rootPath = Configure.LOCAL_DATA_PATH;
	/**
	 * US symbols keep the decimal separator a dot, so Double.valueOf can parse the formatted ratio
	 * on any device locale.
	 */
	public DecimalFormat df2 = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
	public SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private SparseArray<DownloadFile> downloadFiles = new SparseArray<DownloadFile>();
	/**
	 * Holds every submitted task that has not finished; tasks read its size to tell whether they
	 * are the last one and should clear the static flags.
	 */
	private List<DownloadTask> taskList = Collections.synchronizedList(new ArrayList<DownloadTask>());
	/**
	 * One flag for all tasks: set by stopIngDownload or by shutDownAll, and cleared by the task
	 * when it cancels or fails.
	 */
	private volatile boolean downloadflag = false;
	/**
	 * With one thread, tasks run strictly in submission order.
	 */
	private ExecutorService executorService;//下载线程池
	public static volatile boolean isDownloading =false;//save the downloadManager's download state 
    public static volatile boolean shutDownAll=false;//save the downloadManager's download state 
    private String requestIp = "";
    private Handler mHandler;
	private DownloadManager(){
		//设置最大线程数为1
		executorService = Executors.newFixedThreadPool(1);
	}
	
	public static DownloadManager getInstance(){		
		if (instance == null) {
			synchronized (syncObj) {
				instance = new DownloadManager();
			}
		}		
		return instance;
	}
	
	public void setHandler(Handler handler) {
	    this.mHandler = handler;
	}
	
	public void setRequestIp(String requestIp) {
	    this.requestIp = requestIp;
	}
	
	/**
	 * 开始下载
	 * @param file 要下载的文件
	 */
	public void startDownload(DownloadFile file){
		Log.i("info","startDownload");
		
		//放入下载列表
		downloadFiles.put(file.downloadID, file);
		
		//进入下载队列
		DownloadTask task = new DownloadTask(file.downloadID);
		// Added to the list before submission so that the task finds itself in taskList when run
		// starts.
		taskList.add(task);
		executorService.submit(task);
	}
	
	/**
	 * 暂停下载
	 * @param downloadID 下载ID
	 */
	public  void stopDownload(int downloadID){
		//从下载列表中移除
		downloadFiles.remove(downloadID);
	}
	
	/**
	 * Stops the running copy loop after its current read. If no task is copying, the flag stays
	 * set and the next task ends after its first read.
	 */
	public void stopIngDownload(){
		downloadflag = true;
	}
	
	/**
	 *停止所有下载任务
	 */
	public void stopAllDownloadTask(){	
		//依次停止所有下载任务
		while(taskList.size()!=0){
			// Afterwards shutdownNow drops queued tasks and interrupts the running one; a new
			// executor takes the downloads started later.
			DownloadTask task = taskList.remove(0);
			task.stopTask();
		}
		//停止下载
		executorService.shutdownNow();
		executorService = Executors.newFixedThreadPool(1);
	}
	
	/**
	 * 下载任务类
	 */
	class DownloadTask implements Runnable{
		private int downloadId;//当前下载ID
		private volatile boolean isWorking = false;//标记run是否正在继续
		/**
		 * Last percentage posted to the Handler; 0 after the loop means no progress was ever
		 * reported.
		 */
		private int currPro = 0;
		
		public DownloadTask(int downloadId){
			this.isWorking = true;
			this.downloadId = downloadId;	
		}
		
		public void stopTask() {
			this.isWorking = false;
		}
		
		public void update(DownloadFile downloadFile){
			// Posts the shared DownloadFile itself as msg.obj; mHandler must be set first, or this
			// call throws and run stops in its outer catch.
			Message msg = mHandler.obtainMessage();
			if(downloadFile.totalSize == downloadFile.downloadSize){
				downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
			}
			msg.obj = downloadFile;
			msg.sendToTarget();
		}
		
		@Override
		public void run() {
			
			isDownloading=true;
			
			Log.i("downloadManager","run:"+taskList.size());
			
			try {
				DownloadFile downloadFile = downloadFiles.get(downloadId);
				// Once shutDownAll is set, each queued task resets its file to NORMAL with size 0
				// and drops itself without connecting; the last one left clears both static flags.
				if(shutDownAll){
					if(taskList.size()==1){
						isDownloading=false;
						shutDownAll=false;
					}	
					
					downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
					downloadFile.downloadSize=0;
					update(downloadFile);
					downloadFiles.remove(downloadFile.downloadID);
					taskList.remove(this);
					
				}else{
	        		// A null entry means stopDownload removed the file before this task started,
	        		// so the task only drops itself.
	        		if(downloadFile != null){
	        			Log.i("DownLoadVideoManager", "download file:"+downloadFile.filename);
	        			downloadFile.downloadState = DOWNLOAD_STATE_DOWNLOADING;
	        			update(downloadFile);
	        			String url = "http://" + requestIp + "/" + HttpUtils.downLoadFile.replace("FileNameXXX", downloadFile.filename);
	        			Log.i("DownLoadVideoManager", "url:"+url);
	        			// Returns null on a non-200 response or request error; the copy below then
	        			// fails and its catch resets the file and drops the task.
	        			InputStream input = HttpUtils.getInptStream(url);
	        			Log.i("DownLoadVideoManager", "input:"+input);
	        			File rootFile = new File(rootPath);
	        			if(!rootFile.exists()){
	        				boolean create = rootFile.mkdirs();
	        				Log.i("DownLoadVideoManager", "create:"+create);
	        			}
	        			Log.i("DownLoadVideoManager", "input:"+(input == null ? null : input.available()));
	            		// The extension runs from the first dot, e.g. "a.b.mp4" gives ".b.mp4"; a
	            		// name with no dot makes substring(-1) throw, which only the outer catch
	            		// handles, leaving the entry and task registered.
	            		String  ends = downloadFile.filename.substring(downloadFile.filename.indexOf("."));
						Random rn = new Random();
						// nextInt(8999) gives 0 to 8998, so the suffix is a four-digit number from
						// 1000 to 9998.
						int randInt = rn.nextInt(8999)+1000;
						String filepre = sdf.format(new Date());
						// filepre is yyyyMMddHHmmss, so the name takes the form
						// yyyy_MM_ddHHmmss_NNNN plus the extension.
						downloadFile.localname = filepre.substring(0, 4) +"_"+filepre.substring(4, 6)+"_"+filepre.substring(6)+"_"+randInt+ends;
	            		// rootPath is joined without a separator, so it must end with one.
	            		File file = new File(rootPath + downloadFile.localname);
	        			OutputStream os = null;
	        			try {
	        				os = new FileOutputStream(file);
	            			int length =0;
	                		long alllength = downloadFile.totalSize;
	                		byte[] buffer = new byte[8192];
	                		int times =0;
							do {
								int bytesRead = input.read(buffer, 0, 8192);
								if(bytesRead == -1) break;
								length += bytesRead;
								os.write(buffer, 0, bytesRead);
								// The byte ratio is rounded to two decimals through df2, then
								// scaled: 50000 of 100000 bytes gives ".50", then 0.5, then 50; a
								// ratio of 0.996 rounds to "1.00" and gives 100.
								int pro = (int) (Double.valueOf(df2.format(Double.valueOf(length)/Double.valueOf(alllength))) *100);
								
								//每256次读取或完成时才上报进度
								if((times>=256||pro==100)&&pro!=currPro){
									Log.i("DownLoadVideoManager", "download:"+pro);
									downloadFile.downloadSize = pro;
									update(downloadFile);
									currPro = pro;
								}
								times++;
								// Checked on each read so a global stop also ends the running copy
								// through downloadflag.
								if(shutDownAll)
									downloadflag = true;
							} while(!downloadflag && isWorking);
							if(currPro == 0){
								//进度为0时故意抛出异常，交由catch清理
								String cc="CHUCUOLE";
								int cd = Integer.valueOf(cc);
							}
							os.close();
							// Only the last remaining task clears the static flags, so
							// isDownloading stays true while others are queued.
							if(taskList.size()==1){
								isDownloading=false;
								shutDownAll=false;
							}
							// Cancel path: posts LOADING, closes the stream, deletes the partial
							// file, then posts NORMAL with size 0 and clears downloadflag so the
							// next task can copy.
							if(downloadflag || !isWorking){
								downloadFile.downloadState = DOWNLOAD_STATE_LOADING;
								update(downloadFile);
								if(input != null)
									input.close();
								boolean dd = file.delete();
								Log.i("DownLoadVideoManager", "Cancer result:"+dd);
								downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
								downloadFile.downloadSize=0;
								update(downloadFile);
								downloadFiles.remove(downloadFile.downloadID);
								taskList.remove(this);
								isWorking = false;
								downloadflag = false;
								return;
							}
							// Success path: the stream is closed on a separate thread while this
							// one posts FINISH and drops the file and task.
							new Thread(new closeThread(input)).start();
							downloadFile.downloadState = DOWNLOAD_STATE_FINISH;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							// Raised only after a completed download.
							Constants.refreshPhotoFlag=true;
						} catch (Exception e) {
							// Any failure in the copy, including the forced throw above, lands
							// here; the partial file is deleted and the file is posted as NORMAL
							// with size 0 before the streams are closed.
							if(taskList.size()==1){
								isDownloading=false;
								shutDownAll=false;
							}
							boolean dd = file.delete();
							Log.i("DownLoadVideoManager", "Exception Cancer result:"+dd);
							downloadFile.downloadState = DOWNLOAD_STATE_NORMAL;
							downloadFile.downloadSize = 0;
							update(downloadFile);
							downloadFiles.remove(downloadFile.downloadID);
							taskList.remove(this);
							isWorking = false;
							downloadflag = false;
							e.printStackTrace();
							if(os != null)
								os.close();
							if(input != null)
								input.close();
						}
	        		}else{
	        			taskList.remove(this);
	        		}
				}
			} catch (Exception e) {
				Log.i("DownLoadVideoManager", "Exception:"+e.getMessage());
			}
		}	
	}
	/**
	 * Closes one stream when run; DownloadTask passes it to a new Thread and starts that, so the
	 * close happens off the download thread.
	 */
	class closeThread extends Thread{
		InputStream input;
		closeThread(InputStream input){
			this.input = input;
		}
		@Override
		public void run() {
			super.run();
			try {
				if(input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
