package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;

/**
 * Control bar of the landscape live view. It holds three bars, of which one shows at a time: the
 * main bar, the PTZ bar and the quality bar. A tap on a button goes to the listener of its bar; a
 * drag or a hold of LONG_CLICK_TIME widens the bar and moves the whole view, and then the release
 * fires no button.
 */
public class LandscapeToolbar extends LinearLayout
{
    /**
     * Distance in raw screen pixels, not dp, that the finger must move from the last accepted
     * point before the touch counts as a drag. It is compared with the straight-line distance, so
     * 7 px across and 8 px down (about 10.6) is enough.
     */
    private static final int TOUCH_SLOP = 10;

    /**
     * Milliseconds a finger must rest without dragging before mLongPressRunnable widens the bar.
     */
    private static final int LONG_CLICK_TIME = 500;

    /**
     * With 28, widening makes the bar 28 px wider and 14 px taller, and moves it 14 px left and 7
     * px up, so its centre stays put.
     */
    private static final int EXTEND_SPACE = 28;

    public interface LandControlbarClickListener
    {
        public void landControlbarClick(View v);
    }

    public interface PTZBarClickListener
    {
        public void ptzBarClick(View v);
    }

    public interface QualityClickListener
    {
        public void qualityClick(View v);
    }

    private LandControlbarClickListener mLandControlbarListener;

    private PTZBarClickListener mPTZBarClickListener;

    private QualityClickListener mQualityClickListener;

    private TouchLandscapeListener mTouchLandscapeListener;

    private View mMainBar, mPTZBar, mQualityBar;

    private View mVoiceTalkButton, mAlarmButton;

    private View mAutoButton, mFocalLengthButton, mFocusButton, mApertureButton, mPresetPointButton;

    private View mClearButton, mBalanceButton, mFluentButton, mCustomButton;

    /**
     * True from every ACTION_DOWN until a drag or long press. While true, events reach the buttons
     * and a release clicks; once false, onInterceptTouchEvent takes the touch.
     */
    private boolean mClickMode = true;

    /**
     * Tells whether the margins currently carry the widening shift. expandedControl keeps the two
     * paired, so the flag must not be set anywhere else.
     */
    private boolean mIsControlBarExpanded = false;

    /**
     * Raw screen coordinates are kept because the view itself moves under the finger, and
     * view-local coordinates would shift with every move.
     */
    private int mLastX;

    private int mLastY;

