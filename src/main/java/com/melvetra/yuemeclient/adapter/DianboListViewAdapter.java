/*
 * Renders category rows, each with a title, a "more" link and six poster tiles taken from the
 * first six items of its Category. getView binds the images and program names for item indices 0
 * to 5 and attaches click listeners. A tile opens a single-program or multi-program detail screen,
 * chosen by that item's series flag. The title bar and the "more" text open the category list by
 * intent action. Rows are recycled through a Holder1 tag, and all listeners are created again on
 * every bind, so a recycled row always acts for its current position.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.model.Category;
import com.melvetra.yuemeclient.ui.MoreProgramInfoActivity;
import com.melvetra.yuemeclient.ui.SingleProgramInfoActivity;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.Utils;

import java.util.List;

public class DianboListViewAdapter extends BaseAdapter{

	private List<Category> list;

	private Context context;

	private static int instanceCount = 0;
	
	public DianboListViewAdapter(Context context, List<Category> list){
		this.context = context;
		this.list = list;
		Log.d("applog", "DianboListViewAdapter");
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Category.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {

		Holder1 holder;
		// The text views and the title layout are looked up only on first inflation; the image
		// views are looked up again on every bind below.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.dlna_item_dianbolistview, null);
			
			holder = new Holder1();

			holder.title = (TextView) convertView.findViewById(R.id.dianbo_listview_title);
			holder.more = (TextView) convertView.findViewById(R.id.dianbo_listview_more);
			
			holder.textView1 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview1);
			holder.textView2 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview2);
			holder.textView3 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview3);
			holder.textView4 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview4);
			holder.textView5 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview5);
			holder.textView6 =(TextView) convertView.findViewById(R.id.dianbo_listview_textview6);
			holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.dianbo_listview_title_layout);

			convertView.setTag(holder);
		} else {
			holder = (Holder1) convertView.getTag();
		}
		
		// Each category must hold at least six items, because get(0) to get(5) are called
		// unconditionally. A category with four items, for example, throws
		// IndexOutOfBoundsException at get(4).
		holder.image1 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image1);
		String url1 = list.get(position).getItems().get(0).getImageUrl();
		// A new ImageLoad is made for each tile on each bind, and MyImageLode loads the URL into
		// that tile.
		ImageLoad imageLoad1 = new ImageLoad();
		imageLoad1.MyImageLode(url1, context, holder.image1);
		
		holder.image2 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image2);
		String url2 = list.get(position).getItems().get(1).getImageUrl();
		ImageLoad imageLoad2 = new ImageLoad();
		imageLoad2.MyImageLode(url2, context, holder.image2);
		
		holder.image3 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image3);
		String url3 = list.get(position).getItems().get(2).getImageUrl();
		ImageLoad imageLoad3 = new ImageLoad();
		imageLoad3.MyImageLode(url3, context, holder.image3);
		
		holder.image4 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image4);
		String url4 = list.get(position).getItems().get(3).getImageUrl();
		ImageLoad imageLoad4 = new ImageLoad();
		imageLoad4.MyImageLode(url4, context, holder.image4);
		
		holder.image5 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image5);
		String url5 = list.get(position).getItems().get(4).getImageUrl();
		ImageLoad imageLoad5 = new ImageLoad();
		imageLoad5.MyImageLode(url5, context, holder.image5);
		
		holder.image6 = (ImageView)convertView.findViewById(R.id.dianbo_listview_image6);
		String url6 = list.get(position).getItems().get(5).getImageUrl();
		ImageLoad imageLoad6 = new ImageLoad();
		imageLoad6.MyImageLode(url6, context, holder.image6);
					
		holder.title.setText(list.get(position).getName());
		holder.textView1.setText(list.get(position).getItems().get(0).getProgramName());
		holder.textView2.setText(list.get(position).getItems().get(1).getProgramName());
		holder.textView3.setText(list.get(position).getItems().get(2).getProgramName());
		holder.textView4.setText(list.get(position).getItems().get(3).getProgramName());
		holder.textView5.setText(list.get(position).getItems().get(4).getProgramName());
		holder.textView6.setText(list.get(position).getItems().get(5).getProgramName());
		
		// The listener captures the final position and reads the list only at click time, so it
		// acts on whatever item is at that index when the tile is tapped.
		holder.image1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.print("melvetra", "position = " + position);
				Intent intent = new Intent();
				// Series flag 0 opens the single-program screen and 1 opens the multi-program screen;
				// any other value leaves the intent without a target class, and nothing opens.
				if (list.get(position).getItems().get(0).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(0)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				// getComponent becomes non-null only through one of the setClass calls above, and
				// the check below relies on that.
				intent.putExtra("programid", list.get(position).getItems()
						.get(0).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		// Tiles 2 to 6 repeat the tile-1 routing for items 1 to 5, so a change to the routing must
		// be made in all six listeners.
		holder.image2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (list.get(position).getItems().get(1).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(1)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				intent.putExtra("programid", list.get(position).getItems()
						.get(1).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		holder.image3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (list.get(position).getItems().get(2).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(2)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				intent.putExtra("programid", list.get(position).getItems()
						.get(2).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		holder.image4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (list.get(position).getItems().get(3).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(3)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				intent.putExtra("programid", list.get(position).getItems()
						.get(3).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		holder.image5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (list.get(position).getItems().get(4).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(4)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				intent.putExtra("programid", list.get(position).getItems()
						.get(4).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		holder.image6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				if (list.get(position).getItems().get(5).getSeriesFlag() == 0) {
					intent.setClass(context, SingleProgramInfoActivity.class);
				} else if (1 == list.get(position).getItems().get(5)
						.getSeriesFlag()) {
					intent.setClass(context, MoreProgramInfoActivity.class);
				}
				intent.putExtra("programid", list.get(position).getItems()
						.get(5).getProgramId());
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
		
		// The category list screen is reached by an action string rather than a class. The intent
		// carries the category code as categoryID and the category name as style.
		holder.more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intents = new Intent("com.melvetra.yuemeclient.ui.MOREACTIVITY");
				intents.putExtra("categoryID", list.get(position).getCode());
				intents.putExtra("style", list.get(position).getName());
				// Unlike the tile listeners there is no check here, and startActivity throws
				// ActivityNotFoundException if no activity handles the action.
				context.startActivity(intents);
			}
		});
		
		// Sends the same intent as the "more" link, so both open the same screen for this
		// category.
		holder.titleLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intents = new Intent("com.melvetra.yuemeclient.ui.MOREACTIVITY");
				intents.putExtra("categoryID", list.get(position).getCode());
				intents.putExtra("style", list.get(position).getName());
				context.startActivity(intents);
			}
		});

		return convertView;
	}
}
