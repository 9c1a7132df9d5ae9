/*
 * Builds the account settings tab: onCreateView inflates the layout, looks up each row, shows the
 * stored username and sets the message notification switch from the stored "MessageNotify" value.
 * It then calls initTitleBar to set the title and viewOnclick to attach the handlers. The handlers
 * read the activity, context and row fields set in onCreateView, so viewOnclick must run after
 * those lookups. Rows open the password, about and login screens or an email chooser. Logout first
 * copies the current username and password into the last-login preferences and then clears them.
 */
package com.example.fuvision.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.fuvision.activity.Activity_about;
import com.example.fuvision.activity.Activity_login;
import com.example.fuvision.activity.Activity_modifyPwd;
import com.example.fuvision.util.TableDeviceInfoUtil;
import com.example.fuvision.util.Utils;
import com.example.fuvision.view.TitleBarView;
import com.example.fuvision.view.UISwitchButton;
import com.galraro.dse.R;

public class FragmentMore extends Fragment {

	private TextView   account_textview;
	public View view;
	
	public Context context;
    private FragmentActivity            activity;
	private RelativeLayout modifyPwd_layout;
	private RelativeLayout login_out_Btn;
	private RelativeLayout more_about_layout;
	private RelativeLayout more_help_layout;
	private RelativeLayout more_feeback_layout;
	private UISwitchButton openMessegNotify;
	
	private TitleBarView titleView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.fragment_more_layout, container, false);
		activity = this.getActivity();
		// Taken from the inflated view; the handlers use it for preferences, resources and
		// dialogs.
		context   = view.getContext();
		
		modifyPwd_layout = (RelativeLayout) view.findViewById(R.id.modifyPwd_layout);
		
		login_out_Btn = (RelativeLayout) view.findViewById(R.id.login_out_Btn);
		more_help_layout = (RelativeLayout) view.findViewById(R.id.more_help_layout);
		more_feeback_layout = (RelativeLayout) view.findViewById(R.id.more_feeback_layout);
		more_about_layout = (RelativeLayout) view.findViewById(R.id.more_about_layout);
		
		account_textview = (TextView)view.findViewById(R.id.account_textview);
		
		account_textview.setText(Utils.getValueFromPrefrence(context, "username"));
		
		openMessegNotify = (UISwitchButton)view.findViewById(R.id.switch_openMessageNotify);
		String IsOpen = Utils.getValueFromPrefrence(context, "MessageNotify");
		// Null, empty or "NO" leaves the switch off, and any other stored value turns it on. This
		// runs before viewOnclick attaches the change listener, so setting the initial state does
		// not write the preference back.
		if(IsOpen == null || "".equals(IsOpen) || "NO".equals(IsOpen)){
			openMessegNotify.setChecked(false);
		}else{
			openMessegNotify.setChecked(true);
		}
		initTitleBar();
		viewOnclick();
		
		return view;
	}
	private void initTitleBar() {
		titleView = (TitleBarView) view.findViewById(R.id.title_bar); 
		titleView.setTitleText(R.string.fragment4_title);
	}
	
	public void viewOnclick(){
		modifyPwd_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent mainIntent = new Intent(activity, Activity_modifyPwd.class);
				startActivity(mainIntent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		login_out_Btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				
				// This local view hides the field; it is inflated with no parent because the
				// dialog hosts it.
				View view = layoutInflater.inflate(R.layout.notice_dialog, null);
				TextView t1 = (TextView)view.findViewById(R.id.dialog_title1);
				t1.setText(context.getResources().getString(R.string.notice_login_out));
				// The cancel button has a null listener, so it only closes the dialog.
				new AlertDialog.Builder(context)
				.setTitle(null)
				.setView(view)
				.setPositiveButton( context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//删除当前登陆的用户
						String username = Utils.getValueFromPrefrence(context, "username");
						// Deletes rows by the "username" column using the current stored name,
						// while that preference still holds it.
						new TableDeviceInfoUtil(context).delete("username", username);
						// These reads must come before the preferences are cleared below;
						// otherwise the last-login values would be saved as empty strings.
						String loginUsername = Utils.getValueFromPrefrence(context,"username");
						String loginUserpwd  = Utils.getValueFromPrefrence(context,"userpwd");
						//保存上一次登陆的账号
						Utils.setValueToPrefrence(context, "lastLoginUsername",loginUsername);
						Utils.setValueToPrefrence(context, "lastLoginUserpwd" ,loginUserpwd);
						//清空当前账号
						Utils.setValueToPrefrence(context, "username","");
						Utils.setValueToPrefrence(context, "userpwd" ,"");
						//登陆退出，跳到登陆界面
						Intent mainIntent = new Intent(activity, Activity_login.class);
						startActivity(mainIntent);
						activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						// Finishing the host activity means Back from the login screen does not
						// return here.
						activity.finish();
					}
				})
				.setNegativeButton(context.getResources().getString(R.string.cancer), null).show();
			}
		});
		
		//关于
		more_about_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent mainIntent = new Intent(activity, Activity_about.class);
				startActivity(mainIntent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		//帮助
		more_help_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
			}
		});
		
		//反馈
		more_feeback_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){	
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
				// The address, subject and body come from string resources, and CC is an empty
				// array.
				Uri uri = Uri.parse("mailto:"+context.getResources().getString(R.string.feedback_sendto));  
				String[] email = {};  
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);  
				intent.putExtra(Intent.EXTRA_CC, email); // 抄送人  
				intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_title)); // 主题  
				intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.feedback_content)); // 正文  
				startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.feedback_select_app)));  
			}
		});
		
		openMessegNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Stores exactly "YES" or "NO"; DataUtil.insertEvent shows notifications only for
				// "YES".
				if(isChecked){
					Utils.setValueToPrefrence(context, "MessageNotify", "YES");
				}else{
					Utils.setValueToPrefrence(context, "MessageNotify", "NO");
				}
			}
		});
	}
	
	
	
	

}
