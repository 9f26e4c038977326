package com.elvoro.iVMS.playback.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of the adapter's items with the current one in the middle. While a drag, fling
 * or animated setCurrentItem runs, the current item stays as it was and only the drawn offset
 * moves; when the wheel settles on an item, that item becomes current, the changing listeners hear
 * of it and then the scrolling listeners get onScrollingFinished.
 */
public class WheelView extends View {
	/**
	 * The measured height holds this many rows.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final float ITEM_HEIGHT_DP = 36;
	private static final float TEXT_SIZE_DP = 20;
	/**
	 * FRAME_TIME is the delay in milliseconds between scroll steps; SCROLL_DURATION is the length
	 * in milliseconds of each justify.
	 */
	private static final int FRAME_TIME = 16;
	private static final int SCROLL_DURATION = 400;

	private WheelAdapter mAdapter;
	private boolean mIsCyclic = false;
	/**
	 * Changed only by setItem, so changing listeners hear of every change.
	 */
	private int mCurrentItem = 0;

	/** Pixels the items are drawn below their places: the middle shows item mCurrentItem - mOffset / mItemHeight. */
	private float mOffset = 0;
	private int mItemHeight;

	/**
	 * True from onScrollingStarted to onScrollingFinished, so each scroll reports its start once.
	 */
	private boolean mIsScrollingPerformed = false;
	/**
	 * True while the scroller runs a justify toward mJustifyTarget rather than a fling.
	 */
	private boolean mIsJustifying = false;
	/**
	 * On a cyclic wheel this may lie outside 0..count-1; finishScrolling wraps it.
	 */
	private int mJustifyTarget;
	private float mLastTouchY;
	/**
	 * The scroller's previous Y, so each step scrolls only by the difference.
	 */
	private int mLastScrollY;
	private VelocityTracker mVelocityTracker;
	private Scroller mScroller;
	/**
	 * The main looper makes scroll steps run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Paint mTextPaint, mCenterPaint;

	private List<OnWheelChangedListener> mChangingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> mScrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mItemHeight = (int) (ITEM_HEIGHT_DP * density);
		mScroller = new Scroller(context);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextSize(TEXT_SIZE_DP * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCenterPaint = new Paint();
		mCenterPaint.setColor(Color.rgb(0xCC, 0xE8, 0xF6));
		if (null == getBackground()) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		mIsCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return null == mAdapter ? 0 : mAdapter.getItemsCount();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Without animation the item is current at once. With animation the wheel scrolls to it (the
	 * shorter way round on a cyclic wheel), and getCurrentItem() keeps the old item until the scroll
	 * ends, when the item becomes current and onScrollingFinished follows.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count <= 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!mIsCyclic) {
				return;
			}
			// Wraps into range: -1 with 10 items gives 9, and 23 gives 3.
			index = ((index % count) + count) % count;
		}
		if (!animated) {
			stopScrolling();
			// Drops any running scroll and offset so the item sits in the middle.
			mOffset = 0;
			mIsScrollingPerformed = false;
			setItem(index);
			return;
		}
		int delta = index - mCurrentItem;
		// Takes the shorter way: with 10 items, going from 1 to 9 gives delta 8, which becomes -2.
		if (mIsCyclic && Math.abs(delta) > count / 2) {
			delta -= delta > 0 ? count : -count;
		}
		// Already settled on the item, so no scroll and no listeners.
		if (0 == delta && 0 == mOffset && !mIsScrollingPerformed) {
			return;
		}
		stopScrolling();
		notifyScrollingStarted();
		// The target counts from mCurrentItem without wrapping, so it may be -1 or count.
		startJustify(mCurrentItem + delta);
	}

	private void setItem(int index) {
		int oldItem = mCurrentItem;
		mCurrentItem = index;
		invalidate();
		if (oldItem != index) {
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, oldItem, index);
			}
		}
	}

	private void notifyScrollingStarted() {
		if (!mIsScrollingPerformed) {
			mIsScrollingPerformed = true;
			for (OnWheelScrollListener listener : mScrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void stopScrolling() {
		mScroller.forceFinished(true);
		mHandler.removeCallbacks(mScrollStep);
		mIsJustifying = false;
	}

	/**
	 * Moves the items by dy pixels. A wheel that is not cyclic stops at its first and last items;
	 * true is returned when it hit one.
	 */
	private boolean doScroll(float dy) {
		// A positive offset moves the items down, bringing earlier items to the middle.
		mOffset += dy;
		invalidate();
		if (mIsCyclic) {
			return false;
		}
		// min brings the last item to the middle and max the first. With current item 2 of 5 and
		// 72 px rows, that is -144 to 144.
		float min = (mCurrentItem - (getItemsCount() - 1)) * mItemHeight;
		float max = mCurrentItem * mItemHeight;
		if (mOffset < min || mOffset > max) {
			mOffset = Math.max(min, Math.min(max, mOffset));
			return true;
		}
		return false;
	}

