/*
 * Offers a single-choice list picker for settings screens. The caller passes the options as
 * "datalist", the current value as "currItemStr", the result code as "result_code" and an optional
 * "sss" tag. The tag only picks the back-button label. On start, each item whose name equals the
 * current value is marked. A tap marks only the tapped item and sends its name back under
 * "currItemStr" with the caller's result code, then the screen closes.
 */
package com.example.fuvision.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.fuvision.adapter.GraphicListAdapter;
import com.example.fuvision.entity.GraphicItem;
import com.example.fuvision.listener.TitleLBtnOnclickListener;
import com.example.fuvision.view.TitleBarView;
import com.galraro.dse.R;

import java.util.List;

public class Activity_SelectItem extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private GraphicListAdapter adapter;
	private TitleBarView titleView;
	private List<GraphicItem> datalist;
	private String currItemStr;//当前选中
	private String callerScreen;
	private int RESULT_CODE;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphic_listview);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		currItemStr = bundle.getString("currItemStr");
		callerScreen =bundle.getString("sss");
		datalist = (List<GraphicItem>) bundle.getSerializable("datalist");
		// Bundle.getInt gives 0 when "result_code" is absent, and that value is what setResult
		// sends back.
		RESULT_CODE = bundle.getInt("result_code");
		
		context = Activity_SelectItem.this;
		initTitleBar();
		
		initDataList();
		
		listView = (ListView)findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	/**
	 * 初始化titlebar
	 */
	private void initTitleBar(){
		titleView = (TitleBarView) this.findViewById(R.id.title_bar);
		if(callerScreen !=null){
			if("BB".equals(callerScreen)){
				titleView.setBtnLeft(R.string.device_setting_emailSetup);
			}else if("AA".equals(callerScreen)){
				titleView.setBtnLeft(R.string.device_setting_wifiSetup);
			}else{
				titleView.setBtnLeft(R.string.device_setting_alarmSetup);
			}
			
		}else{
			titleView.setBtnLeft(R.string.device_setting_recordSetup);
		}
		titleView.setBtnLeftImage(R.drawable.back_btn);
		titleView.setBtnLeftOnclickListener(new TitleLBtnOnclickListener(this));
	}
	
	
	/**
	 * Clears every flag, then marks each item whose name equals currItemStr; duplicate names are
	 * all marked, and with no match nothing is shown selected.
	 */
	public void initDataList(){
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
			
			if(currItemStr.equals(item.getName())){
				item.setSelect(true);
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// All flags are cleared first, so exactly one item ends up selected.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem item = datalist.get(i);
			item.setSelect(false);
		}
		GraphicItem selectItem = datalist.get(position);
		selectItem.setSelect(true);
		adapter.notifyDataSetChanged();
		//返回
		Intent returnIn = new Intent();
		returnIn.putExtra("currItemStr", selectItem.getName());
		// Uses the code the caller supplied rather than RESULT_OK, so the caller can tell which
		// picker answered.
		Activity_SelectItem.this.setResult(RESULT_CODE, returnIn);
		Activity_SelectItem.this.finish();
		Activity_SelectItem.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		
	}
}
