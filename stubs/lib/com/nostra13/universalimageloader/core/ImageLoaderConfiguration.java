// Stand-in for Universal Image Loader's ImageLoaderConfiguration: the Builder chain ImageLoad calls.
package com.nostra13.universalimageloader.core;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public final class ImageLoaderConfiguration {
	final int threadPriority;

	private ImageLoaderConfiguration(Builder builder) {
		threadPriority = builder.threadPriority;
	}

	public static class Builder {
		private int threadPriority = Thread.NORM_PRIORITY - 1;

		public Builder(Context context) {
		}

		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		/** The stand-in keeps no memory cache, so one size per image holds already. */
		public Builder denyCacheImageMultipleSizesInMemory() {
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator generator) {
			// Ignored; the library names disc-cached files with it.
			return this;
		}

		/** The stand-in's loader queue is FIFO. */
		public Builder tasksProcessingOrder(QueueProcessingType tasksProcessingType) {
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
