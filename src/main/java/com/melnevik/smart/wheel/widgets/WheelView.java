/*
 * Draws a vertical picker by laying out adapter views for the current item and its neighbours in
 * an off-screen LinearLayout, then painting that layout shifted by scrollingOffset. Drags call
 * doScroll directly. Flings, taps and animated setCurrentItem start the Scroller, which the
 * animator runnable steps every 10 ms on the main Handler. doScroll turns accumulated pixels into
 * whole items, updates currentItem and keeps only the leftover offset; when motion stops, justify
 * scrolls that leftover away. itemHeight is computed lazily by buildItems and reset whenever the
 * adapter reports a change.
 */
package com.melnevik.smart.wheel.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轴选择控件: the current item sits between two lines with its neighbours above and below, an
 * optional title over the wheel and unit beside the current item. Drag, fling, a tap on a
 * neighbour or setCurrentItem turn it; every change of the current item goes to the changing
 * listeners.
 */
public class WheelView extends View {

	private static final int SCROLLING_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	private String unit;
	private String title;

	// > 0: the wheel is moved down towards the previous items, < 0 towards the next ones
	private int scrollingOffset = 0;
	/**
	 * 0 means not yet measured; getItemHeight then rebuilds the rows to learn it.
	 */
	private int itemHeight = 0;
	/**
	 * The Scroller position that was last applied. Each animator step passes only the difference,
	 * which turns the Scroller's absolute positions into deltas.
	 */
	private int lastScrollY;

