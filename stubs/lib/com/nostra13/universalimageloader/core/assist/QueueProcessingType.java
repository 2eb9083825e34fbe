// Stand-in for Universal Image Loader's QueueProcessingType: the order queued loads run in (the
// stand-in's queue is first in, first out).
package com.nostra13.universalimageloader.core.assist;

public enum QueueProcessingType {
	/**
	 * The library also has LIFO.
	 */
	FIFO
}
