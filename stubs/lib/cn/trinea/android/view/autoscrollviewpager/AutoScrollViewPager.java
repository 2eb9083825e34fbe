// Stand-in for Trinea's AutoScrollViewPager: a support-v4 ViewPager that turns to the next page
// every interval by a Handler; only the members DianboActivity calls.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
	public static final int SLIDE_BORDER_MODE_NONE = 0;
	/** At the first or last page a further swipe is left to the parent view. */
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;
	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	private boolean stopScrollWhenTouch = true;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean isBorderAnimation = true;
	private double autoScrollFactor = 1.0;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private float downX = 0f;
	private DurationScroller scroller;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT) {
				scroller.factor = autoScrollFactor;
				scrollOnce();
				scroller.factor = 1.0;
				sendScrollMessage(interval + scroller.getDuration());
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			scroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		} catch (Exception e) {
			// A reflection failure throws here, whereas the library's pager only prints the stack
			// trace and keeps running without its duration-scaling scroller.
			throw new IllegalStateException(e);
		}
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delay) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	/** Next page; after the last page it goes back to the first. */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next == adapter.getCount()) {
			setCurrentItem(0, isBorderAnimation);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (stopScrollWhenTouch) {
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if (action == MotionEvent.ACTION_UP && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		// Only NONE and TO_PARENT are defined here; the library also has a cycle border mode
		// (value 1), which this stub treats like NONE.
		if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
			float touchX = ev.getX();
			if (action == MotionEvent.ACTION_DOWN) {
				downX = touchX;
			}
			int pageCount = getAdapter() == null ? 0 : getAdapter().getCount();
			if ((getCurrentItem() == 0 && downX <= touchX) || (getCurrentItem() == pageCount - 1 && downX >= touchX)) {
				getParent().requestDisallowInterceptTouchEvent(false);
				return super.dispatchTouchEvent(ev);
			}
		}
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		this.slideBorderMode = slideBorderMode;
	}

	/** Whether the jump from the last page back to the first is animated. */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/** Stretches the page-turn animation of an automatic turn by this factor. */
	public void setAutoScrollDurationFactor(double autoScrollFactor) {
		this.autoScrollFactor = autoScrollFactor;
	}

	private static class DurationScroller extends Scroller {
		double factor = 1.0;

		DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
