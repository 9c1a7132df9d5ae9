/*
 * A ListView with a pull-to-refresh header driven by a four-state machine. onTouchEvent records a
 * start point when the list is at its top. It turns the finger's travel into header padding and a
 * state of NONE, PULL or RELEASE. On lift it either starts refreshing and calls the listener, or
 * hides the header. REFRESHING ends only through onRefreshComplete, and every touch event is still
 * passed to ListView so normal scrolling keeps working.
 */
package com.example.fuvision.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.fuvision.util.Utils;
import com.galraro.dse.R;

/**
 * 下拉刷新的列表：表头（pull_to_refresh_header）是第0行，下拉松开后调用OnRefreshListener.onRefresh()，
 * onRefreshComplete()收起；表尾（listview_footer）为加载更多，setLoadEnable(false)去掉
 */
public class AutoListView extends ListView {

	// 下拉状态
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// 手指移动距离与表头露出高度之比
	private static final int RATIO = 2;

	private View header;
	private View footer;
	private TextView tip;
	private TextView lastUpdate;
	private ImageView arrow;
	private ProgressBar refreshing;

	private int headerHeight;
	private int state = NONE;
	/**
	 * True while a drag that began at the top is being tracked; startY is its origin.
	 */
	private boolean isRecorded;
	private int startY;
	private OnRefreshListener onRefreshListener;

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pull_to_refresh_header, null);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		// Zero specs mean UNSPECIFIED, which yields the header's natural height before any layout.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		// Top padding equal to minus the header's height hides it above the list.
		setHeaderTop(-headerHeight);
		// Not selectable, so item clicks never land on the header.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.listview_footer, null);
		addFooterView(footer, null, false);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/**
	 * 是否显示加载更多的表尾
	 */
	public void setLoadEnable(boolean loadEnable) {
		// Removed first, so enabling twice never adds two footers.
		removeFooterView(footer);
		if (loadEnable) {
			addFooterView(footer, null, false);
		}
	}

	/**
	 * 刷新结束：收起表头，记下更新时间
	 */
	public void onRefreshComplete() {
		state = NONE;
		lastUpdate.setText(getResources().getString(R.string.lastUpdateTime)
				+ Utils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
		refreshHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch that starts with the first row on screen can begin a pull.
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Handles a scroll that reaches the top mid-gesture: the pull is measured from that
			// point.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			if (isRecorded && state != REFRESHING) {
				// Example with headerHeight 100: a 240px drag gives space 120 >= 100, so RELEASE
				// with top padding 20. A 60px drag gives 30, so PULL with padding -70. An upward
				// drag gives a negative space and NONE.
				int space = ((int) ev.getY() - startY) / RATIO;
				state = space >= headerHeight ? RELEASE : space > 0 ? PULL : NONE;
				setHeaderTop(space - headerHeight);
				refreshTip();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRecorded = false;
			// Lifting past the threshold shows the full header and calls the listener once.
			if (state == RELEASE) {
				state = REFRESHING;
				refreshHeader();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = NONE;
				refreshHeader();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderTop(int top) {
		header.setPadding(header.getPaddingLeft(), top, header.getPaddingRight(),
				header.getPaddingBottom());
	}

	/**
	 * 按状态放好表头：刷新中露出，否则收起
	 */
	private void refreshHeader() {
		// REFRESHING shows the header at top 0; every other state hides it.
		setHeaderTop(state == REFRESHING ? 0 : -headerHeight);
		refreshTip();
	}

	private void refreshTip() {
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		// The arrow flips once lifting would start a refresh.
		arrow.setRotation(state == RELEASE ? 180 : 0);
		tip.setText(state == REFRESHING ? R.string.loading
				: state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
	}
}
