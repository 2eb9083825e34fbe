/*
 * Decodes an image file shrunk toward the requested width and height and shows it, falling back to
 * a default resource when decoding fails. One shared instance is created lazily.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * 显示SD卡上缓存的图片，按给定宽高缩放
 */
public class ImageManager3 {

	private static ImageManager3 imageManager;

	public static ImageManager3 from(Context context) {
		if (imageManager == null) {
			imageManager = new ImageManager3();
		}
		return imageManager;
	}

	public void displayImage(ImageView imageView, String filePath, int defaultRes, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first decode reads only the size into outWidth and outHeight and allocates no
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// 先按2的倍数缩小解码，再缩放到w×h
		options.inSampleSize = 1;
		// Doubles the sample size while the result stays at least w by h: an 800x600 file for
		// 200x150 gives 2, then 4 (decoding at 200x150), then stops.
		while (options.outWidth / (options.inSampleSize * 2) >= w
				&& options.outHeight / (options.inSampleSize * 2) >= h) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			Utils.print("melvetra", "decode failed: " + filePath);
			imageView.setImageResource(defaultRes);
			return;
		}
		imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, w, h, true));
	}
}
