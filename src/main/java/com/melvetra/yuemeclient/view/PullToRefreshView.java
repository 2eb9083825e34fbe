/*
 * Wraps one list (the AdapterView child from XML) with a header above and a footer below, both
 * hidden until used. onInterceptTouchEvent watches each drag and claims it once it moves past the
 * touch slop, either downward with the list at its top or upward with the list at its bottom,
 * provided the matching listener is set. onTouchEvent then shows the header or footer with its
 * hint, and on a release past mRefreshHeight shows a progress bar and calls the listener.
 * mRefreshing blocks further pulls until the owner calls onHeaderRefreshComplete or
 * onFooterRefreshComplete.
 */
package com.melvetra.yuemeclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.util.DipPxUtil;

/**
 * 包着一个列表的布局：列表在顶部时下拉刷新，在底部时上拉加载
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_UP_STATE = 0;		//上拉
	private static final int PULL_DOWN_STATE = 1;	//下拉

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mFooterTextView;
	private ProgressBar mHeaderProgressBar;
	private ProgressBar mFooterProgressBar;
	private AdapterView<?> mAdapterView;

	/**
	 * Raw screen Y of the last ACTION_DOWN, so deltas are not affected by this view moving or by
	 * the header appearing.
	 */
	private int mDownY;
	/**
	 * Set only when onInterceptTouchEvent claims a gesture; onTouchEvent uses it to choose between
	 * header and footer.
	 */
	private int mPullState;
	/**
	 * True from a release past the threshold until the matching complete call; in that time no
	 * pull starts and touches are swallowed.
	 */
	private boolean mRefreshing = false;
	private int mRefreshHeight;		//拉过这个距离松开才刷新

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp, for example 120 px at density 2.
		mRefreshHeight = DipPxUtil.dip2px(context, 60);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The first child from XML must be an AdapterView; anything else fails the cast.
		mAdapterView = (AdapterView<?>) getChildAt(0);
		// Zero height with weight 1 lets the list take the space left between header and footer.
		mAdapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.dlna_refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.dlna_refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
		// Index 0 puts the header above the list; the footer is appended after it.
		addView(mHeaderView, 0);
		addView(mFooterView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		// ACTION_DOWN is never intercepted, so taps and normal scrolls still reach the list.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
			int deltaY = y - mDownY;
			// The movement must exceed the system touch slop before a pull starts, so small
			// jitters are ignored.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (deltaY > slop && mOnHeaderRefreshListener != null && isTop()) {
				mPullState = PULL_DOWN_STATE;
				// Returning true takes the rest of the gesture away from the list; later events
				// arrive at onTouchEvent.
				return true;
			}
			if (deltaY < -slop && mOnFooterRefreshListener != null && isBottom()) {
				mPullState = PULL_UP_STATE;
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// During a refresh every touch is consumed and nothing changes.
		if (mRefreshing) {
			return true;
		}
		int deltaY = (int) e.getRawY() - mDownY;
		// 下拉时显示头部，上拉时显示底部，文字提示是否已拉够
		View view = mPullState == PULL_DOWN_STATE ? mHeaderView : mFooterView;
		// distance is positive in the pull direction: in pull-up mode an upward drag with deltaY =
		// -150 gives 150.
		int distance = mPullState == PULL_DOWN_STATE ? deltaY : -deltaY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_MOVE:
			view.setVisibility(View.VISIBLE);
			if (mPullState == PULL_DOWN_STATE) {
				// The label switches to the release text once distance reaches mRefreshHeight, for
				// example 120 px at density 2.
				mHeaderTextView.setText(distance >= mRefreshHeight ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
			} else {
				mFooterTextView.setText(distance >= mRefreshHeight ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Short pulls just hide the view; longer ones show the progress bar and call the
			// listener, which must later call the matching complete method.
			if (distance < mRefreshHeight) {
				view.setVisibility(View.GONE);
			} else if (mPullState == PULL_DOWN_STATE) {
				mRefreshing = true;
				mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
				mHeaderProgressBar.setVisibility(View.VISIBLE);
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				mRefreshing = true;
				mFooterTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mFooterProgressBar.setVisibility(View.VISIBLE);
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}

	/**
	 * 列表是否滚到了顶部
	 */
	private boolean isTop() {
		View child = mAdapterView.getChildAt(0);
		// An empty list counts as top; otherwise the first item must be position 0 and not
		// scrolled above the top padding.
		return child == null || (mAdapterView.getFirstVisiblePosition() == 0 && child.getTop() >= mAdapterView.getPaddingTop());
	}

	/**
	 * 列表是否滚到了底部
	 */
	private boolean isBottom() {
		// getChildAt(-1) on an empty list returns null, so an empty list also counts as bottom.
		View child = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		return child == null || (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& child.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom());
	}

	/**
	 * 下拉刷新结束，收起头部
	 */
	public void onHeaderRefreshComplete() {
		// Clearing mRefreshing lets new pulls start; without this call the view keeps swallowing
		// touches.
		mRefreshing = false;
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderView.setVisibility(View.GONE);
	}

	/**
	 * 上拉加载结束，收起底部
	 */
	public void onFooterRefreshComplete() {
		// Footer counterpart of onHeaderRefreshComplete; it also re-enables pulls.
		mRefreshing = false;
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * A null listener turns off pull-down, since onInterceptTouchEvent checks for it.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	/**
	 * A null listener turns off pull-up in the same way.
	 */
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	/**
	 * Called on the UI thread at release; the implementer starts the load and ends it with
	 * onHeaderRefreshComplete.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	/**
	 * Pull-up counterpart, ended with onFooterRefreshComplete.
	 */
	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
