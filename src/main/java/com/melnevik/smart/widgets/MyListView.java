/*
 * Touch events drive a pull state machine whose current state refreshHeader turns into header
 * padding and into which of arrow, tip and spinner show. onScroll records the top row for the
 * touch code, and onScrollStateChanged starts a load once scrolling stops at the bottom. An
 * observer on the adapter reruns updateFooter whenever the rows change. Callers answer each
 * onRefresh with onRefreshComplete and each onLoad with setResultSize and onLoadComplete, because
 * a REFRESHING state blocks new pulls and a set isLoading blocks new loads.
 */
package com.melnevik.smart.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnevik.smarthomexr.R;

import java.util.Date;

/**
 * List with pull-to-refresh (a header row, only while refresh is enabled) and load-more (a footer
 * row, only while load is enabled): scrolling to the footer asks the OnLoadListener for the next
 * page until a result smaller than the page size says no page is left.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}

	/**
	 * NONE hides the header, PULL means dragged less than its height, RELEASE means far enough
	 * that lifting the finger refreshes, and REFRESHING lasts until onRefreshComplete.
	 */
	private static final int NONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	// the header follows the finger at a third of its travel
	private static final int RATIO = 3;

	private View header;
	private View footer;
	private TextView tip;
	private TextView lastUpdate;
	private ImageView arrow;
	private ProgressBar refreshing;
	private TextView loadFull;
	private TextView noData;
	private TextView more;
	private ProgressBar loading;

	/**
	 * Measured once in init; -headerHeight as top padding hides the header, and 0 shows it fully.
	 */
	private int headerHeight;
	private int startY;
	private int state = NONE;
	/**
	 * Set by onScroll; 0 means the header row is at the top, the only place a pull may begin.
	 */
	private int firstVisibleItem;
	/**
	 * Whether startY of the current gesture counts as the origin of a pull.
	 */
	private boolean isRecorded;
	private boolean refreshEnable = true;
	private boolean loadEnable = true;
	/**
	 * Set when onLoad is fired and cleared by onLoadComplete; while set, no further load starts.
	 */
	private boolean isLoading;
	private boolean isLoadFull;
	private int pageSize = 10;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	// the footer follows the rows: "no data" or "all loaded" is decided again whenever they change
	private final DataSetObserver rowsObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateFooter();
		}

		@Override
		public void onInvalidated() {
			updateFooter();
		}
	};

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.listview_head, this, false);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);
		footer = inflater.inflate(R.layout.listview_footer, this, false);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		more = (TextView) footer.findViewById(R.id.more);
		loading = (ProgressBar) footer.findViewById(R.id.loading);

		// The header has no layout yet, so it is measured unconstrained to get its natural height.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// State is NONE, so the header starts hidden and the footer starts by showing "more".
		refreshHeader();
		updateFooter();
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (getAdapter() != null) {
			getAdapter().unregisterDataSetObserver(rowsObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(rowsObserver);
		}
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setRefreshEnable(boolean enable) {
		refreshEnable = enable;
		// Removing first means calling this twice with true still leaves a single header.
		removeHeaderView(header);
		if (enable) {
			addHeaderView(header, null, false);
		}
	}

	public void setLoadEnable(boolean enable) {
		loadEnable = enable;
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	/**
	 * Size of the page just received: less than the page size means nothing is left to load.
	 */
	public void setResultSize(int resultSize) {
		// With pageSize 10, a page of 7 rows sets isLoadFull, while a page of 10 leaves it clear;
		// the next load may then return 0 rows, and with an empty list the footer shows noData.
		isLoadFull = resultSize < pageSize;
		updateFooter();
	}

	public void onLoadComplete() {
		isLoading = false;
		updateFooter();
	}

	public void onRefreshComplete() {
		state = NONE;
		lastUpdate.setText(getContext().getString(R.string.lastUpdateTime) + " "
				+ DateFormat.format("yyyy-MM-dd HH:mm", new Date()));
		refreshHeader();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer, so getCount() - 1 is the footer: a load starts
		// only when the footer is in view after scrolling stops.
		if (scrollState == SCROLL_STATE_IDLE && loadEnable && !isLoading && !isLoadFull && state != REFRESHING
				&& onLoadListener != null && getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			updateFooter();
			onLoadListener.onLoad();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshEnable && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull counts only if the gesture begins at the top; otherwise the move branch
				// starts counting once the list reaches the top.
				isRecorded = firstVisibleItem == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecorded && firstVisibleItem == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded) {
					// With headerHeight 60, a drag of 150 px gives space 50, which is PULL with
					// padding -10; a drag of 200 px gives 66, which is RELEASE.
					int space = (y - startY) / RATIO;
					state = space <= 0 ? NONE : (space < headerHeight ? PULL : RELEASE);
					// PULL and RELEASE padding is set here, because refreshHeader sets padding
					// only for NONE and REFRESHING.
					header.setPadding(0, Math.max(space, 0) - headerHeight, 0, 0);
					refreshHeader();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				// RELEASE with no listener falls back to NONE, so the header hides again instead
				// of sticking in REFRESHING.
				state = (state == RELEASE && onRefreshListener != null) ? REFRESHING : NONE;
				refreshHeader();
				if (state == REFRESHING) {
					onRefreshListener.onRefresh();
				}
				break;
			}
		}
		// The event always reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	private void refreshHeader() {
		if (state == NONE || state == REFRESHING) {
			header.setPadding(0, state == NONE ? -headerHeight : 0, 0, 0);
		}
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		refreshing.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		tip.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		tip.setText(state == RELEASE ? R.string.release_to_refresh : R.string.pull_to_refresh);
	}

	private void updateFooter() {
		// the adapter's own count: the list's is updated only after this observer has run
		ListAdapter rows = getAdapter();
		// The header and footer rows are not counted: a count of 2 with both attached means no
		// data rows.
		boolean empty = rows == null || rows.getCount() - getHeaderViewsCount() - getFooterViewsCount() <= 0;
		// Exactly one of the four footer views is visible for each combination of isLoading,
		// isLoadFull and empty.
		loading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		more.setVisibility(!isLoading && !isLoadFull ? View.VISIBLE : View.GONE);
		loadFull.setVisibility(!isLoading && isLoadFull && !empty ? View.VISIBLE : View.GONE);
		noData.setVisibility(!isLoading && isLoadFull && empty ? View.VISIBLE : View.GONE);
	}
}
