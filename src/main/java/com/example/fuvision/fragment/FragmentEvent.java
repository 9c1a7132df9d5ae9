/*
 * Lists stored device events from TableDeviceEventUtil and lets the user select rows and delete
 * them. The title bar's right button enters edit mode. It then serves as cancel while nothing is
 * selected and as delete once selectSize is above zero; the left button switches between select
 * all and select none. A pull refresh waits one second on a worker thread, then re-queries on the
 * UI thread through message 1. Deletes run on a worker thread against the table, and message 7
 * updates the list and closes the loading dialog afterwards.
 */
package com.example.fuvision.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.adapter.EventListAdapter;
import com.example.fuvision.entity.EventInfo;
import com.example.fuvision.util.TableDeviceEventUtil;
import com.example.fuvision.view.AutoListView;
import com.example.fuvision.view.LoadingDialog;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.util.ArrayList;
import java.util.Iterator;

public class FragmentEvent extends Fragment implements AutoListView.OnRefreshListener,AdapterView.OnItemClickListener {
	public View view;
	/**
	 * Replaced by a fresh query result in case 1, so no other object should keep a reference to it
	 * across a refresh.
	 */
	public ArrayList<EventInfo> list = new ArrayList<EventInfo>();
	public EventListAdapter listAdapter;
	private AutoListView listview;
	private FragmentEventHandler handler;
	private TitleBarView titleView;
	public Context context;
	/**
	 * Static, so it is shared by every FragmentEvent and keeps its value when the fragment is
	 * recreated. Only resumeView, EventCancerListener and handler cases 2 and 3 change it.
	 */
	public static boolean isShowSelect = false;
	/**
	 * Count of selected rows, changed by item clicks, select all/none and handler case 7 after a
	 * delete. Handler cases 3 to 6 change selection flags without touching it.
	 */
	public int selectSize = 0;
	private LoadingDialog mLodingDlg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		view = inflater.inflate(R.layout.fragment_event_layout, container, false);
		context=view.getContext();
		handler = new FragmentEventHandler();
		initTitleBar();
		
		// Opened before a delete starts and closed only in handler case 7.
		mLodingDlg = new LoadingDialog(context,R.layout.dialog_loading);

		listview = (AutoListView) view.findViewById(R.id.eventlistview);
		listview.setLoadEnable(false);
		listview.setOnRefreshListener(this);
		
