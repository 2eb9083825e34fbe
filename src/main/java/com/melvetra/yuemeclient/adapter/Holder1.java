/*
 * Holds one category row's views: six poster images with six matching name texts, the title, the
 * "more" link and the clickable title layout.
 */
package com.melvetra.yuemeclient.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class Holder1 {
	ImageView image1;
	ImageView image2;
	ImageView image3;
	ImageView image4;
	ImageView image5;
	ImageView image6;
	TextView title;
	TextView more;
	TextView textView1;
	TextView textView2;
	TextView textView3;
	TextView textView4;
	TextView textView5;
	TextView textView6;
	RelativeLayout titleLayout;
}
