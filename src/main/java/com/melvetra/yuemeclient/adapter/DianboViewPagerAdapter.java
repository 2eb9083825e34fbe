/*
 * Supplies an auto-scrolling pager with one full-size poster ImageView per Product. Each poster is
 * loaded from the product's image URL, and tapping it opens that product. Pages are added to and
 * removed from the pager held in the field, not the container passed in. Each page view is also
 * the key object, which isViewFromObject compares by identity.
 */
package com.melvetra.yuemeclient.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.melvetra.yuemeclient.api.Product;
import com.melvetra.yuemeclient.ui.MoreActivity;
import com.melvetra.yuemeclient.util.ImageLoad;
import com.melvetra.yuemeclient.util.Utils;

import java.util.ArrayList;

/**
 * 点播页轮播图：每个节目一页海报，点击进入节目详情
 */
public class DianboViewPagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Product> list;
	private AutoScrollViewPager viewPager;

	public DianboViewPagerAdapter(Context context, ArrayList<Product> list, AutoScrollViewPager viewPager) {
		this.context = context;
		this.list = list;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		new ImageLoad().MyImageLode(list.get(position).getImageUrl(), context, imageView);
		// position is captured as final, so a tap opens whatever product sits at that index in the
		// list when tapped.
		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.print("melvetra", "viewpager position = " + position);
				MoreActivity.openProgram(context, list.get(position));
			}
		});
		// The view is added to viewPager instead of container, and destroyItem removes it from the
		// same pager, so adds and removes stay paired.
		viewPager.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page view itself, the same object instantiateItem returned for that
		// position.
		viewPager.removeView((View) object);
	}
}
