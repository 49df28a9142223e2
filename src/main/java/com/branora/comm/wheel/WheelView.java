package com.branora.comm.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.branora.comm.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The current item sits in the middle band between two lines,
 * with visibleItems rows in view. It is turned by dragging or flinging and always comes to rest
 * on an item; a cyclic wheel wraps from the last item to the first. Scrolling listeners hear
 * only about turns by the user, not about setCurrentItem.
 */
public class WheelView extends View {

	private static final int SNAP_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	/** How far the items are moved down from their rest position, in pixels, within half an item. */
	private float offset;
	private boolean scrolling;
	private boolean flinging;
	private boolean snapping;
	private int lastScrollY;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				flinging = false;
				snapping = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				flinging = true;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		setShadowColor(0xEEFFFFFF, 0x88FFFFFF, 0x00FFFFFF);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/** A new adapter keeps the current item if it still exists, else the last one is current. */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		stopScrolling();
		currentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count > 0) {
			index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		}
		stopScrolling();
		currentItem = index;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** Colours of the shades over the top and bottom rows, from the edge to the middle band. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getTextSize() {
		return viewAdapter != null ? viewAdapter.getTextSize()
				: (int) (18 * getResources().getDisplayMetrics().scaledDensity);
	}

	private int getItemHeight() {
		return getHeight() > 0 ? getHeight() / visibleItems : getTextSize() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(getTextSize());
		float textWidth = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			textWidth = Math.max(textWidth, textPaint.measureText(viewAdapter.getItemText(i).toString()));
		}
		int width = (int) textWidth + getTextSize() * 2 + getPaddingLeft() + getPaddingRight();
		int height = getTextSize() * 2 * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		int count = getItemsCount();
		if (count > 0) {
			textPaint.setTextSize(getTextSize());
			Paint.FontMetrics metrics = textPaint.getFontMetrics();
			float baseline = -(metrics.ascent + metrics.descent) / 2;
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = (index % count + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				float y = center + i * itemHeight + offset;
				textPaint.setColor(Math.abs(y - center) < itemHeight / 2f ? Color.rgb(0x33, 0x33, 0x33)
						: Color.rgb(0x99, 0x99, 0x99));
				canvas.drawText(viewAdapter.getItemText(index).toString(), width / 2f, y + baseline, textPaint);
			}
		}
		float top = center - itemHeight / 2f;
		float bottom = center + itemHeight / 2f;
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, bottom, width, bottom, linePaint);
		topShadow.setBounds(0, 0, width, (int) top);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, (int) bottom, width, getHeight());
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scrolling && !flinging) {
			snap();
		}
		return true;
	}

	/** Moves the items by dy pixels, the current item following whichever row is nearest the middle. */
	private void doScroll(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		offset += dy;
		while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
			currentItem = cyclic ? (currentItem - 1 + count) % count : currentItem - 1;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
			currentItem = cyclic ? (currentItem + 1) % count : currentItem + 1;
			offset += itemHeight;
		}
		if (!cyclic && ((currentItem == 0 && offset > 0) || (currentItem == count - 1 && offset < 0))) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!flinging && !snapping) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
		}
		if (scroller.isFinished()) {
			if (flinging) {
				flinging = false;
				snap();
			} else {
				snapping = false;
				finishScrolling();
			}
		} else {
			invalidate();
		}
	}

	/** Brings the current item to rest in the middle band. */
	private void snap() {
		int dy = Math.round(-offset);
		if (dy == 0) {
			finishScrolling();
			return;
		}
		snapping = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SNAP_DURATION);
		invalidate();
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		offset = 0;
		invalidate();
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** Drops a turn in progress without telling the listeners (the caller sets the item). */
	private void stopScrolling() {
		scroller.forceFinished(true);
		flinging = false;
		snapping = false;
		scrolling = false;
		offset = 0;
	}
}
