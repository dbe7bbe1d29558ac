/*
 * Adds a text header and footer to the list and drives them with three flags: refreshing, loading
 * and noMore. A pull of more than PULL_DISTANCE at the top, or update, starts a refresh through
 * the refresh listener. Scrolling to the end, or tapping the footer, starts a load through the
 * load listener. The owner must call stopRefresh and stopLoadMore when its work ends; until then
 * further starts are ignored, and noMoreForShow blocks loading until startPullLoad.
 */
package com.teldaza.hellohsk.custom.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;

/**
 * A ListView that refreshes when pulled down at its top, and loads more when scrolled to its end (or when its footer is
 * tapped) until it is told there is no more; the footer only shows the state.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * In pixels, between the down and up touch points.
	 */
	private static final int PULL_DISTANCE = 120;
	private TextView header;
	private TextView footer;
	private IXListViewRefreshListener refreshListener;
	private IXListViewLoadMore loadMoreListener;
	private boolean refreshing;
	private boolean loading;
	private boolean noMore;
	/**
	 * -1 means no down was seen for the current gesture, so an up alone cannot start a refresh.
	 */
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setVisibility(GONE);
		// Added as not selectable, so taps on the header are not reported as item clicks.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 20, 0, 20);
		footer.setText(R.string.xlistview_footer_hint_normal);
		footer.setVisibility(GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(footer, null, false);
		// The list listens to its own scroll state to notice when its end is reached.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(IXListViewRefreshListener listener) {
		refreshListener = listener;
	}

	public void setPullLoadEnable(IXListViewLoadMore listener) {
		loadMoreListener = listener;
	}

	/** Shows the list refreshing from the given row, once the screen that asks it is set up. */
	public void update(final int position) {
		// Posted to the UI thread's queue, so it runs after the work already waiting there.
		post(new Runnable() {
			@Override
			public void run() {
				setSelection(position);
				startPullRefreash();
			}
		});
	}

	public void startPullRefreash() {
		// Nothing happens without a listener or while a refresh runs, so a second pull cannot
		// start a second refresh.
		if (refreshing || refreshListener == null) {
			return;
		}
		refreshing = true;
		header.setText(R.string.xlistview_header_hint_loading);
		header.setVisibility(VISIBLE);
		refreshListener.onRefresh();
	}

	public void stopRefresh(String time) {
		refreshing = false;
		header.setText(time);
		header.setVisibility(GONE);
	}

	/** Lets the end of the list load more again. */
	public void startPullLoad() {
		noMore = false;
		footer.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopLoadMore() {
		loading = false;
		// After noMoreForShow the footer keeps its no-more text.
		if (!noMore) {
			footer.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void showPullLoad() {
		footer.setVisibility(VISIBLE);
	}

	public void hidePullLoad() {
		footer.setVisibility(GONE);
	}

	public void noMoreForShow() {
		noMore = true;
		footer.setText(R.string.xlistview_footer_no_more);
		footer.setVisibility(VISIBLE);
	}

	private void loadMore() {
		// A load never overlaps another load or a refresh, and once noMore is set none starts
		// until startPullLoad.
		if (loading || noMore || refreshing || loadMoreListener == null) {
			return;
		}
		loading = true;
		footer.setText(R.string.xlistview_header_hint_loading);
		loadMoreListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Only a downward drag longer than PULL_DISTANCE with the first row showing counts;
			// the event still goes on to ListView either way.
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > PULL_DISTANCE) {
				startPullRefreash();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so this fires when the footer row is reached
		// after scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
