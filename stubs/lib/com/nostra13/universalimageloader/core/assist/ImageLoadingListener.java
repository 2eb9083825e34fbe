// Stand-in for Universal Image Loader's (1.x) ImageLoadingListener: called on the main thread.
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public interface ImageLoadingListener {
	void onLoadingStarted();

	void onLoadingFailed(FailReason failReason);

	void onLoadingComplete(Bitmap loadedImage);

	void onLoadingCancelled();
}
