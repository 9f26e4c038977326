/*
 * Draggable landscape playback toolbar that handles its own touches instead of letting the child
 * buttons receive them. A touch down finds which of the pause/play, capture or delete buttons lies
 * under the finger, using screen coordinates, and shows that button pressed. Releasing without
 * dragging or holding sends that button to the click listener. Dragging past the slop, or holding
 * for half a second, widens the control bar and time bar frame, and the release shrinks them back.
 * Dragging also moves the toolbar by rewriting its RelativeLayout margins, clamped to the screen;
 * findViews and both listeners must be set before the first touch.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;

import java.util.ArrayList;

public class PlayBackLandscapeToolBar extends LinearLayout
{
    /**
     * Distance in pixels that a move must exceed before the toolbar is dragged; see isCanMove.
     */
    private static final int TOUCH_SLOP = 10;

    private static final String TAG = "PlayBackLandscapeToolBar";

    private TouchLandscapeListener mTouchLandscapeListener;

    private LinearLayout mControlBar;

    private ImageButton mClickImageButton;

    private ImageButton mPausePlayButton;

    private ImageButton mShotPictureButton;

    private ImageButton mDeleteButton;

    private FrameLayout mFrameLayout;

    /**
     * Set once a touch is dragged or released, so a long-press check still pending for that touch
     * does nothing.
     */
    private boolean mIsCancelLongTouch = false;

    /**
     * True while the current touch still counts as a tap; a drag or long press clears it, which
     * means the bar was expanded and must collapse on release.
     */
    private boolean mClickMode = true;

    private static final int LONG_CLICK_TIME = 500;

    /**
     * Pixels added to the width while expanded; half of it is added to the height and a quarter is
     * taken from the top margin.
     */
    private static final int EXTEND_SPACE = 28;

    private ArrayList<ImageButton> mControlChildList = new ArrayList<ImageButton>();

    /**
     * Counts DOWN events whose long-press check has not run yet.
     */
    private int mTouchCount = 0;

    private int mLastX;

    private int mLastY;

    /**
     * Allowed overshoot past the screen edges while dragging; it stays 0 here, so the toolbar is
     * kept fully on screen.
     */
    private int mOffSpace = 0;

    private boolean mIsControlBarExpanded = false;

    /**
     * Taken from the first layout that measures above zero; later layouts, even expanded ones, do
     * not change it.
     */
    private int mLandScapeWidth = 0;

    private LandscapeToolbar.LandControlbarClickListener mLandControlbarListener;

    public PlayBackLandscapeToolBar(Context context)
    {
        super(context);
    }

    public PlayBackLandscapeToolBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Forwards only the three toolbar buttons to the click listener, which must be set before a
     * tap lands on one of them.
     */
    private void clickAction(ImageButton btn)
    {
        switch (btn.getId())
        {
        case R.id.playback_landscape_pause_play_button:
        case R.id.playback_landscape_capture_button:
        case R.id.playback_landscape_delete_all_button:
            mLandControlbarListener.landControlbarClick(btn);
            break;

        default:
            break;
        }
    }

    public ImageButton getShotPictureButton()
    {
        return mShotPictureButton;
    }

    public int getLandscapeWidth()
    {
        return mLandScapeWidth;
    }

    public ImageButton getDeleteButton()
    {
        return mDeleteButton;
    }

    /**
     * Must be called before the toolbar is attached or touched. onAttachedToWindow, cancelAction
     * and findPressedButton use the views found here. Clearing the list first keeps repeated
     * calls from adding duplicate buttons.
     */
    public void findViews()
    {
        mControlChildList.clear();
        mControlBar = ((LinearLayout) findViewById(R.id.playback_landscape_toolbar_layout));

        mPausePlayButton = ((ImageButton) findViewById(R.id.playback_landscape_pause_play_button));
        mShotPictureButton = ((ImageButton) findViewById(R.id.playback_landscape_capture_button));
        mDeleteButton = ((ImageButton) findViewById(R.id.playback_landscape_delete_all_button));

        mFrameLayout = ((FrameLayout) findViewById(R.id.playback_landscape_timebar_frame));

        mControlChildList.add(mPausePlayButton);
        mControlChildList.add(mShotPictureButton);
        mControlChildList.add(mDeleteButton);
    }

    public boolean isControlBarExpanded()
    {
        return mIsControlBarExpanded;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        if (mLandScapeWidth <= 0)
        {
            mLandScapeWidth = this.getMeasuredWidth();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Starts in the collapsed state; this changes sizes only if the expanded flag is still
        // set.
        expandedControl(false);
    }

    // 长按事件处理
    private class LongPressRunnable implements Runnable
    {
        @Override
        public void run()
        {
            // Each DOWN adds one and each check takes one away, so only the check for the latest
            // DOWN can reach zero: DOWN at 0 ms, UP at 100 and DOWN at 300 give a count of 2, the
            // check at 500 leaves 1 and does nothing, and the check at 800 acts on the second
            // touch.
            mTouchCount -= 1;
            // mIsCancelLongTouch is set by a drag or by UP/CANCEL, which stops a finished or
            // moving touch from expanding the bar afterwards.
            if (mTouchCount <= 0 && mIsCancelLongTouch == false)
            {
                if (mClickMode == true)
                {
                    mClickMode = false;
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cancelAction();
                            expandedControl(true);
                        }
                    });
                }
            }
        }
    }

    private boolean isCanMove(int moveX, int moveY)
    {
        // Compares the straight-line distance with the slop: dx 6 and dy 8 give exactly 10, which
        // is not a move, while dx 8 and dy 8 give about 11.3, which is.
        if (Math.sqrt(moveX * moveX + moveY * moveY) > TOUCH_SLOP)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * DOWN presses the matching button, UP and CANCEL clear all three, and other actions do
     * nothing.
     */
    private void setActionButtonStatus(int id, int action)
    {
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            switch (id)
            {
            case R.id.playback_landscape_pause_play_button:
                mPausePlayButton.setPressed(true);
                break;
            case R.id.playback_landscape_capture_button:
                mShotPictureButton.setPressed(true);
                break;
            case R.id.playback_landscape_delete_all_button:
                mDeleteButton.setPressed(true);
                break;
            default:
                break;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            cancelAction();
            break;
        default:
            break;
        }
    }

    private ImageButton findPressedButton(MotionEvent event)
    {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        ImageButton imageButton = null;
        // Returns null when the control bar is not visible or the point hits no button; the strict
        // comparisons leave the button edges out.
        if (mControlBar.isShown() == true)
        {
            for (ImageButton item : mControlChildList)
            {
                int[] location = new int[2];
                // Screen coordinates, as getRaw* gives.
                item.getLocationOnScreen(location);
                if ((x > location[0]) && (x < (location[0] + item.getWidth())))
                {
                    if ((y > location[1]) && (y < (location[1] + item.getHeight())))
                    {
                        imageButton = item;
                        break;
                    }
                }
            }
        }
        return imageButton;
    }

    private void cancelAction()
    {
        mPausePlayButton.setPressed(false);
        mShotPictureButton.setPressed(false);
        mDeleteButton.setPressed(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // This is called on every event, so the touch listener must be set before the first touch.
        mTouchLandscapeListener.onTouchLandscape();

        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        // On tablets the status bar height is taken off the usable height used for the bottom
        // clamp.
        if (GlobalApplication.getInstance().isTablet())
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }
        int left = 0, right = 0, top = 0, bottom = 0;
        int action = event.getAction();
        int pointId = 0;
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
        {
            mClickMode = true;
            mIsCancelLongTouch = false;
            mTouchCount += 1;
            mLastX = (int) event.getRawX();
            mLastY = (int) event.getRawY();

            mClickImageButton = findPressedButton(event);

            if (mClickImageButton != null)
            {
                pointId = mClickImageButton.getId();
                setActionButtonStatus(pointId, action);
            }
            // Schedules the long-press check; whether it acts depends on mTouchCount and on
            // mIsCancelLongTouch still being false when it runs.
            postDelayed(new LongPressRunnable(), LONG_CLICK_TIME);
            break;
        }
        case MotionEvent.ACTION_MOVE:
        {

            int dx = (int) event.getRawX() - mLastX;
            int dy = (int) event.getRawY() - mLastY;

            // The proposed bounds shift the current ones by the finger's travel since the last
            // applied move.
            left = getLeft() + dx;
            top = getTop() + dy;
            right = getRight() + dx;
            bottom = getBottom() + dy;

            if (left < -mOffSpace)
            {
                left = -mOffSpace;
                right = left + getWidth();
            }

            // Clamping keeps the width: with a screen width of 1920, a toolbar width of 300 and a
            // proposed right of 2000, right becomes 1920 and left becomes 1620.
            if (right > screenWidth + mOffSpace)
            {
                right = screenWidth + mOffSpace;
                left = right - getWidth();
            }

            if (top < -mOffSpace)
            {
                top = -mOffSpace;
                bottom = top + getHeight();
            }

            if (bottom > screenHeight + mOffSpace)
            {
                bottom = screenHeight + mOffSpace;
                top = bottom - getHeight();
            }

            // Small moves are ignored and leave mLastX/mLastY unchanged, so travel adds up until
            // it passes the slop.
            if (isCanMove(dx, dy) == true)
            {
                cancelAction();
                mIsCancelLongTouch = true;
                // Only the first move past the slop expands the bar; later moves only reposition
                // it.
                if (mClickMode == true)
                {
                    mClickMode = false;
                    expandedControl(true);
                }
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // The cast needs the parent to supply RelativeLayout params; only the left and top
                // margins place the toolbar.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                setLayoutParams(layoutParams);
                requestLayout();
            }

            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        {
            mIsCancelLongTouch = true;
            // A dragged or long-pressed touch collapses the bar and sends no click; a tap on a
            // button sends the click and plays the system click sound.
            if (mClickMode == false)
            {
                expandedControl(false);
            }
            else
            {
                if (mClickImageButton != null)
                {
                    clickAction(mClickImageButton);
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                }
            }
            cancelAction();
            break;
        }
        }
        return true;
    }

    private void expandedControl(boolean isExpand)
    {
        if (isExpand == true)
        {
            // Expanding is skipped when the control bar is not shown, and the flag then stays
            // false, so the later collapse does nothing as well.
            if (mControlBar.isShown() == true)
            {
                setControlBarExpanded(true);
                // LayoutParams here are LinearLayout's; with EXTEND_SPACE 28 the bar moves up 7
                // pixels and grows 28 wide and 14 high, and the time bar frame grows by the same
                // amounts but keeps its margin.
                LayoutParams layoutParams = (LayoutParams) mControlBar.getLayoutParams();
                layoutParams.topMargin -= EXTEND_SPACE / 4;
                layoutParams.width = mControlBar.getMeasuredWidth() + EXTEND_SPACE;
                layoutParams.height = mControlBar.getMeasuredHeight() + EXTEND_SPACE / 2;
                mControlBar.setLayoutParams(layoutParams);
                mControlBar.requestLayout();

                layoutParams = (LayoutParams) mFrameLayout.getLayoutParams();
                layoutParams.width = mFrameLayout.getMeasuredWidth() + EXTEND_SPACE;
                layoutParams.height = mFrameLayout.getMeasuredHeight() + EXTEND_SPACE / 2;
                mFrameLayout.setLayoutParams(layoutParams);
                mFrameLayout.requestLayout();
            }
        }
        else
        {
            // Collapsing subtracts from the current measured size, so it undoes the expansion only
            // if the views were measured at their expanded size before this runs.
            if (isControlBarExpanded() == true)
            {
                setControlBarExpanded(false);

                LayoutParams layoutParams = (LayoutParams) mControlBar.getLayoutParams();
                layoutParams.topMargin += EXTEND_SPACE / 4;
                layoutParams.width = mControlBar.getMeasuredWidth() - EXTEND_SPACE;
                layoutParams.height = mControlBar.getMeasuredHeight() - EXTEND_SPACE / 2;
                mControlBar.setLayoutParams(layoutParams);
                mControlBar.requestLayout();

                layoutParams = (LayoutParams) mFrameLayout.getLayoutParams();
                layoutParams.width = mFrameLayout.getMeasuredWidth() - EXTEND_SPACE;
                layoutParams.height = mFrameLayout.getMeasuredHeight() - EXTEND_SPACE / 2;
                mFrameLayout.setLayoutParams(layoutParams);
                mFrameLayout.requestLayout();
            }
        }
    }

    /**
     * Only records the flag without resizing anything; expandedControl reads it to decide whether
     * a collapse has anything to undo.
     */
    public void setControlBarExpanded(boolean expanded)
    {
        mIsControlBarExpanded = expanded;
    }

    public void setOnLandControlbarListener(LandscapeToolbar.LandControlbarClickListener listener)
    {
        mLandControlbarListener = listener;
    }

    public ImageButton getPausePlayButton()
    {
        return mPausePlayButton;
    }

    public void setOnTouchLandscapeControlBarListener(TouchLandscapeListener touchLandscapeListener)
    {
        mTouchLandscapeListener = touchLandscapeListener;
    }
}