		// The first load runs on the UI thread, inside onCreateView.
		TableDeviceEventUtil dbUtil = new TableDeviceEventUtil(context);
		list =dbUtil.query();
		listAdapter = new EventListAdapter(this, list,handler);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(this);
		return view;
	}
	
	private void initTitleBar(){
		titleView = (TitleBarView)view.findViewById(R.id.event_title_bar);
        titleView.setTitleText(R.string.fragment3_title);
        titleView.setBtnRightImage(R.drawable.eventedit);
        titleView.setBtnRightOnclickListener(new EventEditListener());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	};
	
	@Override
	public void onPause() {
		super.onPause() ;
	}
	
	/**
	 * Enters edit mode: the right button becomes text tied to EventCancerListener, and the left
	 * button becomes select all.
	 */
	class EventEditListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			titleView.setBtnRightEmpty();
			titleView.setBtnRight(R.string.fragment2_title_right2);
			titleView.setBtnLeft(R.string.fragment2_title_selectAll);
			titleView.setBtnRightOnclickListener(new EventCancerListener());
			titleView.setBtnLeftOnclickListener(new EventSelectAllListener());
			isShowSelect = true;
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Selects every row and sets selectSize to the row count. The left button is then given
	 * EventSelectNoListener, so the two listeners swap on each tap.
	 */
	class EventSelectAllListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			titleView.setBtnLeft(R.string.fragment2_title_selectNo);
			titleView.setBtnLeftOnclickListener(new EventSelectNoListener());
			for(EventInfo info:list){
				info.setSelect(true);
            }
			selectSize= list.size();
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	class EventSelectNoListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			titleView.setBtnLeft(R.string.fragment2_title_selectAll);
			titleView.setBtnLeftOnclickListener(new EventSelectAllListener());
			for(EventInfo vo:list){
				vo.setSelect(false);
            }
			// Select none sets the count back to zero along with the flags.
			selectSize = 0;
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * With nothing selected, it leaves edit mode the same way resumeView does. Otherwise it asks
	 * for confirmation before deleting. Example: two rows ticked gives selectSize 2, so a tap
	 * opens the dialog.
	 */
	class EventCancerListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if(selectSize <=0){
				titleView.setBtnRightEmpty();
				titleView.setBtnRightImage(R.drawable.eventedit);
				titleView.setBtnLeft(R.string.empty);
				titleView.setBtnRightOnclickListener(new EventEditListener());
				isShowSelect = false;
				for(EventInfo vo:list){
					vo.setSelect(false);
                }
				selectSize=0;
				listAdapter.notifyDataSetChanged();
			}else{
				View dview = LayoutInflater.from(context).inflate(
						R.layout.notice_dialog, null);
				TextView t1 = (TextView) dview.findViewById(R.id.dialog_title1);
				t1.setText(context.getResources().getString(R.string.comfirm_delete_evnet));
				new AlertDialog.Builder(context).setTitle(null)
				         .setView(dview)
				         .setPositiveButton(context.getResources().getString(R.string.ok),
				        		 new DialogInterface.OnClickListener() {
						 		  public void onClick(DialogInterface dialog, int whichButton) {
						 			 // The loading dialog is shown before the worker starts, so it
						 			 // stays up until case 7 closes it.
						 			 mLodingDlg.showDialog();
						 			 new Thread(new deleteThread()).start();
						 		  }
				         })
				         .setNegativeButton(context.getResources().getString(R.string.cancer), null)
				         .show();
			}
			
		}
		
	}
	
	/**
	 * Used as the Runnable of a new Thread. Each selected row is deleted from the table by device
	 * name and event time. The thread walks a copy: the adapter's list is changed only on the UI
	 * thread, in case 7.
	 */
	class deleteThread extends Thread{
		@Override
		public void run(){
			Iterator<EventInfo> it = new ArrayList<EventInfo>(list).iterator();
            while(it.hasNext()){
                EventInfo s = it.next();
                if(s.isSelect()){
                	// A separate TableDeviceEventUtil is made for each selected row.
                	TableDeviceEventUtil dbUtil = new TableDeviceEventUtil(context);
            		dbUtil.delete(s.getDevName(), s.getEventTime());
                }
            }
			// Removing the selected rows, the redraw, closing the loading dialog and the toast
			// happen on the UI thread in case 7.
			handler.sendEmptyMessage(7);
		}
	}

	@Override
	public void onRefresh() {
		// Pulling the list calls loadData with 1, which leads to handler case 1 after the
		// one-second wait.
		loadData(1);
	}

	class FragmentEventHandler extends Handler {
		public FragmentEventHandler() {
		}

		public FragmentEventHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// query() returns a new list, so both list and adapter are replaced before the refresh
			// indicator is closed. Its rows are unselected, so selectSize starts again at 0.
			case 1:
				TableDeviceEventUtil dbUtil = new TableDeviceEventUtil(context);
				list =dbUtil.query();
				selectSize = 0;
				listAdapter = new EventListAdapter(FragmentEvent.this, list,handler);
				listview.setAdapter(listAdapter);
				listview.onRefreshComplete();
				break;
			case 2:
					isShowSelect = true;
					listAdapter.notifyDataSetChanged();
					break;
				case 3:
					// Leaves selection mode and clears the flags, but the title buttons keep
					// whatever state they had.
					isShowSelect = false;
					for(EventInfo vo:list){
						vo.setSelect(false);
	                }
					listAdapter.notifyDataSetChanged();
					break;
				case 4:
					for(EventInfo vo:list){
						vo.setSelect(true);
	                }
					listAdapter.notifyDataSetChanged();
					break;
				case 5:
					for(EventInfo vo:list){
						vo.setSelect(false);
	                }
					listAdapter.notifyDataSetChanged();
					break;
				case 6:
					// arg1 is taken as a direct list index, with no offset, unlike the click
					// position in onItemClick.
					int position = msg.arg1;
					EventInfo vo = list.get(position);
					if(!vo.isSelect()){
						vo.setSelect(true);
					}else {
						vo.setSelect(false);
					}
					listAdapter.notifyDataSetChanged();
					break;
				case 7:
					// Each selected row is removed through the iterator, which avoids
					// ConcurrentModificationException.
					for(Iterator<EventInfo> it = list.iterator(); it.hasNext();){
						// Example: with five rows, three of them selected and selectSize 3, the
						// list ends with two rows and selectSize 0. Edit mode stays on, because
						// isShowSelect is not changed.
						if(it.next().isSelect()){
							it.remove();
							selectSize--;
						}
					}
					mLodingDlg.closeDialog();
					Toast.makeText(context, context.getResources()
						.getString(R.string.delete_device_succ), Toast.LENGTH_SHORT).show();
					listAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
		}
	}

    /**
     * Leaves edit mode and clears every flag and selectSize.
     */
    public void resumeView(){
    	// Same steps as the empty-selection branch of EventCancerListener. It is public so code
    	// outside this fragment can reset the view.
    	titleView.setBtnRightEmpty();
        titleView.setBtnRightImage(R.drawable.eventedit);
        titleView.setBtnLeft(R.string.empty);
        titleView.setBtnRightOnclickListener(new EventEditListener());
        isShowSelect = false;
        for(EventInfo vo:list){
			vo.setSelect(false);
        }
        selectSize = 0;
        listAdapter.notifyDataSetChanged();
    };
    
	/**
	 * Sleeps one second on a new thread, then posts what to the handler. An interrupt only prints
	 * the stack trace, and the message is still sent.
	 */
	private void loadData(final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(what);
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing outside edit mode. The list index is position minus one, so position 1
		// toggles row 0 and moves selectSize up or down by one.
		if(isShowSelect){
			EventInfo vo = list.get(position-1);
			if(!vo.isSelect()){
				vo.setSelect(true);
				selectSize++;
			}else {
				vo.setSelect(false);
				selectSize--;
			}
			listAdapter.notifyDataSetChanged();
		}
	}
}
