/*
 * Shows alarm toggle buttons in a horizontal bar of up to two pages, four to a page, which the
 * user can drag between pages or tap. initAlarmBar must run first: it builds the inner row and
 * works out the margin, item width and page width from drawable sizes and the bar width.
 * setAlarmDataList copies the caller's items, pads them with invisible placeholders, inserts MORE
 * markers, rebuilds the row and scrolls back to the first page. Every touch goes through
 * switchScreen: a drag moves the whole bar with scrollBy, and a release snaps to a page with a
 * Scroller that computeScroll plays out. A tap that did not move the bar hit-tests the real alarm
 * items and passes the matching button to the listener.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;

import java.util.ArrayList;

public class AlarmScrollBar extends LinearLayout {
    /**
     * Alarm items per page; the width math in initAlarmBar and the padding in setAlarmDataList
     * both work in pages of this size.
     */
    public static final int MAX_ALARM_COUNT = 4;
    public static final String TAG = "AlarmScrollBar";
    /**
     * Duration in milliseconds of each snap or reset animation.
     */
    private static final int SCROLL_SCREEN_TIME = 200;
    /**
     * Minimum horizontal distance in pixels, measured from the last applied move, before a drag
     * scrolls the bar.
     */
    private static final int TOUCH_SLOP = 20;
    private ArrayList<BaseItemData> mAlarmDataList = new ArrayList<BaseItemData>();
    /**
     * Holds only real alarm items (non-negative index); placeholders and MORE items are left out,
     * so they never produce clicks.
     */
    private ArrayList<AlarmItemLayout> mVisibleAlarmList = new ArrayList<AlarmItemLayout>();
    private int mAlarmItemHeight;
    private int mAlarmButtonWidth;
    private float mAlarmItemWidth;
    private int mMoreButtonWidth;
    private float mMargin;
    private LinearLayout mContentLayout;
    /**
     * Screen X at ACTION_DOWN, used both to hit-test a tap and to pick the page direction on
     * release.
     */
    private float mRawX;
    private float mUpX;
    /**
     * Only ever 0 or 1, because ACTION_UP chooses between these two pages alone.
     */
    private int mCurrentPage;
    /**
     * Scroll offset at which the second page starts, set in initAlarmBar.
     */
    private int mPageWidth;
    int mBarWidth;
    /**
     * Local X of the last move that was actually applied, so small moves keep adding up until they
     * pass TOUCH_SLOP.
     */
    private float mLastLeftRightX;
    private Scroller mScroller;
    private int mPageIndex = 0;
    private boolean mHaveManyPage;
    private OnAlarmItemClickListener mItemClickListener;
    private TouchLandscapeListener mTouchLandscapeListener;

    public enum AlarmItemType {
        ALARM, MORE
    }

    public AlarmScrollBar(Context context) {
        super(context);
        mPageIndex = 0;
        mCurrentPage = 0;
    }

    public AlarmScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPageIndex = 0;
        mCurrentPage = 0;
    }

    public static class BaseItemData {
        private AlarmItemType mType;


        public BaseItemData(AlarmItemType type) {
            mType = type;
        }

        /**
         * Copies this item's type into the given target; AlarmItemData overloads this to copy its
         * own fields too.
         */
        public void cloneData(BaseItemData data) {
            data.setItemType(this.getItemType());
        }

        public AlarmItemType getItemType() {
            return mType;
        }

        public void setItemType(AlarmItemType type) {
            this.mType = type;
        }
    }

    public static class AlarmItemData extends BaseItemData {
        private long mDeviceUserID = -1L;
        /**
         * A negative alarm index marks a padding placeholder, which is drawn invisible and ignored
         * for clicks.
         */
        private int mAlarmIndex = -1;
        private boolean mIsAlarmOpen = false;

        public AlarmItemData(AlarmItemType type) {
            super(type);
        }

        public AlarmItemData(AlarmItemType type, long deviceID, int alarmIndex,
                             boolean isOpen) {
            super(type);
            this.mDeviceUserID = deviceID;
            this.mAlarmIndex = alarmIndex;
            this.mIsAlarmOpen = isOpen;
        }

        public int getAlarmIndex() {
            return mAlarmIndex;
        }

        public long getUserID() {
            return mDeviceUserID;
        }

        public boolean isAlarmOpen() {
            return mIsAlarmOpen;
        }

        public void setAlarmIndex(int index) {
            this.mAlarmIndex = index;
        }

        public void setIsAlarmOpen(boolean isOpen) {
            this.mIsAlarmOpen = isOpen;
        }

        public void setUserID(long userID) {
            this.mDeviceUserID = userID;
        }

        /**
         * Overloads the base method rather than overriding it, so it runs only when both objects
         * are statically typed as AlarmItemData, as they are in setAlarmDataList.
         */
        public void cloneData(AlarmItemData data) {
            super.cloneData(data);
            data.setUserID(this.getUserID());
            data.setAlarmIndex(this.getAlarmIndex());
            data.setIsAlarmOpen(this.isAlarmOpen());
        }
    }

    public static class MoreItemData extends BaseItemData {
        /**
         * Only the MORE item between the two pages is created visible; the leading one and a lone
         * trailing one stay hidden as spacers.
         */
        private boolean mIsVisible = false;

        public MoreItemData(AlarmItemType type, boolean isVisible) {
            super(type);
            this.mIsVisible = isVisible;
        }

        public boolean isVisible() {
            return mIsVisible;
        }

        public void setItemVisible(boolean isVisible) {
            this.mIsVisible = isVisible;
        }
    }

    private class AlarmItemLayout extends LinearLayout {

        private AlarmImageButton button;

        public AlarmItemLayout(Context context) {
            super(context);
            initLayout();
        }

        public AlarmItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout();
        }

        private void initLayout() {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setPadding(0, 0, 0, 0);
            super.setOrientation(VERTICAL);
        }

        /**
         * The button is not clickable so it does not consume touches; they fall through to
         * AlarmScrollBar.onTouchEvent, which does its own hit-testing. Each call adds another
         * button, so call it once per layout.
         */
        public void initContent(BaseItemData data) {
            button = new AlarmImageButton(getContext());
            button.setItemData(data);
            button.setClickable(false);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            super.addView(button, itemParams);
        }

        public AlarmImageButton getActionImageButton() {
            return button;
        }
    }

    /**
     * Hit-tests the ACTION_DOWN raw X against each real alarm item's screen position. More than
     * one listener call is possible only if items overlap.
     */
    private void calculateButtonClick() {
        for (int index = 0; index < mVisibleAlarmList.size(); index++) {
            AlarmItemLayout layout = mVisibleAlarmList.get(index);
            int[] itemLocation = new int[2];
            layout.getLocationOnScreen(itemLocation);
            // Both sides use screen coordinates, so the test holds at any scroll offset; an item
            // at x=560 with width 120 matches any raw X from 560 to 680.
            if (itemLocation[0] <= mRawX
                    && mRawX <= (itemLocation[0] + layout.getWidth())) {
                mItemClickListener.onAlarmItemClick(layout
                        .getActionImageButton());
            }
        }
    }

    /**
     * A move is allowed only when several pages exist and the step reaches TOUCH_SLOP. A positive
     * distance scrolls right and is refused once scrollX reaches mPageWidth; a negative one is
     * refused once scrollX is back at 0.
     */
    private boolean isCanMove(int moveDistance) {
        boolean canMove = false;

        if (mHaveManyPage && Math.abs(moveDistance) >= TOUCH_SLOP) {
            if (getScrollX() > 0 || moveDistance >= 0) {
                if (getScrollX() < mPageWidth || moveDistance <= 0) {
                    canMove = true;
                }
            }
        }
        return canMove;
    }

    /**
     * Rebuilds all child views from mAlarmDataList; ALARM items get the computed item width, MORE
     * items their drawable width, and both get the alarm drawable's height.
     */
    private void refreshAlarmBar() {
        mContentLayout.removeAllViews();
        mVisibleAlarmList.clear();
        for (int index = 0; index < mAlarmDataList.size(); index++) {
            BaseItemData data = mAlarmDataList.get(index);
            AlarmItemLayout itemLayout = new AlarmItemLayout(getContext());
            itemLayout.initContent(data);
            itemLayout.setEnabled(false);
            LinearLayout.LayoutParams params;
            if (data.getItemType() == AlarmItemType.ALARM) {
                params = new LinearLayout.LayoutParams((int) mAlarmItemWidth, mAlarmItemHeight);
            } else {
                params = new LinearLayout.LayoutParams(mMoreButtonWidth, mAlarmItemHeight);
            }
            mContentLayout.addView(itemLayout, params);
            if (data.getItemType() == AlarmItemType.ALARM) {
                if (((AlarmItemData) data).getAlarmIndex() >= 0) {
                    mVisibleAlarmList.add(itemLayout);
                }
            }
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentLayout
                .getLayoutParams();
        // With item width 120, MORE width 40 and 10 list entries, the row is 120*10 + 80 = 1280 px
        // wide.
        params.width = (int) (mAlarmItemWidth * mAlarmDataList.size()
                + mMoreButtonWidth * 2);
        params.leftMargin = (int) mMargin;
        mContentLayout.setLayoutParams(params);
    }

    /**
     * Drives both dragging and tapping from one touch stream. ACTION_DOWN records where the
     * gesture started, MOVE scrolls, UP snaps or clicks, and CANCEL snaps back to the page.
     */
    private void switchScreen(MotionEvent event) {
        // Notified on every touch action, moves included.
        if (mTouchLandscapeListener != null) {
            mTouchLandscapeListener.onTouchLandscape();
        }

        float localX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stopping a running snap lets a new drag start from the current position instead
                // of working against the animation.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mRawX = event.getRawX();
                mLastLeftRightX = localX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved left, which scrolls the content toward the second
                // page.
                int moveDistance = (int) (mLastLeftRightX - localX);
                if (isCanMove(moveDistance)) {
                    mLastLeftRightX = localX;
                    scrollBy(moveDistance, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                mUpX = event.getRawX();
                // When the width math gives no page width, a release does nothing.
                if (mPageWidth > 0) {
                    // An offset off the page boundary means a drag happened; the page is then
                    // chosen by overall direction, so a finger that ended left of where it started
                    // goes to page 1, otherwise to page 0.
                    if (getScrollX() != (mCurrentPage * mPageWidth)) {
                        if (mUpX < mRawX) {
                            mCurrentPage = 1;
                        } else {
                            mCurrentPage = 0;
                        }
                    }
                    snapToScreen(mCurrentPage);
                    // snapToScreen only starts the animation, so scrollX has not changed yet; a
                    // click fires only if the bar was already on a page boundary. On page 0, a tap
                    // at scrollX 0 clicks, but after a drag to scrollX 37 it only snaps.
                    if (getScrollX() == (mCurrentPage * mPageWidth)) {
                        calculateButtonClick();
                    }
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                snapToScreen(mCurrentPage);
                break;

        }
    }

    public static class AlarmImageButton extends ImageButton {
        private BaseItemData mItemData;

        public AlarmImageButton(Context context) {
            super(context);
        }

        public AlarmImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public AlarmImageButton(Context context, AttributeSet attrs,
                                int defStyle) {
            super(context, attrs, defStyle);
        }

        public BaseItemData getItemData() {
            return mItemData;
        }

        public void setItemData(BaseItemData itemData) {
            // Real alarms show a selector background whose selected state mirrors whether the
            // alarm is open; placeholders keep that background but are hidden.
            if (itemData.getItemType() == AlarmItemType.ALARM) {
                AlarmItemData alarmData = (AlarmItemData) itemData;

                setBackgroundResource(R.drawable.alarm_item_selector);
                if (alarmData.isAlarmOpen()) {
                    setSelected(true);
                } else {
                    setSelected(false);
                }
                // INVISIBLE rather than GONE keeps the slot's space, so page widths stay fixed.
                if (alarmData.getAlarmIndex() < 0) {
                    setVisibility(View.INVISIBLE);
                }
            } else {
                setBackgroundResource(R.drawable.alarm_more);
                LayoutParams params = (LayoutParams) this.getLayoutParams();
                if (((MoreItemData) itemData).isVisible()) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.INVISIBLE);
                }
            }
            this.mItemData = itemData;
        }
    }

    public interface OnAlarmItemClickListener {
        void onAlarmItemClick(AlarmImageButton button);
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each frame moves to the scroller's current position and asks for
        // another frame until the animation finishes.
        if (mScroller.computeScrollOffset()) {
            this.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * Must run before setAlarmDataList and before any touch, since it creates mContentLayout and
     * mScroller. Widths come from drawable intrinsic sizes, not from measuring views.
     */
    public void initAlarmBar(boolean isOnlyAlarmBar) {
        mContentLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams cLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mContentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContentLayout, cLayoutParams);
        Resources res = GlobalApplication.getInstance().getResources();
        mAlarmButtonWidth = res.getDrawable(R.drawable.alarm_open)
                .getIntrinsicWidth();
        mMoreButtonWidth = res.getDrawable(R.drawable.alarm_more)
                .getIntrinsicWidth();
        mAlarmItemHeight = res.getDrawable(R.drawable.alarm_open)
                .getIntrinsicHeight();
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        Rect control = GlobalApplication.getInstance().getControlBarRect();
        Rect skate = GlobalApplication.getInstance().getSkateRect();
        if (isOnlyAlarmBar) {
            int alarmWidth = GlobalApplication.getInstance().getResources()
                    .getDrawable(R.drawable.landscape_alarmbar)
                    .getIntrinsicWidth();
            mBarWidth = alarmWidth;
            // The cast needs the bar to already hold LinearLayout.LayoutParams, so it must sit in
            // a LinearLayout when this runs.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this
                    .getLayoutParams();
            params.width = mBarWidth;
            this.setLayoutParams(params);
            this.requestLayout();
        } else {
            // Subtracts the left and right coordinates of both rects from the screen width.
            mBarWidth = screenWidth
                    - (control.left + control.right + skate.left + skate.right);
        }

        // For a 600 px bar, an 80 px alarm button and a 40 px MORE button, the margin is
        // (600-320-80)/10 = 20, the item width (600-2*(40+20))/4 = 120 and the page width 4*120+40
        // = 520.
        mMargin = ((mBarWidth - MAX_ALARM_COUNT * mAlarmButtonWidth - 2 * mMoreButtonWidth) / 10f);
        mAlarmItemWidth = (mBarWidth - 2f * (mMoreButtonWidth + mMargin)) / MAX_ALARM_COUNT;
        mPageWidth = (int) (MAX_ALARM_COUNT * mAlarmItemWidth + mMoreButtonWidth);
        mScroller = new Scroller(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switchScreen(event);
        // Returning true keeps the MOVE, UP and CANCEL events coming after DOWN.
        return true;
    }

    /**
     * The list holds new objects, so later changes to the caller's items do not reach the bar.
     */
    public void setAlarmDataList(ArrayList<AlarmItemData> datas) {
        mAlarmDataList.clear();
        for (AlarmItemData data : datas) {
            AlarmItemData item = new AlarmItemData(data.getItemType(), data
                    .getUserID(), data.getAlarmIndex(), data
                    .isAlarmOpen());
            data.cloneData(item);
            mAlarmDataList.add(item);
        }
        // Pads with invisible placeholders to fill a page: 3 alarms get 1 and 5 get 3 to reach 8.
        // Exactly 4, exactly 8 or more than 8 get none, and an empty list gets 4.
        int itemCount = 0;
        if (datas.size() < AlarmScrollBar.MAX_ALARM_COUNT) {
            itemCount = AlarmScrollBar.MAX_ALARM_COUNT - datas.size();
        } else if (datas.size() > AlarmScrollBar.MAX_ALARM_COUNT
                && datas.size() < 2 * AlarmScrollBar.MAX_ALARM_COUNT) {
            itemCount = 2 * AlarmScrollBar.MAX_ALARM_COUNT - datas.size();
        }
        for (int index = 0; index < itemCount; index++) {
            AlarmItemData item = new AlarmItemData(AlarmItemType.ALARM, -1,
                    -1, false);
            mAlarmDataList.add(item);
        }
        // Four entries get a hidden trailing MORE; eight get a visible MORE inserted at index 4,
        // between the pages. Above eight no MORE is added here.
        if (mAlarmDataList.size() == AlarmScrollBar.MAX_ALARM_COUNT) {
            MoreItemData moreData = new MoreItemData(AlarmItemType.MORE, false);
            mAlarmDataList.add(moreData);
        } else if (mAlarmDataList.size() == 2 * AlarmScrollBar.MAX_ALARM_COUNT) {
            MoreItemData moreData = new MoreItemData(AlarmItemType.MORE, true);
            mAlarmDataList.add(AlarmScrollBar.MAX_ALARM_COUNT, moreData);
        }
        // A hidden MORE always leads the row, so 3 alarms give: hidden MORE, 3 alarms,
        // placeholder, hidden MORE.
        MoreItemData moreData = new MoreItemData(AlarmItemType.MORE, false);
        mAlarmDataList.add(0, moreData);
        // Dragging is enabled only above 6 alarms.
        mHaveManyPage = datas.size() > 6;
        refreshAlarmBar();
        toPageOne();
    }

    public void setOnAlarmItemClickListener(OnAlarmItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public void setOnTouchLandscapeListener(
            TouchLandscapeListener touchLandscapeListener) {
        this.mTouchLandscapeListener = touchLandscapeListener;
    }

    /**
     * Animates from the current offset to the start of the page and does nothing if already there;
     * page 1 with width 520 from scrollX 300 starts a 220 px scroll.
     */
    public void snapToScreen(int whichScreen) {
        if (getScrollX() != (whichScreen * mPageWidth)) {
            final int delta = whichScreen * mPageWidth - getScrollX();
            mScroller.startScroll(getScrollX(), 0, delta, 0, SCROLL_SCREEN_TIME);
            invalidate();
        }
    }

    /**
     * Resets the page index and scrolls back to the first page.
     */
    public void toPageOne() {
        this.mPageIndex = 0;
        mCurrentPage = 0;
        // Animates whatever the offset; from scrollX 0 the delta is simply 0.
        mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SCROLL_SCREEN_TIME);
        invalidate();
    }
}
