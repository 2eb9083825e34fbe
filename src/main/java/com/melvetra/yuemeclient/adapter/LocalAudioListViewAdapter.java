/*
 * Lists ContentItem entries as rows with a 1-based number and the item's title, taken from
 * toString. Row views are reused when the ListView passes one back.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.dlna.ContentItem;

import java.util.ArrayList;

/**
 * 本地音乐列表：序号和名称
 */
public class LocalAudioListViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ContentItem> list;

	public LocalAudioListViewAdapter(Context context, ArrayList<ContentItem> list) {
		this.context = context;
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
			// Inflated only when no recycled view is given. Both text fields are overwritten
			// below, so reuse leaves no stale text, and the number shown is position plus one.
			convertView = LayoutInflater.from(context).inflate(R.layout.dlna_item_local_audio, null);
		}
		((TextView) convertView.findViewById(R.id.local_audio_num)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.local_audio_name)).setText(list.get(position).toString());
		return convertView;
	}
}
