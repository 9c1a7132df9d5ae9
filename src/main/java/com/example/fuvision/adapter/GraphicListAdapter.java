/*
 * Adapts a list of GraphicItem to rows that show each item's name and a check box set from its
 * select flag. The list is held by reference, so a caller that changes items or their flags and
 * then notifies the adapter sees the change. Rows are reused when the ListView passes a
 * convertView.
 */
package com.example.fuvision.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.fuvision.entity.GraphicItem;
import com.galraro.dse.R;

import java.util.List;

/**
 * 选择列表：每行显示名称，选中的一项打勾
 */
public class GraphicListAdapter extends BaseAdapter {

	private Context context;
	private List<GraphicItem> list;

	public GraphicListAdapter(Context context, List<GraphicItem> list) {
		this.context = context;
		// Not copied; later changes the caller makes to this list show up on the next redraw.
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.graphic_level_line, parent, false);
		}
		GraphicItem item = list.get(position);
		// Looked up on every call, because no view holder is kept.
		TextView dev_line_text = (TextView) convertView.findViewById(R.id.dev_line_text);
		CheckBox dev_choice_cb = (CheckBox) convertView.findViewById(R.id.dev_choice_cb);
		dev_line_text.setText(item.getName());
		// Set on every call, so a reused row never keeps the previous item's check state.
		dev_choice_cb.setChecked(item.isSelect());
		return convertView;
	}
}
