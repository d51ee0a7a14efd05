/*
 * Turns touch moves into pull gestures. While the list is at its top, onTouchEvent grows the
 * header's content height by half the finger's travel. While the last row is visible, it adds up
 * the upward travel. On release it starts a refresh if the header passed mPullHeight, or a load if
 * the upward pull passed it. mRefreshing and mLoading block repeated requests until the owner
 * calls stopRefresh or stopLoadMore.
 */
package com.raldebex.oaedu.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.oaedu.R;

/**
 * A ListView whose header, pulled down at the top, asks its listener to refresh, and whose footer,
 * tapped or pulled up at the end, asks it to load more. The header is the list's one header view,
 * so the first row stands at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public interface OnXScrollListener extends AbsListView.OnScrollListener {
		void onXScrolling(View view);
	}

	private IXListViewListener mListener;
	private final View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private final TextView mHeaderHint, mFooterHint;
	private final int mPullHeight;
	private boolean mPullRefreshEnable = true, mPullLoadEnable = true;
	private boolean mRefreshing, mLoading;
	private float mLastY, mPullUp;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The trigger distance is 60dp in pixels, for example 120 at density 2.0.
		mPullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// Added as a header that is not selectable, then hidden by collapsing its content to
		// height 0.
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Hiding the footer content also removes the tap target that starts a load.
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int headerHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Negative heights are clamped to 0, so an upward move on a partly pulled header collapses
		// it but never inverts it.
		mHeaderContent.getLayoutParams().height = Math.max(height, 0);
		mHeaderContent.requestLayout();
	}

	private void startLoadMore() {
		// Does nothing without a listener, while loading is off, or while a load is still running.
		if (mPullLoadEnable && !mLoading && mListener != null) {
			mLoading = true;
			mFooterProgress.setVisibility(VISIBLE);
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// dy is measured from the previous move, not from the down event, so each step adds
			// only its own travel.
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open, moves in either direction resize it; a closed header opens
			// only on a downward move with the first position visible.
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				// Only half the travel is applied: a 240-pixel drag opens the header 120 pixels,
				// which at density 2.0 only equals mPullHeight and still shows the normal hint,
				// because the header must exceed it.
				setHeaderHeight(headerHeight() + (int) (dy / 2));
				mHeaderHint.setText(headerHeight() > mPullHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move keeps the list from scrolling while the header is pulled.
				return true;
			}
			// Upward travel gives a negative dy, so it is subtracted to make mPullUp grow while
			// the last position is visible.
			if (getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				mPullUp -= dy;
				mFooterHint.setText(mPullUp > mPullHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every action other than down and move, including up and cancel, ends the gesture.
		default:
			if (mPullRefreshEnable && !mRefreshing && headerHeight() > mPullHeight && mListener != null) {
				mRefreshing = true;
				mHeaderProgress.setVisibility(VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				// During a refresh the header stays open at exactly mPullHeight and shows progress
				// until stopRefresh collapses it.
				setHeaderHeight(mPullHeight);
				mListener.onRefresh();
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			if (mPullUp > mPullHeight) {
				startLoadMore();
			}
			mPullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
