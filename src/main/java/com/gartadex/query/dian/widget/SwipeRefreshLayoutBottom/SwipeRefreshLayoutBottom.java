/*
 * Frame around one list that starts a load-more from the bottom. onFinishInflate adds a hidden
 * progress bar after the inflated list, so the list stays child 0. dispatchTouchEvent watches each
 * gesture. When the list is at its end and the finger has moved up past the touch slop, it shows
 * the bar and calls the listener once. The refreshing flag blocks further calls until
 * setRefreshing(false) hides the bar.
 */
package com.gartadex.query.dian.widget.SwipeRefreshLayoutBottom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps a list: pulling up past the list's end shows a refreshing indicator at the bottom and
 * asks the listener for more.
 */
public class SwipeRefreshLayoutBottom extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int touchSlop;
	/**
	 * Created in onFinishInflate, so setColorScheme and setRefreshing need to run after inflation.
	 */
	private ProgressBar progress;
	private OnRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progress = new ProgressBar(getContext());
		progress.setVisibility(GONE);
		addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** The indicator takes the first of the colours. */
	public void setColorScheme(int... colorResIds) {
		progress.getIndeterminateDrawable().setColorFilter(
				getResources().getColor(colorResIds[0]), PorterDuff.Mode.SRC_IN);
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
		progress.setVisibility(refreshing ? VISIBLE : GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
				&& listener != null && downY - ev.getY() > touchSlop
				&& !getChildAt(0).canScrollVertically(1)) {
			// With a slop of 16 px, a press at y 500 that moves to 480 gives 20 > 16 and triggers.
			setRefreshing(true);
			listener.onRefresh();
		}
		// The event is always passed on, so the list still scrolls during the pull.
		return super.dispatchTouchEvent(ev);
	}
}
