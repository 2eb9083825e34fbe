/*
 * ViewPager whose paging can be switched off through the static scrollble flag, which every
 * instance shares. While the flag is false both touch hooks return false, so the pager neither
 * steals nor consumes drags and the page does not change.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止左右滑动的ViewPager，scrollble为false时不响应滑动
 */
public class MyViewPager extends ViewPager {

	public static boolean scrollble = true;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (!scrollble) {
			return false;
		}
		return super.onInterceptTouchEvent(arg0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (!scrollble) {
			return false;
		}
		return super.onTouchEvent(arg0);
	}
}
