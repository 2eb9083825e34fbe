/*
 * Binds a channel's schedule, a list of Station entries, to program rows, rebinding recycled rows
 * through the LiveChannelHolder kept as each row's tag. Each bind first applies the
 * state-dependent look, then sets the program name and a "播出时间：" label. The label shows the start
 * and end times, each shortened by Utils.dateStr2ShortStr, joined by a hyphen.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.model.Station;
import com.melvetra.yuemeclient.util.Utils;

import java.util.List;

/**
 * Lists a channel's programs; each Station's play state selects the play-state icon and the text
 * colours.
 */
public class LivePorgramListViewAdapter extends BaseAdapter {

	private List<Station> list;
	private Context context;

	public LivePorgramListViewAdapter(Context context, List<Station> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows and getItem and getView are not
		// asked for any position.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters, this returns the Station itself.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LiveChannelHolder holder;
		if (convertView == null) {
			holder = new LiveChannelHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dlna_item_live_channel_program, null);
			holder.playState = (ImageView) convertView
					.findViewById(R.id.live_channel_program_state_imageview);
			holder.programName = (TextView) convertView
					.findViewById(R.id.live_channel_program_name_textview);
			holder.programTime = (TextView) convertView
					.findViewById(R.id.live_channel_program_time_textview);
			convertView.setTag(holder);
		} else {
			holder = (LiveChannelHolder) convertView.getTag();
		}
		// Play state 2 marks the program that is on air and gets the highlight colour. Every other
		// value uses the plain colours.
		if (list.get(position).getPlayState() == 2) {
			// Both branches set both colours on every bind, so a recycled row never keeps another
			// program's highlight.
			holder.programName.setTextColor(Color.parseColor("#e28705"));
			holder.programTime.setTextColor(Color.parseColor("#e28705"));
			holder.playState
					.setBackgroundResource(R.drawable.dlna_live_program_liveplay);
		} else {
			holder.programName.setTextColor(Color.parseColor("#4C4948"));
			holder.programTime.setTextColor(Color.parseColor("#c8c9ca"));
			// States 0, 1 and 3 each pick an icon. Any other value leaves whatever background this
			// recycled view last had, since the background is not reset.
			if (list.get(position).getPlayState() == 0) {
				holder.playState
						.setBackgroundResource(R.drawable.dlna_live_program_replay);
			} else if (list.get(position).getPlayState() == 1) {
				holder.playState
						.setBackgroundResource(R.drawable.dlna_live_program_replay_nourl);
			} else if (list.get(position).getPlayState() == 3) {
				holder.playState
						.setBackgroundResource(R.drawable.dlna_live_program_laterplay);
			}
		}

		holder.programName.setText(list.get(position).getProgramName());
		String startTime = Utils.dateStr2ShortStr(list.get(position).getStartTime());
        String endTime = Utils.dateStr2ShortStr(list.get(position).getEndTime());
        holder.programTime.setText("播出时间："+startTime+"-"+endTime);
		
		return convertView;
	}

}