	private final LinearLayout itemsLayout;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Forces the next getItemHeight to rebuild and remeasure, since new data may give rows
			// of another height.
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	private final Runnable animator = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			// The Scroller counts up towards the requested distance, so the step is negated.
			// scroll(2 * h) ends with a total delta of -2h, which doScroll turns into currentItem
			// + 2.
			doScroll(lastScrollY - y);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, 10);
			} else {
				// When the Scroller is done, any leftover offset is scrolled away, so an item
				// comes to rest exactly between the lines.
				justify();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				stopScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, so it is negated: dragging up
				// lowers scrollingOffset and brings in the next items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The bounds are ±Integer.MAX_VALUE / 2, so the fling is effectively unbounded
				// while its positions stay within int range.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(animator);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int h = getItemHeight();
				if (h == 0) {
					return false;
				}
				// a tap on a neighbour turns it to the middle
				int rows = (int) Math.floor((e.getY() - getCenterTop()) / h);
				scroll(rows * h + scrollingOffset);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called directly, so the height resets and the view is laid out again even for a null
		// adapter.
		dataObserver.onChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setUnit(String unit) {
		this.unit = unit;
		invalidate();
	}

	public void setTitle(String title) {
		this.title = title;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Animated, the wheel turns to the item (the shorter way round when cyclic) and the listeners
	 * hear of every item it passes; otherwise it jumps there at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Only a cyclic wheel wraps: with 10 items, -1 becomes 9 and 12 becomes 2.
			index = ((index % count) + count) % count;
		}
		if (index == currentItem) {
			return;
		}
		int h = getItemHeight();
		// Without a measured height there is no distance to animate, so the wheel jumps instead.
		if (animated && h > 0) {
			int items = index - currentItem;
			if (isCyclic) {
				// On a 10-item cyclic wheel, going from 1 to 9 is +8 items while the other way is
				// 2, so items becomes -2 and the wheel turns back through 0.
				int other = count - Math.abs(items);
				if (other < Math.abs(items)) {
					items = items < 0 ? other : -other;
				}
			}
			scroll(items * h + scrollingOffset);
		} else {
			stopScrolling();
			scrollingOffset = 0;
			changeItem(index);
		}
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		// Listeners are called on the calling thread, in the order they were added, once for every
		// change of item.
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		// The animator reposts itself, so its pending callback must be removed as well as the
		// Scroller stopped.
		handler.removeCallbacks(animator);
	}

	/** Turns the wheel by distance pixels upwards (towards the next items), animated. */
	private void scroll(int distance) {
		stopScrolling();
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, SCROLLING_DURATION);
		handler.post(animator);
	}

	/** Brings the nearest item back to the middle line. */
	private void justify() {
		if (scrollingOffset != 0) {
			scroll(scrollingOffset);
		}
	}

	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		if (h == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Rounds to the nearest item. With h = 40, an offset of -50 gives passed = -1 and leaves
		// -10, while -70 gives -2 and leaves +10; the leftover stays within half an item.
		int passed = Math.round((float) scrollingOffset / h);
		int pos = currentItem - passed;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0 || pos >= count) {
			pos = pos < 0 ? 0 : count - 1;
			// passed is recomputed for the clamped end item, so the leftover below is measured
			// from that item.
			passed = currentItem - pos;
			// at either end the wheel gives way by half an item at most
			scrollingOffset = Math.max(passed * h - h / 2, Math.min(passed * h + h / 2, scrollingOffset));
		}
		int offset = scrollingOffset - passed * h;
		if (pos != currentItem) {
			changeItem(pos);
		}
		// Only the remainder is kept, so currentItem and scrollingOffset together describe one
		// wheel position.
		scrollingOffset = offset;
		invalidate();
	}

	private int getItemHeight() {
		if (itemHeight == 0 && getItemsCount() > 0) {
			buildItems();
		}
		return itemHeight;
	}

	private int getTitleHeight() {
		return title == null ? 0 : (int) (paint.getTextSize() * 2);
	}

	private int getCenterTop() {
		int top = getTitleHeight();
		// Centres the current row in the space below the title, using the cached itemHeight.
		return top + (getHeight() - top - itemHeight) / 2;
	}

	/** Lays out the views of the current item and of the neighbours one more than visible. */
	private void buildItems() {
		// One extra row is built on each side, so rows already exist when the wheel is shifted by
		// up to an item; 5 visible items build 7 rows.
		int half = visibleItems / 2 + 1;
		List<View> recycled = new ArrayList<View>();
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			recycled.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Views from the previous build go back to the adapter in order, so rows are rebound
			// rather than inflated again.
			View convertView = recycled.isEmpty() ? null : recycled.remove(0);
			// A non-cyclic wheel gets empty rows past either end, while a cyclic one wraps the
			// index.
			int index = isCyclic ? ((i % count) + count) % count : i;
			itemsLayout.addView(index >= 0 && index < count
					? viewAdapter.getItem(index, convertView, itemsLayout)
					: viewAdapter.getEmptyItem(convertView, itemsLayout));
		}
		int width = getWidth();
		// Before layout the width is 0, so rows are measured at their natural width, which
		// onMeasure then reports.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		// Every row is taken to be as tall as the first one.
		itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight();
		int width = h > 0 ? itemsLayout.getMeasuredWidth() : 0;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getTitleHeight() + h * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int top = getTitleHeight();
		paint.setTextAlign(Paint.Align.CENTER);
		if (title != null) {
			canvas.drawText(title, width / 2f, top * 0.65f, paint);
		}
		if (getItemsCount() == 0) {
			return;
		}
		// Rows are rebuilt on every draw, since currentItem may have changed after the last draw.
		buildItems();
		int centerTop = getCenterTop();
		canvas.save();
		canvas.clipRect(0, top, width, getHeight());
		// Row number half holds the current item, so this shift places its top on centerTop. With
		// h = 40, 5 visible items and centerTop 100, the shift is -20 plus the offset.
		canvas.translate(0, centerTop - (visibleItems / 2 + 1) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawLine(0, centerTop, width, centerTop, paint);
		canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, paint);
		if (unit != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(unit, width * 3 / 4f, centerTop + (itemHeight + paint.getTextSize()) / 2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty wheel still consumes the touch, so the touch does not pass to views
		// behind it.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once the finger moves, a scrolling parent is kept from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// An ACTION_UP that the detector leaves unhandled, such as the end of a drag without a
		// fling, is straightened here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animator, so it no longer posts to the main Handler after the view has left
		// the window.
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
