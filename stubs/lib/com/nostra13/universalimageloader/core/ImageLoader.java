// Stand-in for Universal Image Loader's ImageLoader: getInstance, init and the
// displayImage(url, view, stubRes, listener) ImageLoad calls. Shows stubRes, loads the URL on a
// worker thread, sets the bitmap on the main thread, then calls the listener.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoader {
	private static ImageLoader instance;
	private ThreadPoolExecutor executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for; a view given a new URL drops the older load. */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** As in the library, only the first configuration counts. */
	public synchronized void init(final ImageLoaderConfiguration config) {
		if (executor != null) {
			return;
		}
		// Always three threads, the library's default pool size; unlike the library, the
		// configuration cannot change it.
		executor = new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
			Thread t = new Thread(r, "uil-loader");
			t.setPriority(config.threadPriority);
			t.setDaemon(true);
			return t;
		});
	}

	public void displayImage(final String uri, final ImageView imageView, int stubRes, final ImageLoadingListener listener) {
		if (executor == null) {
			throw new IllegalStateException("ImageLoader must be init with configuration before using");
		}
		views.put(imageView, uri);
		imageView.setImageResource(stubRes);
		listener.onLoadingStarted();
		executor.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				FailReason reason = FailReason.DECODING_ERROR;
				try (InputStream in = new URL(uri).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					reason = FailReason.IO_ERROR;
				}
				final Bitmap loaded = bitmap;
				final FailReason failReason = reason;
				handler.post(new Runnable() {
					public void run() {
						if (!uri.equals(views.get(imageView))) {
							listener.onLoadingCancelled();
						} else if (loaded == null) {
							listener.onLoadingFailed(failReason);
						} else {
							imageView.setImageBitmap(loaded);
							listener.onLoadingComplete(loaded);
						}
					}
				});
			}
		});
	}
}
