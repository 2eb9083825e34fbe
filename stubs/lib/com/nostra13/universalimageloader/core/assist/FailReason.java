// Stand-in for Universal Image Loader's FailReason (1.x enum): why a load failed.
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	IO_ERROR, DECODING_ERROR
}
