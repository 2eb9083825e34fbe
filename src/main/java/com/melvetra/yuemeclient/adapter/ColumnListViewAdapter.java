/*
 * Feeds a ListView from a list of Option rows. Each row shows the option's name in one TextView,
 * and checked options get a highlighted background and title-coloured text. The adapter keeps the
 * caller's list rather than a copy and reads it on every call.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.model.Option;

import java.util.ArrayList;

/**
 * 直播左边的栏目列表，选中的栏目高亮
 */
public class ColumnListViewAdapter extends BaseAdapter {

	private ArrayList<Option> list;
	private Context context;

	public ColumnListViewAdapter(ArrayList<Option> list, Context context) {
		this.list = list;
		this.context = context;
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
			// Inflated without a parent, so layout params from the item layout's root are not
			// applied. A recycled view skips this step and only has its text and colours reset
			// below.
			convertView = LayoutInflater.from(context).inflate(R.layout.dlna_item_live_column, null);
		}
		TextView columnName = (TextView) convertView.findViewById(R.id.liveplay_column_name);
		columnName.setText(list.get(position).getName());
		// Both branches set the background and the text colour. Without that, a recycled row would
		// keep the highlight of the option it showed before.
		if (list.get(position).isChecked()) {	//选中的栏目
			columnName.setBackgroundResource(R.color.dlna_liveplay_program_item_bg_on);
			columnName.setTextColor(context.getResources().getColor(R.color.dlna_liveplay_program_title));
		} else {
			columnName.setBackgroundResource(R.color.dlna_liveplay_program_item_bg);
			columnName.setTextColor(context.getResources().getColor(R.color.dlna_liveplay_column_text));
		}
		return convertView;
	}
}
