/*
 * Places live-view windows (LiveViewItemContainer children) on horizontally scrolled pages and
 * turns touches into window selection, taps, double taps, vertical drags of a window and page
 * swipes. Each child's slot is computed from its screen, row and column index, the global live
 * rect and the window size set through the setters. onLayout rebuilds mItemViewList, which the
 * touch code uses for hit-testing. onTouchEvent passes each event to upDownMoveWindow,
 * switchScreen and clickAction, and these share mClickMode so that a vertical drag blocks swiping
 * and a swipe blocks dragging.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;
import com.elvoro.iVMS.util.Utility;

import java.util.ArrayList;

public class LiveViewGroup extends RelativeLayout {
	public static final String TAG = "LiveViewGroup";
	/**
	 * Pixel distance that separates a tap from a move; isClick and both isCanMove overloads
	 * compare against it.
	 */
	private static final int TOUCH_SLOP = 20;
	/**
	 * Minimum horizontal travel from the press for a swipe to change page in snapToDestination.
	 */
	private static final int SWITCH_PAGE_SLOP = 60;
	/**
	 * Delay after a first tap before it is handled as a single tap if no second tap arrives.
	 */
	private final static int DOUBLE_CLICK_TIME = 300;
	private final static int LONG_CLICK_TIME = 500;
	private static final int SCROLL_SCREEN_TIME = 200;
	/**
	 * NOMAL means no gesture yet, LONG means a vertical drag of the selected window, and LANDSCAPE
	 * means a page swipe; it is reset to NOMAL on every release or cancel.
	 */
	private TouchMode mClickMode = TouchMode.NOMAL;
	/**
	 * True when a page shows a 2x2 grid (two rows in onLayout, four windows per page in
	 * doubleClick), false when it shows one window.
	 */
	private boolean mIsManyMode;
	/**
	 * Holds only the children that were visible at the last onLayout; hit-testing, selection and
	 * doubleClick search only this list.
	 */
	private final ArrayList<LiveViewItemContainer> mItemViewList = new ArrayList<LiveViewItemContainer>();
	private int mCurrentPage;
	/**
	 * Holds the windows under the latest press and the press before it; comparing them tells a
	 * second tap on the same window from a tap on another window.
	 */
	private LiveViewItemContainer mCurrentContainer;
	private LiveViewItemContainer mLastContainer;
	private int mLiveWindowHeight;
	private int mLiveWindowWidth;
	private float mLastClickRawX;
	private float mLastClickRawY;
	private float mLastUpDownRawX;
	private float mLastUpDownRawY;
	private float mLastLeftRightX;
	
	private float mSwitchDownX;
	private float mSwitchUpX;
	private Scroller mScroller;
	private int mScreenCount = 1;
	private int mLastPage;
	private OnPageChangeListener mOnPageChangeListener;
	private OnViewGroupTouchEventListener mOnWindowLongClickListener;
	private boolean mIsTouchEnable = true;
	/**
	 * True when no tap is pending; the first tap clears it, and the second tap or the delayed
	 * ProcessSingleClick sets it again.
	 */
	private boolean mWaitDouble = true;
	
	private OnCurrentSelectedWindowListener mCurrentSelectedListener;
	private TouchLandscapeListener mTouchLandscapeListener;

	public LiveViewGroup(Context context) {
		super(context);
		init(context);
	}

	public LiveViewGroup(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	public LiveViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Returns the first window in list order on the given page whose info-text layout contains the
	 * raw point, or null if the press misses every window.
	 */
	private LiveViewItemContainer calcTouchLinearLayout(int currentPage, int x, int y) {
		LiveViewItemContainer container = null;
		for (LiveViewItemContainer view : mItemViewList) {
			if (view.getScreenIndex() == currentPage) {
				LinearLayout liveviewInfoView = (LinearLayout) view.findViewById(R.id.liveview_surface_infotext_layout);
				int location[] = new int[2];
				// Screen coordinates, as the raw coordinates they are compared with.
				liveviewInfoView.getLocationOnScreen(location);
				int targetX = location[0];
				int targetY = location[1];
				int width = liveviewInfoView.getWidth();
				int height = liveviewInfoView.getHeight();
				boolean isInspace = Utility.isPointerInSpace(x, y, targetX, targetY, width, height);
				if (isInspace) {
					container = view;
					break;
				}
			}
		}
		return container;
	}

	private void clickAction(MotionEvent event) {
		float ex = event.getRawX();
		float ey = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastClickRawX = ex;
			mLastClickRawY = ey;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			float moveX = ex - mLastClickRawX;
			float moveY = ey - mLastClickRawY;
			// A tap is a release (not a cancel) within TOUCH_SLOP of the press on both axes.
			if (isClick(moveX, moveY) && MotionEvent.ACTION_UP == event.getAction()) {
				playSoundEffect(SoundEffectConstants.CLICK);
				mTouchLandscapeListener.onTouchLandscape();
				// Every tap notifies the landscape listener, but taps on a window without a live
				// channel go no further. With no tap pending, the tap is deferred by
				// DOUBLE_CLICK_TIME; a second tap before then is a double tap only if it lands on
				// the same window, and otherwise it counts as a single tap.
				if (mCurrentContainer.isHaveLiveChannel()) {
					if (mWaitDouble) {
						mWaitDouble = false;
						postDelayed(new ProcessSingleClick(), DOUBLE_CLICK_TIME);
					} else {
						mWaitDouble = true;
						if (mLastContainer != mCurrentContainer) {
							singleClick();
						} else {
							doubleClick(true);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * While the Scroller started in snapToScreen is running, each frame moves the scroll position
	 * one step and requests another frame.
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * Toggles between single-window and grid mode around the selected window. It first re-reads
	 * the selection, because a call that does not come from a touch cannot rely on
	 * mCurrentContainer.
	 */
	public void doubleClick(boolean isFromTouch) {
		for (LiveViewItemContainer view : mItemViewList) {
			if (view.getWindowLayout().isWindowSelected()) {
				mCurrentContainer = view;
				break;
			}
		}

		int childCount = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View childView = getChildAt(i);
			if (View.GONE == childView.getVisibility()) {
				continue;
			}
			childCount++;
		}
		// With at most one visible child there is nothing to toggle, so the mode and page stay
		// unchanged.
		if (childCount <= 1) {
			return;
		}
		if (null != mOnWindowLongClickListener) {
			int page = 0;
			// Example: in grid page 2, the window at row 1, column 0 maps to single page 2*4 + 1*2
			// + 0 = 10, and going back from single page 10 gives 10/4 = 2.
			if (isManyMode()) { // 从4 窗口到 1窗口
				page = getCurrentPage() * 4 + mCurrentContainer.getRowIndex() * 2 + mCurrentContainer.getColumnIndex();
			} else { // 从1到4窗口
				page = getCurrentPage() / 4;
			}
			setIsManyMode(!isManyMode());
			setCurrentPage(page);
			mOnWindowLongClickListener.onDoubleClick(page, mCurrentContainer.getWindowSerial(), isManyMode(), isFromTouch);
		}
	}

	private int getScreenCount() {
		return mScreenCount;
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
	}

	/**
	 * Gesture-level test on the offset from the press: true once either axis passes TOUCH_SLOP.
	 */
	private boolean isCanMove(float x, float y) {
		boolean canMove = false;
		if (Math.abs(x) > TOUCH_SLOP || Math.abs(y) > TOUCH_SLOP) {
			canMove = true;
		}
		return canMove;
	}

	/**
	 * Per-step swipe test: it refuses steps under TOUCH_SLOP and steps past either end. For
	 * example, with 3 screens 1000 px wide, a positive step is refused once scrollX reaches 2000.
	 */
	private boolean isCanMove(int xSpace) {
		boolean canMove = false;
		if (Math.abs(xSpace) < TOUCH_SLOP) {
			canMove = false;
		} else if ((getScrollX() <= 0 && xSpace < 0)
				|| (getScrollX() >= (getScreenCount() - 1) * getWidth() && xSpace > 0)) {
			canMove = false;
		} else {
			canMove = true;
		}
		return canMove;
	}

	private boolean isClick(float x, float y) {
		boolean isClick = true;
		if (Math.abs(x) > TOUCH_SLOP || Math.abs(y) > TOUCH_SLOP) {
			isClick = false;
		}
		return isClick;
	}

	public boolean isManyMode() {
		return mIsManyMode;
	}

	public boolean isTouchEnable() {
		return mIsTouchEnable;
	}

	/**
	 * Ignores the given bounds and places each visible child at its slot. Page width is the screen
	 * width minus the live rect's left and right, and x = pageWidth*screenIndex +
	 * windowWidth*columnIndex; for example, 1080*1 + 540*1 = 1620. y centres one row, or two rows
	 * in grid mode, in the container height minus the rect's top and bottom; for example, with a
	 * height of 800, windows 300 high and row 1, y = (800-600)/2 + 300 = 400.
	 */
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int liveLeft = GlobalApplication.getInstance().getLiveRect().left;
		int liveTop = GlobalApplication.getInstance().getLiveRect().top;
		int liveRight = GlobalApplication.getInstance().getLiveRect().right;
		int liveBottom = GlobalApplication.getInstance().getLiveRect().bottom;
		int windowInfoHeight = GlobalApplication.getInstance().getWindowInfoHeight();
		int allWindowContainerHeight = GlobalApplication.getInstance().getAllWindowContainerHeight();
		mItemViewList.clear();
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be a LiveViewItemContainer, otherwise this cast throws.
			LiveViewItemContainer child = (LiveViewItemContainer) getChildAt(i);
			if (GONE == child.getVisibility()) {
				continue;
			}
			int targetX =  (screenWidth - (liveLeft + liveRight)) * child.getScreenIndex() + mLiveWindowWidth * child.getColumnIndex();
			int targetX2 = targetX + mLiveWindowWidth;
			int targetY = 0;
			if (isManyMode()) {
				targetY = (allWindowContainerHeight - (liveTop + liveBottom) - mLiveWindowHeight * 2) / 2 + mLiveWindowHeight * child.getRowIndex();
			} else {
				targetY = (allWindowContainerHeight - (liveTop + liveBottom) - mLiveWindowHeight) / 2;
			}
			int targetY2 = targetY + mLiveWindowHeight;
			child.layout(targetX, targetY, targetX2, targetY2);
			mItemViewList.add(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Children get unspecified measure specs because their real size is set in onLayout.
			getChildAt(i).measure(0, 0);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int liveLeft = GlobalApplication.getInstance().getLiveRect().left;
		int liveRight = GlobalApplication.getInstance().getLiveRect().right;
		// Re-pins the scroll to the current page so that a new measure pass keeps that page in
		// view.
		scrollTo(getCurrentPage() * (screenWidth - (liveLeft + liveRight)), 0);
	}

	/**
	 * 处理点击,长按,移动,切换屏幕
	 **/
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (!isTouchEnable()) {
			return result;
		} else {
			// The pressed window becomes the only selected one and is drawn on top. The listener
			// hears only when the pressed window differs from the previous one, and it receives
			// null when the press misses every window.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mLastContainer = mCurrentContainer;
				mCurrentContainer = calcTouchLinearLayout(getCurrentPage(), (int) event.getRawX(), (int) event.getRawY());
				if (mCurrentContainer != null) {
					mCurrentContainer.bringToFront();
					for(LiveViewItemContainer container : mItemViewList) {
						container.getWindowLayout().setWindowSelected(false);
					}
					mCurrentContainer.getWindowLayout().setWindowSelected(true);
				}
				if (mLastContainer != mCurrentContainer) {
					if (null != mCurrentSelectedListener) {
						mCurrentSelectedListener.onCurrentWindow(mCurrentContainer);
					}
				}
			}
			if (null != mCurrentContainer) {
				if (mCurrentContainer.isHaveLiveChannel() 
						&& mClickMode != TouchMode.LANDSCAPE) {
					upDownMoveWindow(event);
				}
			}
			if (TouchMode.LONG != mClickMode) {
				switchScreen(event);
			}
			if (null != mCurrentContainer) {
				clickAction(event);
			}
			// The mode is cleared only after all three handlers have seen the release, so each one
			// still sees the gesture's mode on ACTION_UP.
			if (MotionEvent.ACTION_UP == event.getAction()
					|| MotionEvent.ACTION_CANCEL == event.getAction()) {
				mClickMode = TouchMode.NOMAL;
			}
			// The event is always consumed while touch is enabled, so the group receives the rest
			// of the gesture.
			result = true;
		}
		return result;
	}

	/**
	 * Shifts the view by re-laying it out directly; recoverChildView or the next onLayout returns
	 * it to its slot.
	 */
	private void move(View view, int x, int y) {
		int left = x + view.getLeft();
		int right = left + view.getWidth();
		int top = y + view.getTop();
		int bottom = top + view.getHeight();
		view.layout(left, top, right, bottom);
		view.invalidate();
	}

	/**
	 * 决定是否切换下一页
	 **/
	private void snapToDestination() {
		// The decision uses the last accepted move position, not the release x. Example: on page 1
		// of 3, a press at 500 and a last move at 400 differ by 100, which is more than
		// SWITCH_PAGE_SLOP, and the finger went left, so page 2 is chosen. Nothing happens while
		// the width is 0.
		int screenWidth = getWidth();
		if (screenWidth > 0) {
			int position = getCurrentPage();

			if (Math.abs(mLastLeftRightX - mSwitchDownX) <= SWITCH_PAGE_SLOP) {
				snapToScreen(position);
				return;
			}
			if (mLastLeftRightX > mSwitchDownX) { // left
				if (position > 0) {
					position--;
				}
			} else { // right
				if (position < mScreenCount - 1) {
					position++;
				}
			}
			snapToScreen(position);

		}
	}

	/**
	 * 切换页面
	 **/
	public void snapToScreen(int position) {
		// Clamps to the valid pages and animates over SCROLL_SCREEN_TIME ms; if the scroll is
		// already at the target, neither the listener nor the current page changes.
		position = Math.max(0, Math.min(position, getScreenCount() - 1));
		if (getScrollX() != position * getWidth()) {
			final int delta = position * getWidth() - getScrollX();
			mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME);
			// The page listener fires only when the page number changes, and before mCurrentPage
			// is updated.
			if (position != getCurrentPage()) {
				mOnPageChangeListener.onPageChange(position, isManyMode());
			}
			setCurrentPage(position);
			invalidate();
		}
	}

	private void switchScreen(MotionEvent event) {
		float currentXPosition = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 如果当前屏幕有变化,放弃
			if (mScroller.isFinished() == false) {
				mScroller.abortAnimation();
			}
			// 记录按下的x
			mLastLeftRightX = currentXPosition;
			mSwitchDownX = currentXPosition;
			break;
		case MotionEvent.ACTION_MOVE:
			// 计算偏移量
			int currentX = (int) (mLastLeftRightX - currentXPosition);
			if (!isCanMove(currentX))
				return;
			if (TouchMode.NOMAL == mClickMode) {
				mClickMode = TouchMode.LANDSCAPE;
			}
			// The reference x advances only when a step is accepted, so small moves add up until
			// they pass the slop.
			mLastLeftRightX = currentXPosition;
			// 按照偏移量 移动目标view
			scrollBy(currentX, 0);
			break;
		case MotionEvent.ACTION_UP:
			mSwitchUpX = currentXPosition;
			snapToDestination();
			break;
		case MotionEvent.ACTION_CANCEL:
			// a cancelled swipe goes back to its page
			snapToScreen(getCurrentPage());
			break;
		default:
			break;
		}
	}

	public void setCurrentPage(int page) {
		mCurrentPage = page;
		mLastPage = mCurrentPage;
	}

	public void setIsManyMode(boolean isManyMode) {
		mIsManyMode = isManyMode;
	}

	public void setIsTouchEnable(boolean isTouch) {
		this.mIsTouchEnable = isTouch;
	}

	public void setLiveWindowHeight(int liveWindowHeight) {
		this.mLiveWindowHeight = liveWindowHeight;
	}

	public void setLiveWindowWidth(int liveWindowWidth) {
		this.mLiveWindowWidth = liveWindowWidth;
	}
	
	public void setOnCurrentSelectedWindowListener(OnCurrentSelectedWindowListener l) {
		this.mCurrentSelectedListener = l;
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.mOnPageChangeListener = listener;
	}

	public void setOnWindowLongClickListener(OnViewGroupTouchEventListener listener) {
		this.mOnWindowLongClickListener = listener;
	}
	
	public void setOnTouchLandscapeListener(TouchLandscapeListener listener) {
		this.mTouchLandscapeListener = listener;
	}

	/**
	 * Bounds swipes and snapToScreen; it is not derived from the children's screen indices.
	 */
	public void setScreenCount(int screenCount) {
		this.mScreenCount = screenCount;
	}

	private void singleClick() {
	}

	private enum TouchMode {
		NOMAL, LONG, LANDSCAPE
	}

	/**
	 * Posted by the first tap. If a second tap already ended the wait, it does nothing.
	 */
	class ProcessSingleClick implements Runnable {

		@Override
		public void run() {
			if (!mWaitDouble) {
				mWaitDouble = true;
				singleClick();
			}
		}
	}

	private void upDownMoveWindow(MotionEvent event) {
		float ex = event.getRawX();
		float ey = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastUpDownRawX = ex;
			mLastUpDownRawY = ey;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Releasing a drag snaps the window back to its slot and ends the drag before the
			// group-wide reset.
			if (TouchMode.LONG == mClickMode) {
				recoverChildView(mCurrentContainer);
				mClickMode = TouchMode.NOMAL;
				mOnWindowLongClickListener.onLongPressEnd();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 如果判断是横划屏动作,则不执行上下移动动作
			float moveX = ex - mLastUpDownRawX;
			float moveY = ey - mLastUpDownRawY;
			// From NOMAL, a move past the slop that is more vertical than horizontal starts a
			// drag; the mode becomes LONG, which also stops page swiping.
			if (isCanMove(moveX, moveY)){
				if(Math.abs(moveX) < Math.abs(moveY)&& TouchMode.NOMAL == mClickMode){
					mOnWindowLongClickListener.onLongPress(mCurrentContainer);
					requestLayout();
					mClickMode = TouchMode.LONG;
				}
			}
			
			// The reference point advances only while dragging, so the first drag step moves the
			// window by the whole offset since the press and later steps move it by the change
			// since the previous move.
			if(TouchMode.LONG == mClickMode){
				move(mCurrentContainer, (int)(moveX), (int)(moveY));
				invalidate();
				mOnWindowLongClickListener.onLongPressedMoveY(mCurrentContainer);
				mLastUpDownRawX = ex;
				mLastUpDownRawY = ey;
			}
			mTouchLandscapeListener.onTouchLandscape();
			break;
		default:
			break;
		}
	}

	/**
	 * Uses the same slot formula as onLayout; the two must stay in step or a dropped window lands
	 * somewhere else.
	 */
	private void recoverChildView(LiveViewItemContainer container) {
		int screenWidth = GlobalApplication.getInstance().getScreenWidth();
		int liveLeft = GlobalApplication.getInstance().getLiveRect().left;
		int liveTop = GlobalApplication.getInstance().getLiveRect().top;
		int liveRight = GlobalApplication.getInstance().getLiveRect().right;
		int liveBottom = GlobalApplication.getInstance().getLiveRect().bottom;
		int allWindowContainerHeight = GlobalApplication.getInstance().getAllWindowContainerHeight();

		int targetY = 0;
		if (isManyMode()) {
			targetY = (allWindowContainerHeight - (liveTop + liveBottom) - mLiveWindowHeight * 2) / 2 + mLiveWindowHeight * container.getRowIndex();
		} else {
			targetY = (allWindowContainerHeight - (liveTop + liveBottom) - mLiveWindowHeight) / 2;
		}
		int targetX = (screenWidth - (liveLeft + liveRight)) * container.getScreenIndex() + mLiveWindowWidth * container.getColumnIndex();
		int targetX2 = targetX + mLiveWindowWidth;
		int targetY2 = targetY + mLiveWindowHeight;
		container.layout(targetX, targetY, targetX2, targetY2);
		container.invalidate();
	}
	
	public interface OnPageChangeListener {
		/**
		 * @param position
		 *            从0开始
		 */
		public void onPageChange(int position, boolean isManyMode);
	}

	/**
	 * onDoubleClick receives the page computed in doubleClick and the mode after the toggle.
	 */
	public interface OnViewGroupTouchEventListener {
		public void onLongPress(LiveViewItemContainer lLiveViewItemLayout);

		public void onLongPressedMoveY(LiveViewItemContainer lLiveViewItemLayout);

		public void onLongPressEnd();

		/**
		 * @param isFromTouch  true 表示从双击产生，false表示从切换1X1或者2X2产生
		 */
		public void onDoubleClick(int page, int globalIndex, boolean isManyMode, boolean isFromTouch);
	}
	
	public interface OnCurrentSelectedWindowListener {
		public void onCurrentWindow(LiveViewItemContainer lCurrentContainer);
	}
}
