// Stand-in for the pull-to-refresh XListView (not served): a ListView whose header row (position 0)
// tells when the list was refreshed; pulling down from the top calls onRefresh with the listener's id.
package com.external.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

public class XListView extends ListView {
	private static final int PULL_DISTANCE = 100;

	private final TextView mHeaderView;
	private IXListViewListener mListViewListener;
	private int mId;
	private boolean mEnablePullRefresh;
	private float mLastY;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new TextView(context);
		mHeaderView.setPadding(0, 20, 0, 20);
		addHeaderView(mHeaderView, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	// Loading more is never offered here
	public void setPullLoadEnable(boolean enable) {
	}

	public void setRefreshTime() {
		mHeaderView.setText("↓ " + DateFormat.getTimeInstance().format(new Date()));
	}

	// The header shows no spinner to stop
	public void stopRefresh() {
	}

	public void stopLoadMore() {
	}

	public void setXListViewListener(IXListViewListener listener, int id) {
		mListViewListener = listener;
		mId = id;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mEnablePullRefresh && mListViewListener != null
				&& getFirstVisiblePosition() == 0 && ev.getY() - mLastY > PULL_DISTANCE) {
			mListViewListener.onRefresh(mId);
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh(int id);

		void onLoadMore(int id);
	}
}