	/** Scrolls to the item target, counted from mCurrentItem without wrapping. */
	private void startJustify(int target) {
		mIsJustifying = true;
		mJustifyTarget = target;
		// The number of pixels that bring the target to the middle. For current 3, target 5, 72 px
		// rows and offset -30: -144 + 30 = -114.
		int distance = (int) ((mCurrentItem - target) * mItemHeight - mOffset);
		mLastScrollY = 0;
		mScroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		mHandler.postDelayed(mScrollStep, FRAME_TIME);
	}

	private void justify() {
		// The nearest item: an offset of 100 with 72 px rows rounds to 1, so the previous item is
		// chosen.
		startJustify(mCurrentItem - Math.round(mOffset / mItemHeight));
	}

	private void finishScrolling() {
		int count = getItemsCount();
		mIsJustifying = false;
		mIsScrollingPerformed = false;
		mOffset = 0;
		// Wraps a target of -1 with 10 items to 9. A wheel that is not cyclic has its offset
		// clamped, so its target is already in range.
		setItem(((mJustifyTarget % count) + count) % count);
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			// Returns false once the scroller is done; getCurrY then gives the final position.
			boolean isMore = mScroller.computeScrollOffset();
			int y = mScroller.getCurrY();
			boolean isClamped = doScroll(y - mLastScrollY);
			mLastScrollY = y;
			// Steps continue while the scroller runs. A justify continues even when clamped, but a
			// fling that hit an end stops here.
			if (isMore && !(isClamped && !mIsJustifying)) {
				mHandler.postDelayed(this, FRAME_TIME);
			} else if (mIsJustifying) {
				finishScrolling();
			} else {
				// A fling that ended, or ran into an end of the wheel, settles on the nearest item.
				mScroller.forceFinished(true);
				justify();
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() <= 0) {
			return true;
		}
		if (null == mVelocityTracker) {
			// Created for each gesture and recycled on release.
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops a fling or justify where it is. mIsScrollingPerformed stays set, so
			// even a release without moving justifies.
			stopScrolling();
			mLastTouchY = event.getY();
			// Stops the parent from taking a vertical drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastTouchY;
			if (mIsScrollingPerformed || Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				notifyScrollingStarted();
				doScroll(dy);
				mLastTouchY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity in pixels per second.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) mVelocityTracker.getYVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			// A tap that never passed the slop changes nothing.
			if (!mIsScrollingPerformed) {
				break;
			}
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				mLastScrollY = 0;
				// The bounds are wide enough never to stop the fling. On a wheel that is not
				// cyclic, doScroll's clamping ends it instead.
				mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				mHandler.postDelayed(mScrollStep, FRAME_TIME);
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wide enough for the longest item plus two digit widths. With a maximum length of 4, that
		// is 6 widths of "0"; with no adapter, it is 4.
		int maxLength = null == mAdapter ? 2 : Math.max(1, mAdapter.getMaximumLength());
		int width = (int) (mTextPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mCenterPaint);
		if (count <= 0) {
			return;
		}
		// shift counts whole rows of offset, and rest is the fraction left, drawn as a sub-row
		// shift. With 72 px rows and an offset of 100: shift 1, rest 28.
		int shift = Math.round(mOffset / mItemHeight);
		int shownItem = mCurrentItem - shift;
		float rest = mOffset - shift * mItemHeight;
		// Moves the baseline so the text's vertical centre sits on the row centre.
		float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
		// One extra row on each side draws the rows that are only partly visible at the edges.
		int half = getHeight() / mItemHeight / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = shownItem + k;
			if (mIsCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (null == text) {
				continue;
			}
			mTextPaint.setColor(0 == k ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, getWidth() / 2f, centerY + k * mItemHeight + rest - textOffset, mTextPaint);
		}
	}
}
