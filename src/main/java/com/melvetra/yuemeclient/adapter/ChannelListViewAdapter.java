/*
 * Binds a list of Endpoint entries to channel rows showing the channel name, current program,
 * broadcast time span and progress, plus a logo. Rows follow the holder pattern: a row is inflated
 * and its views looked up once, and the ChannelHolder is stored as the row's tag. A recycled
 * convertView is then rebound from that tag. The list is held by reference, so the caller owns it
 * and its size drives getCount.
 */
package com.melvetra.yuemeclient.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.model.Endpoint;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.MyTextView;
import com.melvetra.yuemeclient.util.Utils;

import java.util.List;

@SuppressLint("ViewHolder")
public class ChannelListViewAdapter extends BaseAdapter {

	private List<Endpoint> list;
    private Context context;

	public ChannelListViewAdapter(List<Endpoint> list, Context context){
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount(){
		return list.size();
	}

	/**
	 * Returns the position as an Integer, not the Endpoint at that position.
	 */
	@Override
	public Object getItem(int position){
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChannelHolder holder;
        // Inflation and lookups happen only when there is no row to recycle; every other call
        // reuses the views stored in the tag.
        if(convertView==null){
            holder = new ChannelHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dlna_item_live_channel, null);
            holder.channelImage = (ImageView)convertView.findViewById(R.id.liveplay_channel_image);
            holder.channelName = (TextView)convertView.findViewById(R.id.channel_name);
            holder.programName = (MyTextView) convertView.findViewById(R.id.program_name);
            holder.programTime = (TextView)convertView.findViewById(R.id.program_time);
			holder.progressbar = (ProgressBar)convertView.findViewById(R.id.channel_progressbar);
            convertView.setTag(holder);
        } else {

            holder = (ChannelHolder) convertView.getTag();
        }

		holder.channelName.setText(list.get(position).getChannelName());
        holder.programName.setText(list.get(position).getProgramName());
        holder.programTime.setText("播出时间："+Utils.dateStr2ShortStr(list.get(position).getStartTime())+"-"+Utils.dateStr2ShortStr(list.get(position).getEndTime()));
        // ProgressBar.setProgress clamps the value to the range from 0 to the bar's max.
        holder.progressbar.setProgress(list.get(position).getProgress());
		String logoUrl = list.get(position).getLogoUrl();
		// A null or empty logo URL shows the default logo, so a recycled row never keeps the
		// previous channel's logo.
		if((logoUrl != null) && (!logoUrl.equals(""))){
			ImageLoad imageLoad = new ImageLoad();
			imageLoad.MyImageLode2(logoUrl, context, holder.channelImage);
		}else{
			holder.channelImage.setImageResource(R.drawable.dlna_channel_logo);
		}
		return convertView;
	}
}
