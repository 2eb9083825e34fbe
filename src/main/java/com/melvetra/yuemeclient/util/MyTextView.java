/*
 * Text view that always reports itself focused, so a marquee set on it keeps scrolling without
 * having real focus.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字，不获得焦点也能滚动（频道列表的节目名称）
 */
public class MyTextView extends TextView {

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