    // 长按事件处理: a hold without a drag widens the bar, and the release then fires no button.
    private Runnable mLongPressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // A touch that has already become a drag keeps its state.
            if (mClickMode == true)
            {
                mClickMode = false;
                // Leaving click mode makes the next intercept return true, so the button under the
                // finger gets a cancel and no click.
                expandedControl(true);
            }
        }
    };

    public LandscapeToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Must be called before the toolbar is touched or any getter is used.
     */
    public void findViews()
    {
        // Every id must exist in the inflated layout. findViewById returns null for a missing id,
        // and the setOnClickListener calls below would then throw.
        mMainBar = findViewById(R.id.landscape_liveview_main_bar);
        mPTZBar = findViewById(R.id.landscape_liveview_ptz_bar);
        mQualityBar = findViewById(R.id.landscape_liveview_quality_bar);

        mVoiceTalkButton = findViewById(R.id.landscape_liveview_voicetalk_button);
        mAlarmButton = findViewById(R.id.landscape_liveview_alarm_button);

        mAutoButton = findViewById(R.id.landscape_liveview_ptz_auto);
        mFocalLengthButton = findViewById(R.id.landscape_liveview_ptz_focal_length);
        mFocusButton = findViewById(R.id.landscape_liveview_ptz_focus);
        mApertureButton = findViewById(R.id.landscape_liveview_ptz_aperture);
        mPresetPointButton = findViewById(R.id.landscape_liveview_ptz_preset_point);

        mClearButton = findViewById(R.id.landscape_liveview_quality_clear_button);
        mBalanceButton = findViewById(R.id.landscape_liveview_quality_balance_button);
        mFluentButton = findViewById(R.id.landscape_liveview_quality_fluent_button);
        mCustomButton = findViewById(R.id.landscape_liveview_quality_custom_button);

        // The listener field is read at click time, so a listener set after findViews is still
        // used; while it is null, the click is dropped.
        OnClickListener controlbarListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mLandControlbarListener)
                {
                    mLandControlbarListener.landControlbarClick(v);
                }
            }
        };
        OnClickListener ptzListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mPTZBarClickListener)
                {
                    mPTZBarClickListener.ptzBarClick(v);
                }
            }
        };
        OnClickListener qualityListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mQualityClickListener)
                {
                    mQualityClickListener.qualityClick(v);
                }
            }
        };
        // These buttons have no field or getter. All of them, back buttons included, report to the
        // main bar listener, which tells them apart by the View passed in.
        findViewById(R.id.landscape_liveview_capture_button).setOnClickListener(controlbarListener);
        findViewById(R.id.landscape_liveview_ptz_button).setOnClickListener(controlbarListener);
        findViewById(R.id.landscape_liveview_quality_button).setOnClickListener(controlbarListener);
        mVoiceTalkButton.setOnClickListener(controlbarListener);
        mAlarmButton.setOnClickListener(controlbarListener);
        findViewById(R.id.landscape_liveview_delete_button).setOnClickListener(controlbarListener);
        findViewById(R.id.landscape_liveview_ptz_bar_back).setOnClickListener(controlbarListener);
        findViewById(R.id.landscape_liveview_quality_back_button).setOnClickListener(controlbarListener);

        mAutoButton.setOnClickListener(ptzListener);
        mFocalLengthButton.setOnClickListener(ptzListener);
        mFocusButton.setOnClickListener(ptzListener);
        mApertureButton.setOnClickListener(ptzListener);
        mPresetPointButton.setOnClickListener(ptzListener);

        mClearButton.setOnClickListener(qualityListener);
        mBalanceButton.setOnClickListener(qualityListener);
        mFluentButton.setOnClickListener(qualityListener);
        mCustomButton.setOnClickListener(qualityListener);
    }

    private void showBar(View bar)
    {
        // Narrowing first means no bar is ever shown in the widened state after a switch. Exactly
        // one of the three bars ends VISIBLE; the others are GONE and take no space.
        expandedControl(false);
        mMainBar.setVisibility(bar == mMainBar ? View.VISIBLE : View.GONE);
        mPTZBar.setVisibility(bar == mPTZBar ? View.VISIBLE : View.GONE);
        mQualityBar.setVisibility(bar == mQualityBar ? View.VISIBLE : View.GONE);
    }

    public void showControlbar()
    {
        showBar(mMainBar);
    }

    public void showPTZControlbar()
    {
        showBar(mPTZBar);
    }

    public void hidePTZbar()
    {
        showBar(mMainBar);
    }

    public void showQualityControlBar()
    {
        showBar(mQualityBar);
    }

    public void hideQualitybar()
    {
        showBar(mMainBar);
    }

    /**
     * Level 0 is clear, 1 balance, 2 fluent, 3 custom; any other value selects no button.
     */
    public void setQualityLevel(int level)
    {
        mClearButton.setSelected(0 == level);
        mBalanceButton.setSelected(1 == level);
        mFluentButton.setSelected(2 == level);
        mCustomButton.setSelected(3 == level);
    }

    public boolean isControlBarExpanded()
    {
        return mIsControlBarExpanded;
    }

    /**
     * Widening adds EXTEND_SPACE to the width and half of it to the height, and moves the view up
     * and left so that it stays centred where it was; narrowing undoes exactly that. A hidden bar
     * is never widened.
     */
    public void expandedControl(boolean isExpand)
    {
        // Returning early on no change keeps the margins from shifting twice in the same
        // direction. isShown() is false while the view or any ancestor is hidden.
        if (isExpand == mIsControlBarExpanded || (isExpand && !isShown()))
        {
            return;
        }
        mIsControlBarExpanded = isExpand;
        int sign = isExpand ? 1 : -1;
        // The parent must be a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // Integer arithmetic: sign * 28 / 2 is ±14 and sign * 28 / 4 is ±7.
        layoutParams.leftMargin -= sign * EXTEND_SPACE / 2;
        layoutParams.topMargin -= sign * EXTEND_SPACE / 4;
        // setLayoutParams requests a new layout. Because the flag was set above, onMeasure already
        // sees the new state, so size and margins change in the same pass.
        setLayoutParams(layoutParams);
    }

    /**
     * The bar is at least the size that LiveManager centres it by (GlobalApplication's landscape
     * control width and height), and EXTEND_SPACE larger while expanded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The first pass finds the content's own size; the second pass forces that size EXACTLY
        // onto the children. For example, content of 300x60 with a minimum of 320x50 gives 320x60,
        // or 348x74 while expanded.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = Math.max(getMeasuredWidth(), GlobalApplication.getInstance().getLandscapeControlWidth());
        int height = Math.max(getMeasuredHeight(), GlobalApplication.getInstance().getLandscapeControlHeight());
        if (mIsControlBarExpanded)
        {
            width += EXTEND_SPACE;
            height += EXTEND_SPACE / 2;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Every touch on the bar restarts the auto-hide of the landscape controls.
        if (null != mTouchLandscapeListener)
        {
            mTouchLandscapeListener.onTouchLandscape();
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Sees every touch first. Once a drag or a long press has left click mode, the rest of the
     * touch is taken from the button under the finger, which then gets a cancel and no click.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Intercepting returns true once click mode has ended. After that, the rest of the gesture
        // goes only to onTouchEvent, so each later event is handled once.
        handleTouch(event);
        return mClickMode == false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // If no button took the down, this view sees it here as well as in the intercept. Handling
        // a down twice only restarts the long-press timer.
        handleTouch(event);
        // Returning true keeps the rest of the gesture here, even when the touch started over
        // empty space in the bar.
        return true;
    }

    private void handleTouch(MotionEvent event)
    {
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            mClickMode = true;
            mLastX = (int) event.getRawX();
            mLastY = (int) event.getRawY();
            // Removing first leaves at most one long press pending.
            removeCallbacks(mLongPressRunnable);
            postDelayed(mLongPressRunnable, LONG_CLICK_TIME);
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = (int) event.getRawX() - mLastX;
            int dy = (int) event.getRawY() - mLastY;
            // Jitters under the slop are ignored and add up until they pass it.
            if (Math.sqrt(dx * dx + dy * dy) > TOUCH_SLOP)
            {
                // A drag cancels the pending long press.
                removeCallbacks(mLongPressRunnable);
                if (mClickMode == true)
                {
                    mClickMode = false;
                    expandedControl(true);
                }
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // dx and dy are the whole distance since the last accepted point, including the
                // jitters that were skipped.
                moveBy(dx, dy);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            removeCallbacks(mLongPressRunnable);
            // A drag or hold ends narrowed again; a plain tap never changed the size.
            if (mClickMode == false)
            {
                expandedControl(false);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Moves the bar by the drag, kept inside the screen (on tablets, above the status bar).
     */
    private void moveBy(int dx, int dy)
    {
        // Clamp example: a 1280 px screen and a 320 px wide bar allow a left edge from 0 to 960.
        // If the bar is wider than the area, the outer max wins and it sits at 0.
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        if (GlobalApplication.getInstance().isTablet())
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }
        int left = Math.max(0, Math.min(getLeft() + dx, screenWidth - getWidth()));
        int top = Math.max(0, Math.min(getTop() + dy, screenHeight - getHeight()));

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        // These are absolute positions and replace the offsets that expandedControl added.
        // Narrowing on release then adds 14 and 7 back.
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }

    public void setOnControlbarClickListener(LandControlbarClickListener listener)
    {
        mLandControlbarListener = listener;
    }

    public void setOnPTZBarClickListener(PTZBarClickListener listener)
    {
        mPTZBarClickListener = listener;
    }

    public void setOnQualityClickListener(QualityClickListener listener)
    {
        mQualityClickListener = listener;
    }

    public void setOnTouchLandscapeControlbarListener(TouchLandscapeListener listener)
    {
        mTouchLandscapeListener = listener;
    }

    public View getVoiceTalkButton()
    {
        return mVoiceTalkButton;
    }

    public View getAlarmButton()
    {
        return mAlarmButton;
    }

    public View getAutoButton()
    {
        return mAutoButton;
    }

    public View getFocalLengthButton()
    {
        return mFocalLengthButton;
    }

    public View getFocusButton()
    {
        return mFocusButton;
    }

    public View getApertureButton()
    {
        return mApertureButton;
    }

    public View getPresetPointButton()
    {
        return mPresetPointButton;
    }

    public View getClearButton()
    {
        return mClearButton;
    }

    public View getBalanceButton()
    {
        return mBalanceButton;
    }

    public View getFluentButton()
    {
        return mFluentButton;
    }

    public View getCustomButton()
    {
        return mCustomButton;
    }
}
