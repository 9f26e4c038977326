/*
 * Builds a horizontal toolbar of icon buttons from a list of ItemData. When five or more items are
 * given, it shows four slots at a time in a scrolled row and adds a fifth direction button that
 * slides that row. setItemsData stores the list and refreshToolbar rebuilds every view, sizing
 * each slot from the screen width. Clicks on ordinary items go to the registered
 * OnItemClickListener, while a click on the direction button starts a ToolbarScrollAnimation. That
 * animation's listener swaps the direction icon and flips the direction state when it ends, and a
 * shared enable flag makes item clicks be ignored while the scroll runs.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;

import java.util.ArrayList;
import java.util.Iterator;

public class Toolbar extends LinearLayout {
    public final static String TAG = "Toolbar";

    /**
     * Length in milliseconds of each one-way slide of the item row.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Every value except DIRECTION is forwarded to the OnItemClickListener; refreshToolbar creates
     * the DIRECTION item itself for the slide button.
     */
    public enum ACTION_ENUM {
        CAPTURE_PIC,
        PTZ,
        QUALITY,
        STOP_ALL,
        VOICE_TALK,
        ALARM,
        DIRECTION,
        PLAY_PAUSE;
    }

    /**
     * Pairs an action with the drawable resource that refreshToolbar sets as the button's
     * background.
     */
    public static class ItemData {
        ACTION_ENUM mActionID;
        private int mResID;

        public ItemData(ACTION_ENUM aID, int id) {
            mActionID = aID;
            mResID = id;
        }

        public ACTION_ENUM getActionID() {
            return mActionID;
        }

        public int getResID() {
            return mResID;
        }
    }

    private ArrayList<ItemData> mItemDataList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Carries its ItemData so the shared click handler and getActionButton can tell which action a
     * button stands for.
     */
    public static class ActionImageButton extends ImageButton {
        private ItemData mItemData;

        public ActionImageButton(Context context) {
            super(context);
        }

        public ActionImageButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ActionImageButton(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public ItemData getItemData() {
            return mItemData;
        }

        public void setItemData(ItemData iData) {
            mItemData = iData;
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(ActionImageButton ap);
    }

    private class ToolbarScrollAnimation extends TranslateAnimation {
        public ToolbarScrollAnimation(float fromXDelta, float toXDelta,
                float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }

        /**
         * Turns the translation into a scroll: super computes the matrix, indices 2 and 5 of its
         * 3x3 values are the x and y translation, and clearing t keeps the container from being
         * drawn shifted. The content row therefore moves inside the container's clipped bounds,
         * and the last scrollTo stays in place after the animation ends.
         */
        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            float[] values = new float[9];
            t.getMatrix().getValues(values);
            t.clear();
            mScrollLinearLayout.scrollTo((int) values[2], (int) values[5]);
        }
    }

    /**
     * Toolbar item layout
     */
    private class ItemLayout extends LinearLayout {
        private ActionImageButton mButton;

        public ItemLayout(Context context) {
            super(context);
            initLayout();
        }

        public ItemLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout();
        }

        private void initLayout() {
            super.setGravity(Gravity.CENTER_HORIZONTAL);
            super.setPadding(0, 0, 0, 0);
            super.setOrientation(LinearLayout.VERTICAL);
        }

        public ActionImageButton getActionImageButton() {
            return mButton;
        }

        /**
         * isFill is true only for the direction button, which then fills its slot; item buttons
         * wrap their background size.
         */
        public void initContent(ItemData iData, boolean isFill) {
            mButton = new ActionImageButton(getContext());
            mButton.setBackgroundResource(iData.getResID());
            mButton.setItemData(iData);
            LinearLayout.LayoutParams lp;
            if (isFill) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            super.addView(mButton, lp);
        }
    }

    /**
     * True means the next direction click slides forward; refreshToolbar resets it to true because
     * a rebuilt row starts unscrolled.
     */
    private boolean mIsCurrentForward = true;
    private ScrollLinearLayout mScrollLinearLayout;
    private ItemLayout mDirectionItemLayout;
    private int mToolbarHeight;
    /**
     * Slot width in pixels; it holds a whole number because refreshToolbar computes it by integer
     * division.
     */
    private float mItemWidth;

    /**
     * Acts as the visible window: its width is set to the shown slots, while the content row
     * inside holds every item.
     */
    private class ScrollLinearLayout extends LinearLayout {
        private LinearLayout mContentLinearLayout;

        public ScrollLinearLayout(Context context) {
            this(context, null);
        }

        public ScrollLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            setBackgroundColor(Color.TRANSPARENT);
            mContentLinearLayout = new LinearLayout(getContext());
            mContentLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(mContentLinearLayout,
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            mContentLinearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        public void animationBack(AnimationListener listener) {
            // Slides from the full forward offset back to 0, the reverse of animationForward.
            TranslateAnimation animation = new ToolbarScrollAnimation(mItemWidth * mForwardMax, 0, 0, 0);
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            startAnimation(animation);
        }

        public void animationForward(AnimationListener listener) {
            // With 7 items on a 1080-pixel screen the slot width is 216 and mForwardMax is 3, so
            // the row scrolls from 0 to 648 pixels.
            TranslateAnimation animation = new ToolbarScrollAnimation(0, mItemWidth * mForwardMax, 0, 0);
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            startAnimation(animation);
        }

        public LinearLayout getContentView() {
            return mContentLinearLayout;
        }
    }

    private AnimationListener mAnimationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // After a forward slide the icon switches to the back selector, and after a back slide
            // it switches to the forward selector, so it always shows what the next click will do.
            if (mIsCurrentForward) {
                mDirectionItemLayout.getActionImageButton().setBackgroundResource(R.drawable.liveview_direction_back_selector);
            } else {
                mDirectionItemLayout.getActionImageButton().setBackgroundResource(R.drawable.liveview_direction_forward_selector);
            }
            mIsCurrentForward = !mIsCurrentForward;
            // Clicks are disabled in onClick before the slide starts and turned back on only here.
            setItemClickEnable(true);
        }
    };

    private void refreshToolbar() {
        clean();
        final int tempScreenWidth = GlobalApplication.getInstance().getScreenWidth();

        // A zero screen width or an empty list leaves the toolbar with no items and no direction
        // button after clean.
        if (tempScreenWidth == 0 || mItemDataList.size() == 0) {
            return;
        }
        // Five slots fit on screen, and the last one goes to the direction button. Example: 7
        // items on a 1081-wide screen gives mForwardMax 7 - 4 = 3 and slot width 1082 / 5 = 216.
        if (mItemDataList.size() >= MAX_ITEMCOUNT_ONE_PIECE) {
            mForwardMax = mItemDataList.size()-(MAX_ITEMCOUNT_ONE_PIECE-1);
            mItemWidth = (tempScreenWidth + 1) / MAX_ITEMCOUNT_ONE_PIECE;
        } else {
            mForwardMax = 0;
            // With fewer than five items they share the whole width, e.g. 3 items on 1080 pixels
            // gives 1081 / 3 = 360 each.
            mItemWidth = (tempScreenWidth + 1) / mItemDataList.size();
        }

        LinearLayout.LayoutParams lp =
                (android.widget.LinearLayout.LayoutParams) mScrollLinearLayout.getContentView().getLayoutParams();
        // The content row is as wide as all slots together, so in the 7-item example it is 1512
        // pixels, wider than the window.
        lp.width = (int) (mItemWidth * mItemDataList.size());
        lp.height = mToolbarHeight;

        Iterator<ItemData> iteratorItemData = mItemDataList.iterator();
        while (iteratorItemData.hasNext()) {
            ItemData iData = iteratorItemData.next();
            ItemLayout il = new ItemLayout(getContext());
            // Each item gets a fixed slot of one item width by the toolbar height, and its button
            // is centred horizontally in that slot.
            lp = new LinearLayout.LayoutParams((int) mItemWidth,
                    mToolbarHeight);
            il.initContent(iData, false);
            il.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
            mScrollLinearLayout.getContentView().addView(il, lp);
        }

        if (mForwardMax > 0) {
            lp = (android.widget.LinearLayout.LayoutParams) mScrollLinearLayout.getLayoutParams();
            // The window shows four slots, and the direction button added next takes the fifth.
            lp.width = (int) (mItemWidth * (MAX_ITEMCOUNT_ONE_PIECE - 1));
            mScrollLinearLayout.setLayoutParams(lp);

            mDirectionItemLayout = new ItemLayout(getContext());
            ItemData iData = new ItemData(ACTION_ENUM.DIRECTION, R.drawable.liveview_direction_forward_selector);
            mDirectionItemLayout.initContent(iData, true);
            // Adding 0.50 before the int cast rounds the width, and the result is the same as
            // mItemWidth because that value is already whole.
            lp = new LinearLayout.LayoutParams((int)(mItemWidth+0.50), mToolbarHeight);
            addView(mDirectionItemLayout, lp);
            mDirectionItemLayout.getActionImageButton().setOnClickListener(mToolbarItemClickListener);
        } else {
            // Without scrolling, the window is as wide as the full row, so every item is visible.
            lp = (android.widget.LinearLayout.LayoutParams) mScrollLinearLayout.getLayoutParams();
            lp.width = (int) (mItemWidth * mItemDataList.size());
            mScrollLinearLayout.setLayoutParams(lp);
        }

        mIsCurrentForward = true;
    }

    /**
     * Removes the item views and the direction button so refreshToolbar can rebuild from scratch.
     * The scroll container itself is kept, unscrolled; a scroll still running is dropped without
     * its end (which would flip the rebuilt direction), and clicks are on again.
     */
    private void clean() {
        if (mScrollLinearLayout != null) {
            if (mScrollLinearLayout.getAnimation() != null) {
                mScrollLinearLayout.getAnimation().setAnimationListener(null);
            }
            mScrollLinearLayout.clearAnimation();
            mScrollLinearLayout.scrollTo(0, 0);
            mScrollLinearLayout.getContentView().removeAllViews();
        }
        if (mDirectionItemLayout != null) {
            removeView(mDirectionItemLayout);
            mDirectionItemLayout = null;
        }
        setItemClickEnable(true);
    }

    private static final int MAX_ITEMCOUNT_ONE_PIECE = 5;
    /**
     * Number of slots the row slides forward; 0 means every item fits and no direction button
     * exists.
     */
    private int mForwardMax;
    private void initToolbar() {
        final Resources r = GlobalApplication.getInstance().getApplicationContext().getResources();
        // Toolbar height comes from a dimension resource read through the application context and
        // is used as every slot's height.
        mToolbarHeight = (int) r.getDimension(R.dimen.toolbar_height);

        mScrollLinearLayout = new ScrollLinearLayout(getContext());
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Wrap-content here is only a starting size; refreshToolbar replaces the width once items
        // are set, and until setItemsData is called the toolbar is empty.
        addView(mScrollLinearLayout, lp);
    }

    public Toolbar(Context context) {
        super(context);
        initToolbar();
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToolbar();
    }

    /**
     * Searches only the scrolled row, so the direction button is never returned, and the method
     * returns null when no item has the action. The cast relies on refreshToolbar adding only
     * ItemLayout children.
     */
    public ActionImageButton getActionButton(ACTION_ENUM actID) {
        ActionImageButton button = null;
        for (int i = 0; i < mScrollLinearLayout.getContentView().getChildCount(); i++) {
            ItemLayout il = (ItemLayout) mScrollLinearLayout.getContentView().getChildAt(i);
            if (il.getActionImageButton().getItemData().getActionID() == actID) {
                button = il.getActionImageButton();
                break;
            }
        }
        return button;
    }

    /**
     * Keeps a reference to the caller's list, replaces any earlier items and rebuilds all views at
     * once.
     */
    public void setItemsData(ArrayList<ItemData> data) {
        mItemDataList = data;
        refreshToolbar();
    }

    public void setOnItemsClickListener(OnItemClickListener clickListener) {
        mOnItemClickListener = clickListener;
    }

    /**
     * False only from a direction click until its slide ends, or until clean runs.
     */
    private boolean mIsItemClickEnable = true;
    private void setItemClickEnable(boolean isEnable) {
        mIsItemClickEnable = isEnable;
    }
    private boolean isItemClickEnable() {
        return mIsItemClickEnable;
    }

    private OnClickListener mToolbarItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabled clicks are dropped entirely, including the direction button, so a second
            // tap during a slide cannot start another animation.
            if (!isItemClickEnable()) {
                return;
            }
            ActionImageButton tempButton = (ActionImageButton)v;
            switch (tempButton.getItemData().getActionID()) {
            case ALARM:
            case CAPTURE_PIC:
            case PTZ:
            case QUALITY:
            case STOP_ALL:
            case VOICE_TALK:
            case PLAY_PAUSE:
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(tempButton);
                }
                break;
            case DIRECTION:
                // Disabling before move means the flag is already false when the animation starts;
                // onAnimationEnd turns it back on.
                setItemClickEnable(false);
                move();
                break;
            }
        }
    };

    /**
     * Picks the slide from the current direction flag, which only the animation end handler and
     * refreshToolbar change.
     */
    private void move() {
        if (mIsCurrentForward) {
            mScrollLinearLayout.animationForward(mAnimationListener);
        } else {
            mScrollLinearLayout.animationBack(mAnimationListener);
        }
    }
}
