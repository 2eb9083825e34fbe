/*
 * Dialog with the given theme and layout whose window is then sized to the given width and height
 * in pixels, overriding the theme's own size.
 */
package com.melvetra.yuemeclient.util;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * 按给定宽高、布局和样式显示的对话框
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int width, int height, int layout, int style) {
		super(context, style);
		setContentView(layout);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}
}
