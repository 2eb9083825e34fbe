/*
 * Wraps a ListView under a header that is inflated here and kept hidden above it by a negative top
 * margin. Touches on the list drive a small state machine. onLayout records the hidden height and
 * registers this view as the list's touch listener, so onTouch runs only after the first layout.
 * While the list sits at its top, a downward drag lowers the header by half the drag distance.
 * Releasing once the header is fully shown enters the refreshing state and calls the listener, and
 * the owner must then call finishRefreshing to hide the header again.
 */
package com.melvetra.yuemeclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvetra.dlna.R;
import com.melvetra.yuemeclient.util.Utils;

/**
 * 下拉刷新控件：第二个子View是ListView，列表在顶部时下拉露出头部，松手后刷新
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/**
	 * currentStatus starts at STATUS_REFRESH_FINISHED, and only onTouch moves it out of that
	 * state; finishRefreshing moves it back.
	 */
	private static final int STATUS_PULL_TO_REFRESH = 0;
	private static final int STATUS_RELEASE_TO_REFRESH = 1;
	private static final int STATUS_REFRESHING = 2;
	private static final int STATUS_REFRESH_FINISHED = 3;

	private PullToRefreshListener mListener;
	/**
	 * Used only in the log line written when a refresh starts; it stays -1 until
	 * setOnRefreshListener is called.
	 */
	private int mId = -1;
	private View header;
	private ProgressBar progressBar;
	private TextView description;
	private LinearLayout.LayoutParams headerLayoutParams;
	private ListView listView;
	/**
	 * Minus the header's height, set in onLayout. A topMargin equal to this hides the header, and
	 * a topMargin of 0 shows all of it.
	 */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	/**
	 * Raw screen Y that the pull is measured from. ACTION_DOWN resets it, and so does
	 * setIsAbleToPull when the list first reaches its top.
	 */
	private float yDown;
	private int touchSlop;
	private boolean loadOnce;
	/**
	 * Recomputed at the start of every touch event from the list's scroll position.
	 */
	private boolean ableToPull;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is inflated unattached and added at index 0 while the view is being
		// constructed, before the layout inflater adds the children declared in XML, so the first
		// of those children becomes child 1.
		header = LayoutInflater.from(context).inflate(R.layout.dlna_pull_to_refresh, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.progress_bar);
		description = (TextView) header.findViewById(R.id.description);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header's height is known only after measuring, which is why this setup waits for a
		// layout. loadOnce keeps later resizes from redoing it, so the height from the first
		// layout is the one kept.
		if (changed && !loadOnce) {
			// 头部向上移出，藏起来
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			// Child 1 must be a ListView, or this cast fails.
			listView = (ListView) getChildAt(1);
			// The listener goes on the list rather than on this layout, so whenever onTouch
			// returns false the list scrolls and clicks as usual.
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Runs before the state checks so that yDown can be reset partway through a gesture, at
		// the moment the list reaches its top.
		setIsAbleToPull(event);
		// During a refresh every event goes straight to the list.
		if (!ableToPull || currentStatus == STATUS_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with yDown 100 and rawY 500, distance is 400 and the margin becomes 200 +
			// hideHeaderHeight. For a header 150 px tall that is 50, so the header is fully shown
			// with 50 px of space above it.
			int distance = (int) (event.getRawY() - yDown);
			// Upward moves and moves shorter than the touch slop leave the state unchanged and let
			// the list scroll.
			if (distance < touchSlop) {
				return false;
			}
			// The state is read from the margin set by the previous move, so it trails by one
			// event. The state becomes RELEASE only after an earlier move has already pushed the
			// margin above 0.
			currentStatus = headerLayoutParams.topMargin > 0 ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_TO_REFRESH;
			headerLayoutParams.topMargin = distance / 2 + hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			break;
		case MotionEvent.ACTION_UP:
		// Default also catches ACTION_CANCEL and any other action, handling them like a release.
		default:
			// The header snaps to a margin of 0 and stays there until finishRefreshing. Returning
			// true consumes the release, so the list does not treat it as a click.
			if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				currentStatus = STATUS_REFRESHING;
				headerLayoutParams.topMargin = 0;
				header.setLayoutParams(headerLayoutParams);
				updateHeaderView();
				Utils.print("melvetra", "RefreshableView " + mId + " onRefresh");
				if (mListener != null) {
					mListener.onRefresh();
				}
				return true;
			} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
				finishRefreshing();
				return true;
			}
			return false;
		}
		// Reached after ACTION_DOWN or after a counted move. A DOWN in the finished state returns
		// false, so the list still receives it.
		if (currentStatus == STATUS_PULL_TO_REFRESH || currentStatus == STATUS_RELEASE_TO_REFRESH) {
			updateHeaderView();
			// Clears the pressed highlight that the list set on the touched row when the finger
			// went down.
			listView.setPressed(false);
			return true;
		}
		return false;
	}

	/**
	 * 列表第一项在顶部时才能下拉；刚到顶部时从这里开始量下拉距离
	 */
	private void setIsAbleToPull(MotionEvent event) {
		View firstChild = listView.getChildAt(0);
		// An empty list, with no first child, can always be pulled. Otherwise item 0 must be shown
		// and its top must sit exactly at the list's top edge.
		if (firstChild == null || (listView.getFirstVisiblePosition() == 0 && firstChild.getTop() == 0)) {
			// yDown is reset only on the change into the pullable state, so a scroll that reaches
			// the top mid-gesture measures the pull from that point instead of from the original
			// DOWN.
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		} else {
			ableToPull = false;
		}
	}

	/**
	 * The finished state is left out here because finishRefreshing hides the progress bar itself,
	 * and the text is rewritten on the next pull.
	 */
	private void updateHeaderView() {
		if (currentStatus == STATUS_PULL_TO_REFRESH) {
			description.setText(R.string.pull_to_refresh);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
			description.setText(R.string.release_to_refresh);
			progressBar.setVisibility(View.GONE);
		} else if (currentStatus == STATUS_REFRESHING) {
			description.setText(R.string.refreshing);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		progressBar.setVisibility(View.GONE);
		// headerLayoutParams is still null before the first layout, and in that case only the
		// state and the progress bar change.
		if (headerLayoutParams != null) {
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
		}
	}

	public interface PullToRefreshListener {
		void onRefresh();
	}
}
