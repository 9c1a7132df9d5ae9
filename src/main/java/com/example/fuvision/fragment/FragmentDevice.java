/*
 * Shows the devices in a pull-to-refresh list, opens an add-device screen from the title bar, and
 * opens the player when a tapped device's status and type allow it. The device list is the
 * caller's own ArrayList. It is stored by reference and shared with DeviceListAdapter, so changes
 * made elsewhere show after deviceDataNotify. Work for the host goes out as messages to
 * mainHandler: 2 after a refresh, 7 with a deviceId after a confirmed delete, 8 with a typed
 * password, and 11 forwarding a bundle. FragmentDeviceHandler runs on the thread that ran
 * onCreateView and takes messages from the adapter it is handed to and from GetDataTask.
 */
package com.example.fuvision.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fuvision.activity.Activity_addDevice;
import com.example.fuvision.activity.Activity_main;
import com.example.fuvision.activity.Activity_player;
import com.example.fuvision.adapter.DeviceListAdapter;
import com.example.fuvision.entity.DevInfo;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galraro.dse.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentDevice extends Fragment implements
		AdapterView.OnItemClickListener {
	public View view;
	public Fragment fragment;
	public Context context;
	/**
	 * Starts as a new empty list. The two-argument constructor replaces it with the caller's list
	 * itself, not a copy.
	 */
	public ArrayList<DevInfo> datalist = new ArrayList<DevInfo>();
	public DeviceListAdapter listAdapter;
	private TitleBarView titleView;
	private FragmentDeviceHandler handler;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Set only by the two-argument constructor. Every path that sends to it (refresh, delete,
	 * password entry, case 4) needs that constructor to have been used.
	 */
	private Handler mainHandler;

	public FragmentDevice() {
	}

	public FragmentDevice(Handler mainHandler, ArrayList<DevInfo> list) {
		this.mainHandler = mainHandler;
		this.datalist = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The order matters here. handler must exist before the adapter is built, because the
		// adapter receives it. initRefreshScrollView assigns mPullRefreshListView, which
		// setAdapter and setOnItemClickListener then use.
		view = inflater
				.inflate(R.layout.fragment_device_layout, container, false);
		context = view.getContext();
		this.fragment = this;
		handler = new FragmentDeviceHandler();
		initTitleBar();
		initRefreshScrollView();
		listAdapter = new DeviceListAdapter(this, datalist,handler);
		mPullRefreshListView.setAdapter(listAdapter);
		mPullRefreshListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		titleView = (TitleBarView) view.findViewById(R.id.title_bar);
		titleView.setTitleText(R.string.fragment1_title);
		titleView.setBtnRightImage(R.drawable.device_add_icon);
		titleView.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addIntent = new Intent();
				addIntent.setClass(fragment.getActivity(),
						Activity_addDevice.class);
				// The activity, not the fragment, starts the add screen, so the result comes back
				// to the activity's onActivityResult under Activity_main.REQUEST_CODE.
				fragment.getActivity().startActivityForResult(addIntent, Activity_main.REQUEST_CODE);
				fragment.getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
	}

	/**
	 * Redraws rows after datalist was changed by its owner. listAdapter is assigned only in
	 * onCreateView, so this call is valid only after that has run.
	 */
	public void deviceDataNotify() {
		listAdapter.notifyDataSetChanged();
	}

	private void initRefreshScrollView() {
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.scrollview);
		mPullRefreshListView.getLoadingLayoutProxy().setPullLabel(
				getResources().getString(R.string.pull_to_refresh));
		mPullRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(
				getResources().getString(R.string.more));
		mPullRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
				getResources().getString(R.string.release_to_refresh));
		// Only a pull down from the top starts a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Each pull starts a new GetDataTask, which drives the refresh through
						// message 5 and ends the spinner in onPostExecute.
						new GetDataTask().execute();

					}
				});
	}

	/**
	 * Every device gets status "2", which the fragment uses as its offline status. Example: after
	 * a refresh, onItemClick opens the player only for wType 2 devices, and a wType 1 device shows
	 * the offline message until something sets its status to "1". The host is then told through
	 * message 2.
	 */
	public void onRefresh() {
		for (DevInfo info : datalist) {
			info.setStatus("2");
		}
		listAdapter.notifyDataSetChanged();
		mainHandler.sendEmptyMessage(2);
	}

	/**
	 * Built without a Looper in onCreateView, so it is bound to the UI thread, and handleMessage
	 * can touch views and the adapter.
	 */
	class FragmentDeviceHandler extends Handler {

		public FragmentDeviceHandler() {
		}

		public FragmentDeviceHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 2:
					// ask for confirmation before deleting the device
					int position = msg.arg1;
					// arg1 is used as a datalist index as it stands, with no offset, unlike the
					// click position in onItemClick.
					final DevInfo di = datalist.get(position);
					View dview = LayoutInflater.from(fragment.getActivity())
							.inflate(R.layout.notice_dialog, null);
					TextView t1 = (TextView) dview.findViewById(R.id.dialog_title1);
					t1.setText(fragment.getActivity().getResources()
							.getString(R.string.confrim_delete_device));
					TextView t2 = (TextView) dview.findViewById(R.id.dialog_title2);
					// String.valueOf turns a null alias into the text "null" instead of failing.
					t2.setText(String.valueOf(di.getAlias()) + "(" + di.getDevid() + ")?");
					t2.setVisibility(View.VISIBLE);
					new AlertDialog.Builder(fragment.getActivity())
							.setTitle(null)
							.setView(dview)
							.setPositiveButton(fragment.getActivity().getResources()
									.getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
															int whichButton) {
											// Runs only on OK, and the negative button does
											// nothing. di is final so the listener captures the
											// row chosen when the dialog opened, even if datalist
											// changes meanwhile.
											Message deleteMsg = new Message();
											deleteMsg.what = 7;
											Bundle bund = new Bundle();
											bund.putString("deviceId", di.getDevid());
											deleteMsg.setData(bund);
											mainHandler.sendMessage(deleteMsg);
										}
									})
							.setNegativeButton(fragment.getActivity().getResources()
									.getString(R.string.cancer), null)
							.show();
					break;
				case 4:
					// Forwards the incoming bundle unchanged to mainHandler as what 11, inside a
					// new Message.
					Bundle bd = msg.getData();
					Message mss = new Message();
					mss.setData(bd);
					mss.what = 11;
					mainHandler.sendMessage(mss);
					break;
				case 5:
					onRefresh();
					break;
				case 6:
					listAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		}
	}


	/**
	 * The background step does no loading itself. It only posts message 5, so onRefresh runs on
	 * the UI thread through the handler. onPostExecute, also on the UI thread, stamps the
	 * last-updated label and closes the refresh indicator.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String value = "";
			handler.sendEmptyMessage(5);
			return value;
		}

		@Override
		protected void onPostExecute(String result) {
			// The time is the moment the task finishes, formatted by Utils.mdSdf.
			mPullRefreshListView
					.getLoadingLayoutProxy()
					.setLastUpdatedLabel(
							Utils.mdSdf.format(new Date()));
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// The click position is one ahead of the datalist index, so position 1 reads datalist
		// index 0.
		DevInfo de = datalist.get(position - 1);
		int wtype = de.getwType();
		// The player can open for status "1" of any type, or for status "2" when wType is 2.
		// Example: wType 2 with status "2" opens directly, and wType 1 with status "2" falls to
		// the offline message.
		if ("1".equals(de.getStatus()) || ((wtype == 2) && "2".equals(de.getStatus()))) {
			if (wtype == 1) {
				// A wType 1 device opens in three ways, checked in order: an entry in
				// Activity_main.distinctDevice, which is copied into hkid before the DevInfo is
				// serialized; a matching stored password; or a saved non-empty access key. If none
				// of these holds, the user is asked for a password.
				if (Activity_main.distinctDevice.get(de.getDevid()) != null) {
					de.setHkid(Activity_main.distinctDevice.get(de.getDevid()));
					Intent playerIntent = new Intent();
					playerIntent.setClass(getActivity(), Activity_player.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("devInfo", de);
					playerIntent.putExtras(mBundle);
					getActivity().startActivity(playerIntent);
					getActivity().overridePendingTransition(
							R.anim.slide_in_right, R.anim.slide_out_left);
				}else{
					if(de.getEncryptionpwd().equals(de.getPasswordstr())){
						Intent playerIntent = new Intent();
						playerIntent.setClass(getActivity(), Activity_player.class);
						Bundle mBundle = new Bundle();
						mBundle.putSerializable("devInfo", de);
						playerIntent.putExtras(mBundle);
						getActivity().startActivity(playerIntent);
						getActivity().overridePendingTransition(
								R.anim.slide_in_right, R.anim.slide_out_left);
					}else{
						// The key is read from preferences under "accessKey" followed by the
						// device id. Both null and empty mean no key.
						String accessKey = Utils.getValueFromPrefrence(fragment.getActivity(), "accessKey" + de.getDevid());
						if(accessKey != null&& !"".equals(accessKey)){
							Intent playerIntent = new Intent();
							playerIntent.setClass(getActivity(), Activity_player.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("devInfo", de);
							playerIntent.putExtras(mBundle);
							getActivity().startActivity(playerIntent);
							getActivity().overridePendingTransition(
									R.anim.slide_in_right, R.anim.slide_out_left);
						}else{
							alertEntryPWD(de.getEncryptionpwd(),de.getDevid());
						}
					}
				}
			} else {
				Intent playerIntent = new Intent();
				playerIntent.setClass(getActivity(), Activity_player.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("devInfo", de);
				playerIntent.putExtras(mBundle);
				getActivity().startActivity(playerIntent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		} else {
			Utils.alertMessage(getActivity(),R.string.device_offline, null, null);
		}
	}

	/**
	 * Shows a dialog asking for the device password, with the keyboard opened on the text field.
	 * OK with text sends what 8 to mainHandler carrying the typed value, the expected access
	 * password and the device id; checking them is left to the host.
	 */
	private void alertEntryPWD(final String accessPwd,final String devid) {
		LayoutInflater factory = LayoutInflater.from(fragment.getActivity());
		View attachDialog = factory
				.inflate(R.layout.texteditor_dialog, null);
		final EditText nameText = (EditText) attachDialog
				.findViewById(R.id.editText);
		TextView dialog_title1 = (TextView) attachDialog
				.findViewById(R.id.dialog_title1);
		TextView dialog_title2 = (TextView) attachDialog
				.findViewById(R.id.dialog_title2);
		dialog_title1.setText(fragment.getActivity().getResources()
				.getString(R.string.access_dev_error));
		dialog_title2.setText(fragment.getActivity().getResources()
				.getString(R.string.regist_pwd_d));
		nameText.setText("");
		nameText.setFocusable(true);
		nameText.setFocusableInTouchMode(true);
		nameText.requestFocus();

		// Moves the cursor to the end of any text in the field.
		CharSequence text = nameText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}

		// showSoftInput is delayed 180 ms because the dialog is shown only at the end of this
		// method. The field must be on screen and focused before the keyboard can attach.
		// The timer's thread ends once the keyboard is asked for.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) nameText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(nameText, 0);
				timer.cancel();
			}
		}, 180);

		new AlertDialog.Builder(fragment.getActivity())
				.setTitle(null)
				.setView(attachDialog)
				.setPositiveButton(
						fragment.getActivity().getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int whichButton) {
								String newPwd = nameText.getText().toString();
								// The dialog closes on OK even for empty input, so the user gets
								// only a toast and must tap the device again to retry.
								if ("".equals(newPwd)) {
									Toast.makeText(fragment.getActivity(),fragment.getActivity().getResources()
											.getString(R.string.access_dev_error) , Toast.LENGTH_SHORT).show();
								} else {
									Message message = new Message();
									Bundle data = new Bundle();
									data.putString("newPwd", newPwd);
									data.putString("accessPwd", accessPwd);
									data.putString("devid", devid);
									message.what = 8;
									message.setData(data);
									mainHandler.sendMessage(message);
								}
							}
						})
				.setNegativeButton(fragment.getActivity().getResources().getString(R.string.cancer),null).create().show();
	}
}
