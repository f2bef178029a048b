/*
 * onTouchEvent turns a downward drag from the top row into moves between DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, sliding the header in through its top padding;
 * changeHeaderViewByState then sets arrow, spinner, tip and padding for the new state. startY and
 * isRecored mark where the drag began and are reset on every lift. REFRESHING lasts until
 * onRefreshComplete, and drags during it leave the header where it is.
 */
package com.dream.sharedream.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dream.sharedream.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView whose first row is the refresh_down header, hidden above the top. Pulling the list
 * down past the header's height and letting go calls the OnRefreshListener; onRefreshComplete
 * hides the header again. Without a listener the list does not pull.
 */
public class MyListView extends ListView {

	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	/**
	 * The first visible row. The list keeps it up to date through its own scroll listener; a
	 * screen that sets its own listener passes it on through setFirstItemIndex.
	 */
	private static int firstItemIndex;

	private View headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	/**
	 * Measured header height; the drag must cover RATIO times this to reach release, and a
	 * negative top padding of this size hides the header.
	 */
	private int headContentHeight;
	/**
	 * Set once a drag has a recorded start at the top row; cleared on lift.
	 */
	private boolean isRecored;
	private int startY;
	private int state;
	/**
	 * Set on entering release, so the arrow turns back only when leaving release, not on a fresh
	 * pull.
	 */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_down, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured with no limits before the list lays it out, so its natural height is known for
		// the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// Not selectable, and it takes position 0, so data rows start at 1.
		addHeaderView(headView, null, false);

		setOnScrollListener(new OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				firstItemIndex = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// Turns the arrow half a turn on entering release and holds it there (fillAfter);
		// reverseAnimation undoes it.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
	}

	public static void setFirstItemIndex(int index) {
		firstItemIndex = index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// super.onTouchEvent runs in every case below, so normal scrolling and clicks still
		// happen.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag counts only if it begins while the first row is visible.
				if (firstItemIndex == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			// Lifting in pull just hides the header; lifting in release starts the refresh,
			// showing the spinner before the listener runs.
			case MotionEvent.ACTION_UP:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					refreshListener.onRefresh();
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts counting once it scrolls the first
				// row into view.
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = y;
				}
				if (state == REFRESHING || !isRecored) {
					break;
				}
				// E.g. header 60 px: a finger 180 px below startY gives pulled 60, enough for
				// release.
				int pulled = (y - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					setSelection(0);
					// Moving back above the start ends the drag and hides the header again.
					if (y - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (pulled < headContentHeight) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (y - startY <= 0) {
						state = DONE;
						changeHeaderViewByState();
					} else if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						isBack = true;
						changeHeaderViewByState();
					}
				} else if (state == DONE && y - startY > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding follows the drag: pulled 0 gives -60 (hidden), 60 gives 0 (fully
					// shown), more leaves space above the header.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("松开刷新");
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			arrowImageView.clearAnimation();
			// Coming back from "release", the arrow turns down again.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	/**
	 * Replaces any earlier listener; onRefresh is called on the thread that delivers the touch.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * Call when the refresh work ends, from the UI thread since it changes views; it stamps the
	 * time and hides the header.
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText("最近更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderViewByState();
	}

}
