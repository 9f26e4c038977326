/*
 * Plays back recordings from one camera channel in a single window, with a portrait layout and a
 * full-screen landscape layout. The user picks a channel in PlayBackChannelActivity. On return,
 * startToPlay resolves the selection held in the static mShowChildInfo and mShowGroupInfo to a
 * device and channel, and hands them with the surface to OldPlayBackController. The controller
 * reports back through the OldIPlayBackUIInterface callbacks, which mirror status, current time,
 * searched files and frozen state onto both the portrait and landscape time bar and toolbar.
 * Rotation resizes the window and publishes screen size, live-rect padding and container height to
 * GlobalApplication. A background task hides the landscape frame about five seconds after the last
 * touch; it shares mSubCount and mHideTaskRunning with the UI thread.
 */
package com.elvoro.iVMS.playback;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.ShowChildInfo;
import com.elvoro.iVMS.channelmanager.ShowGroupInfo;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.component.PlayBackLandscapeToolBar;
import com.elvoro.iVMS.component.ShotPicTranslateAnimation;
import com.elvoro.iVMS.component.SnapshotSound;
import com.elvoro.iVMS.component.TimeBar;
import com.elvoro.iVMS.component.Toolbar;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;
import com.elvoro.iVMS.util.VibrateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OldPlayBackActivity extends BaseActivity implements OldIPlayBackUIInterface
{
    private static final String TAG = "PlayBackActivity";
    
    /**
     * Number of 500 ms ticks the hide task waits after the last touch: 10 ticks is about five
     * seconds before the landscape frame is hidden.
     */
    private static final int MAX_SUB_COUNT = 10;
    
    /**
     * Opacity of the delete icon when a long press starts: 0.3 × 255 = 76.5, cast to 76, the same
     * alpha used when the window is dragged back below its start.
     */
    private static final float FIRST_ALPHA = 0.3f;
    
    private FrameLayout   mBaseContentView;
    
    private FrameLayout   mPlayBackWindowFrame;
    
    private RelativeLayout    mPlayBackContainer;
    
    private LiveViewItemContainer mItemContainer;
    
    private LiveViewGroup mLiveViewGroup;
    
    private FrameLayout mTimeBarFrameLayout;
    
    private CustomSurfaceView mPlayBackSurfaceView;
    
    private Toolbar    mToolbar;
    
    private TimeBar mTimeBarControl;
    
    private TimeBar mLandscapeTimeBarControl;
    
    private TextView  mTextView;
    
    private RelativeLayout    mPlayBackLandscapePopFrame;
    
    private PlayBackLandscapeToolBar mPlayBackLandscapeToolBar;
    
    private LinearLayout mDeleteLayout;
    
    private ImageView mDeleteImageView;

    /**
     * Set just before the channel picker is launched, so that onStop does not pause playback while
     * the picker covers this screen; onStart clears it again.
     */
    private boolean mInChannelActivity;
    
    /**
     * Width left for windows once the live-rect left and right padding is taken from the screen
     * width; it equals mLiveWindowWidth.
     */
    private int mNotFullScreenAllWindowWidth;
    
    /**
     * Portrait sizes computed once in setPlayBackWindow; onConfigurationChanged restores them when
     * the screen turns back to portrait.
     */
    private int mLiveWindowWidth;
    
    private int mLiveWindowHeight;
    
    private int mSurfaceViewWidth;
    
    private int mSurfaceViewHeight;
    
    /**
     * True while a HideLandToolFrameTask is counting down. It is written both on the UI thread and
     * on the task's background thread, which is why it is volatile.
     */
    private volatile boolean mHideTaskRunning = false;
    
    /**
     * Ticks counted by the running hide task; setting it to 0 on the UI thread restarts the
     * five-second countdown.
     */
    private volatile int mSubCount = 0;
    
    private OldPlayBackController mPlayBackControl;
    
    private Handler mHandler;

    /**
     * Static, so the selected channel and group outlive a single instance. Both are cleared by
     * deletePlayBackWindow, and startToPlay and setViewText dereference them.
     */
    protected static ShowChildInfo mShowChildInfo;
    protected static ShowGroupInfo mShowGroupInfo;
    
    /**
     * Screen position of the view group, captured when a long press starts; the drag handler
     * measures the delete threshold from its y value.
     */
    private int mLiveGroupLocation[] = new int[2];
    
    /**
     * Screen position of the pressed window at the start of the long press; it marks where the
     * delete icon fades back to FIRST_ALPHA.
     */
    private int mOriginalWindowLocation[] = new int[2];
    
    /**
     * Recomputed on every drag move and read once when the press ends, so only the final position
     * decides the deletion.
     */
    private boolean mIsShouldDelete = false;
    
    private KeyguardManager.KeyguardLock mKeyguardLock;
    
    /**
     * The controller is built here, before onCreate, with this activity as its UI interface, so
     * its status and time-bar callbacks come back to this class.
     */
    public OldPlayBackActivity()
    {
        mInChannelActivity = false;
        mPlayBackControl = new OldPlayBackController(0, this);
        
        
    }
    
    /**
     * 取消锁屏
     */
    private void cancelLockScreen()
    {
        KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // A new lock object replaces the field on each onStart, so onStop re-enables the keyguard
        // through the most recent lock.
        mKeyguardLock = keyguardManager.newKeyguardLock("PlayBackActivity");
        // Called on every onStart, and requests sensor-driven rotation each time; onStop re-enables
        // the keyguard.
        mKeyguardLock.disableKeyguard();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
    /**
     * Returns the window to its empty state: stops playback, hides the surface and the refresh
     * button, clears the title and resets both time bars. The selection is dropped as well, and
     * startToPlay reads it, so a channel must be picked again before the next play.
     */
    private void deletePlayBackWindow()
    {
        mPlayBackControl.stopPlay();
        mPlayBackSurfaceView.setVisibility(View.INVISIBLE);
        showRefreshButton(false);
        mTextView.setText("");
        mItemContainer.setHaveLiveChannel(false);
        mTimeBarControl.reset();
        mLandscapeTimeBarControl.reset();
        
        mShowChildInfo = null;
        mShowGroupInfo = null;
    }
    
    /**
     * Maps the three portrait toolbar items to the same handlers that the landscape toolbar uses;
     * any other action id is ignored.
     */
    private void dispatchToolbarAction(Toolbar.ACTION_ENUM id)
    {
        switch (id)
        {
        case PLAY_PAUSE:
            onPauseButtonClick();
            break;
        case CAPTURE_PIC:
            onCaptureButtonClick();
            break;
        case STOP_ALL:
            onStopAllButtonClick();
            break;
        default:
            break;
        }
    }
    
    /**
     * Must run before setPlayBackWindow and setListeners, which use the views looked up here.
     */
    private void findViews()
    {   
        mDeleteLayout = (LinearLayout)findViewById(R.id.playback_delete_layout);
        mDeleteImageView = (ImageView)findViewById(R.id.playback_delete_imageview);
        
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)mDeleteImageView.getLayoutParams();
        // Pushes the delete icon down by the current live-rect top padding.
        ps.topMargin = GlobalApplication.getInstance().getLiveRect().top;
        
        mDeleteImageView.setLayoutParams(ps);

        mBaseContentView = (FrameLayout)findViewById(R.id.base_content);
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        
        mPlayBackContainer = (RelativeLayout)findViewById(R.id.playback_view_container);
        
        mItemContainer = (LiveViewItemContainer)findViewById(R.id.playback_view_item);
        // The container looks up its own children before getWindowLayout is used on the next line.
        mItemContainer.findSubViews();
        mItemContainer.getWindowLayout().setWindowSelected(true);
        
        mLiveViewGroup = (LiveViewGroup)findViewById(R.id.playback_view_group);
        
        mTimeBarFrameLayout = (FrameLayout)findViewById(R.id.playback_controlbar);
        
        mTimeBarControl = (TimeBar)findViewById(R.id.timebar_control);
        
        mPlayBackLandscapePopFrame = (RelativeLayout)findViewById(R.id.playback_landscape_pop_frame);
        // The landscape toolbar and landscape time bar are searched inside the pop frame, not in
        // the whole layout.
        mPlayBackLandscapeToolBar = (PlayBackLandscapeToolBar)mPlayBackLandscapePopFrame.findViewById(R.id.playback_landscape_toolbar);
        mLandscapeTimeBarControl = (TimeBar)mPlayBackLandscapePopFrame.findViewById(R.id.landscape_timebar_control);
        mPlayBackLandscapeToolBar.findViews();
    }
    
    /**
     * Request code 1 is the code onActivityResult matches. The flag is set before launching so
     * that the onStop which follows does not pause playback.
     */
    private void gotoChannel()
    {
        Intent intent = new Intent();
        intent.setClass(this, PlayBackChannelActivity.class);
        mInChannelActivity = true;
        startActivityForResult(intent, 1);
    }
    
    private void hideLandscapeToolBar()
    {
        mPlayBackLandscapePopFrame.setVisibility(View.GONE);
    }
    
    /**
     * Runs each time the landscape frame is shown. It gives the landscape time bar frame the
     * portrait time bar's last measured width and places the toolbar two thirds of the way down
     * the screen.
     */
    private void initLandscapeControlbarPosition()
    {
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        int controlbarWidth = mTimeBarControl.getMeasuredWidth();
        
        FrameLayout timebarFrameLayout = (FrameLayout)mPlayBackLandscapeToolBar.findViewById(R.id.playback_landscape_timebar_frame);
        LinearLayout.LayoutParams ps = (LinearLayout.LayoutParams)timebarFrameLayout.getLayoutParams();
        ps.width = controlbarWidth;
        timebarFrameLayout.setLayoutParams(ps);

        // Example: a screen height of 720 gives (720 × 2) / 3 = 480 as the toolbar's top margin.
        int bottomToolbarHeight = (screenHeight * 2) / 3;
        
        android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)mPlayBackLandscapeToolBar.getLayoutParams();
        lp.topMargin = bottomToolbarHeight;
        mPlayBackLandscapeToolBar.setLayoutParams(lp);
    }
    
    private void initNavigationBar()
    {
        super.setTitle(R.string.playback);
    }
    
    /**
     * Items appear in the order they are added. setPlayBackStatus later drives the PLAY_PAUSE
     * item's selected state.
     */
    private void initToolBar()
    {
        mToolbar = super.getToolbar();
        ArrayList<Toolbar.ItemData> datas = new ArrayList<Toolbar.ItemData>();
        datas.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC, R.drawable.liveview_capturepic_selector));
        datas.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.PLAY_PAUSE, R.drawable.playback_pause_selector));
        datas.add(new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL, R.drawable.liveview_stop_selector));
        mToolbar.setItemsData(datas);
        
        Toolbar.OnItemClickListener listener = new Toolbar.OnItemClickListener() 
        {
            
            @Override
            public void onItemClick(Toolbar.ActionImageButton actionButton) 
            {
                Log.e(TAG, "toolbar click: " + actionButton.getItemData().getActionID());
                dispatchToolbarAction(actionButton.getItemData().getActionID());
            }
            
        };
        
        mToolbar.setOnItemsClickListener(listener);
    }
    
    /**
     * Captures only while the stream is playing or paused, not stopped. The flash image slides
     * toward the view group for 300 ms and a shutter sound plays.
     */
    private void onCaptureButtonClick()
    {
        if(mPlayBackControl.getPlaybackStatus() != PlayBack.STAT_STOP)
        {
            mPlayBackControl.capturePicture();
            mItemContainer.getFlashImageView().setVisibility(View.VISIBLE);
            ShotPicTranslateAnimation ani = new ShotPicTranslateAnimation(mItemContainer.getFlashImageView(), mLiveViewGroup);
            ani.setDuration(300);
            mItemContainer.getFlashImageView().startAnimation(ani);
            new SnapshotSound(OldPlayBackActivity.this).playSound();
        }
    }
    
    /**
     * Toggles between pause and play; in STAT_STOP or any other status, nothing happens.
     */
    private void onPauseButtonClick()
    {
        if(PlayBack.STAT_PAUSE == mPlayBackControl.getPlaybackStatus())
        {
            mPlayBackControl.resumePlay();
        }
        else if(PlayBack.STAT_PLAY == mPlayBackControl.getPlaybackStatus())
        {
            mPlayBackControl.pausePlay();
        }
    }
    
    private void onStopAllButtonClick()
    {
        deletePlayBackWindow();
    }
    
    /**
     * Depends on mHandler and on the views set up in findViews and setPlayBackWindow, so onCreate
     * calls it after both.
     */
    private void setListeners()
    {    
        getRightButton().setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                gotoChannel();
            }
        });
        
        mItemContainer.getRefreshImageView().setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                // Posting defers startToPlay to a later turn of the main loop instead of running
                // it inside the click callback.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startToPlay();
                    }
                });
            }
        });

        mLiveViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener() 
        {
            
            @Override
            public void onLongPressedMoveY(LiveViewItemContainer windowLayout)
            {
                
                // The dragged window's position is re-read on every move and compared with the
                // positions saved in onLongPress.
                int[] location = new int[2];
                windowLayout.getWindowLayout().getLocationOnScreen(location);
                mIsShouldDelete = false;
                if(GlobalApplication.getInstance().isLandScape())
                {
                    // In landscape the delete threshold lies one fifth of the window height above
                    // the group's top. Example: height 600 and group top 0 put the threshold at y
                    // = -120.
                    int hDelta = GlobalApplication.getInstance().getLiveWindowHeight() / 5;
                    
                    // Above the threshold the icon turns fully opaque and the window is marked for
                    // deletion.
                    if(location[1] < mLiveGroupLocation[1] - hDelta)
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete);
                        mDeleteImageView.getBackground().setAlpha(255);
                        mIsShouldDelete = true;
                    }
                    else if(location[1] > mOriginalWindowLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        mDeleteImageView.getBackground().setAlpha(76);
                    }
                    else 
                    {
                        
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        // Fades linearly from 255 at the threshold to about 76 at the original
                        // position. Example: threshold -120, original 200, y = 40 gives percent
                        // 160 / 320 = 0.5 and alpha 255 × (1 − 0.35) = 165.
                        float percent = (float) (1.0 * (location[1] - (mLiveGroupLocation[1] - hDelta)) / (mOriginalWindowLocation[1] - (mLiveGroupLocation[1] - hDelta)));
                        int alpha = (int) (255.0 * (1.0 - percent * (1.0f - FIRST_ALPHA)));
                        mDeleteImageView.getBackground().setAlpha(alpha);
                    }
                }
                else
                {
                    // In portrait the threshold is the group's top edge itself, with no extra
                    // margin.
                    if(location[1] < mLiveGroupLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete);
                        mDeleteImageView.getBackground().setAlpha(255);
                        mIsShouldDelete = true;
                    }
                    else if(location[1] >= mOriginalWindowLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        mDeleteImageView.getBackground().setAlpha(76);
                    }
                    else 
                    {
                        
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        float percent = (float) (1.0 * (location[1] - mLiveGroupLocation[1]) / (mOriginalWindowLocation[1] - mLiveGroupLocation[1]));
                        int alpha = (int) (255.0 * (1.0 - percent * (1.0f - FIRST_ALPHA)));
                        mDeleteImageView.getBackground().setAlpha(alpha);
                    }
                }
            }
            
            @Override
            public void onLongPressEnd() 
            {
                // The overlay is hidden first; then the decision left by the last drag move is
                // applied.
                mDeleteLayout.setVisibility(View.GONE);
                if(mIsShouldDelete)
                {
                    deletePlayBackWindow();
                }
            }
            
            @Override
            public void onLongPress(LiveViewItemContainer windowLayout)
            {
                // The reference positions are captured once per press, so the move handler
                // measures against where the press began.
                mLiveViewGroup.getLocationOnScreen(mLiveGroupLocation);
                windowLayout.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);
                
                mDeleteLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                // 0.3 × 255 gives 76, the same starting alpha used when the window sits below its
                // origin.
                mDeleteImageView.getBackground().setAlpha((int)(FIRST_ALPHA * 255));

                VibrateUtil.vibrate(OldPlayBackActivity.this,100);   //震动100ms
                
            }
            
            // Double clicks are ignored on this single-window screen.
            @Override
            public void onDoubleClick(int page, int globalIndex, boolean isManyMode, boolean isFromTouch) 
            {
            }
        });
        
        // The landscape buttons call the same handlers as the portrait toolbar, so both bars
        // behave the same.
        mPlayBackLandscapeToolBar.setOnLandControlbarListener(new LandscapeToolbar.LandControlbarClickListener()
        {
            
            @Override
            public void landControlbarClick(View view)
            {
                switch(view.getId())
                {
                case R.id.playback_landscape_capture_button:
                    onCaptureButtonClick();
                    break;
                case R.id.playback_landscape_delete_all_button:
                    onStopAllButtonClick();
                    break;
                case R.id.playback_landscape_pause_play_button:
                    onPauseButtonClick();
                    break;
                default:
                    break;
                }
            }
        });
        
        // One listener is shared by three views. Each touch in landscape either shows the frame
        // or, if it is already showing, restarts its hide countdown.
        TouchLandscapeListener listener = new TouchLandscapeListener() 
        {
            @Override
            public void onTouchLandscape()
            {
                if(GlobalApplication.getInstance().isLandScape())   //横屏状态下才能显示底部菜单
                {
                    showLandscapeToolBar();
                }
            }
        };
        
        mLiveViewGroup.setOnTouchLandscapeListener(listener);
        
        mLandscapeTimeBarControl.setOnTouchLandscapeListener(listener);
        
        mPlayBackLandscapeToolBar.setOnTouchLandscapeControlBarListener(listener);
        
        // Both time bars call back into the same controller, so either bar can drive playback.
        mTimeBarControl.setTimeBarCallback(mPlayBackControl);
        mLandscapeTimeBarControl.setTimeBarCallback(mPlayBackControl);
    }
    
    /**
     * The frame and surface get the given height minus the info text row, so the text fits below
     * the video inside that height; the text row gets only the width. Example: height 480 and a
     * text row of 30 leave 450 for the video.
     */
    private void setPlayBackSurfaceView(int surfaceViewWidth, int surfaceViewHeight, int windowWidth, int windowHeight)
    {
        int textViewHeight = (int)this.getResources().getDimension(R.dimen.window_text_height);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mPlayBackWindowFrame.getLayoutParams();
        lp.width = surfaceViewWidth;
        lp.height = surfaceViewHeight - textViewHeight;
        mPlayBackWindowFrame.setLayoutParams(lp);
        
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)mPlayBackSurfaceView.getLayoutParams();
        lp1.width = surfaceViewWidth;
        lp1.height = surfaceViewHeight - textViewHeight;
        mPlayBackSurfaceView.setLayoutParams(lp1);
        
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams)mTextView.getLayoutParams();
        lp2.width = surfaceViewWidth;
        mTextView.setLayoutParams(lp2);
        
        mLiveViewGroup.setLiveWindowWidth(windowWidth);
        mLiveViewGroup.setLiveWindowHeight(windowHeight);
    }
    
    /**
     * Computes the portrait layout from the screen width, with a 4:3 surface. Example: width 720
     * and paddings 10 + 10 give a window width of 700; framePadding 5 and space 2 give a surface
     * width of 700 − 10 − 4 = 686 and a height of 3 × 686 / 4 = 514.
     */
    private void setPlayBackWindow()
    {
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int leftPadding = GlobalApplication.getInstance().getLiveRect().left;
        int rightPadding = GlobalApplication.getInstance().getLiveRect().right;
        int framePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
        int space = GlobalApplication.getInstance().getWindowSpace();
        int windowInfoHeight = GlobalApplication.getInstance().getWindowInfoHeight();
    
        mNotFullScreenAllWindowWidth = (screenWidth - leftPadding - rightPadding);
        mLiveWindowWidth = (screenWidth - (leftPadding + rightPadding));
        mSurfaceViewWidth = mLiveWindowWidth - (2 * framePadding) - (2 * space);
        mSurfaceViewHeight = (int)(3.0 * mSurfaceViewWidth / 4.0);
        mLiveWindowHeight = mSurfaceViewHeight + windowInfoHeight + 2 * (framePadding + space);
        
        mPlayBackWindowFrame = (FrameLayout)mItemContainer.findViewById(R.id.liveview_playwindow_frame);
        mTextView = (TextView)mItemContainer.findViewById(R.id.liveview_liveinfo_textview);
        mPlayBackSurfaceView = (CustomSurfaceView)mItemContainer.findViewById(R.id.liveview_surfaceview);
        // A translucent surface format lets the views beneath the surface show through until video
        // is drawn.
        mPlayBackSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        setPlayBackSurfaceView(mSurfaceViewWidth, mSurfaceViewHeight, mLiveWindowWidth, mLiveWindowHeight);
    }
    
    /**
     * Builds the title as "group channel (status)", or as "group channel" when the status is null
     * or empty. Both static selections must be set.
     */
    private void setViewText(String str)
    {
        if(str != null && str.length() != 0) 
        {
            StringBuilder sb = new StringBuilder();
            sb.append(mShowGroupInfo.getName()).append(" ").append(mShowChildInfo.getName()).append(" ").append("(").append(str).append(")");
            mTextView.setText(sb.toString());
        }
        else 
        {
            StringBuilder sb = new StringBuilder();
            sb.append(mShowGroupInfo.getName()).append(" ").append(mShowChildInfo.getName());
            mTextView.setText(sb.toString());
        }
    }
    
    /**
     * If a hide task is already running, only its counter is reset, which extends the visible
     * time. Otherwise it shows and positions the frame and starts a new task on the thread-pool
     * executor.
     */
    private void showLandscapeToolBar()
    {
        if(mHideTaskRunning)
        {
            mSubCount = 0;
        }
        else 
        {
            // The flag is raised before the task starts, so a second touch at once only resets the
            // counter and does not start a second task.
            mHideTaskRunning = true;
            mSubCount = 0;
            mPlayBackLandscapePopFrame.setVisibility(View.VISIBLE);
            initLandscapeControlbarPosition();
            new HideLandToolFrameTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Object[3]);
        }
    }
    
    /**
     * Finds the selected device by ID and, within it, the channel by type and number. If no device
     * matches, device stays null; if the device matches but no channel does, channel stays null.
     * Either value is passed to startPlay as it is.
     */
    private void startToPlay()
    {
        DeviceInfo device = null;
        ChannelInfo channel = null;
        
        // only the first device with the selected ID is searched for the channel
        L0:for(DeviceInfo dev : GlobalAppManager.getInstance().getDeviceList())
        {
            if(dev.getID() == mShowChildInfo.getDeviceID())
            {
                device = dev;
                for(ChannelInfo ch : dev.getChannelList())
                {
                    
                    if((ch.getChannelType() == mShowChildInfo.getChannelType()) && (ch.getChannelNo() == mShowChildInfo.getChannelNo()))
                    {
                        channel = ch;
                        break L0;
                    }
                }
                break L0;
            }
        }
        // deletePlayBackWindow hides the surface, so it is made visible again before play starts.
        mPlayBackSurfaceView.setVisibility(View.VISIBLE);
        Calendar startTime = Calendar.getInstance();
        Calendar endTime = Calendar.getInstance();
        // The search range comes from TimeBarShowInfo, not from the selection. Both calendars
        // start at the current time before initDefaultCalendar adjusts them.
        TimeBarShowInfo.initDefaultCalendar(startTime, endTime);
        mPlayBackControl.startPlay(device, channel, startTime, endTime, mPlayBackSurfaceView);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from gotoChannel; only RESULT_OK starts playback, and a cancelled
        // pick leaves the window as it was.
        switch (requestCode)
        {
        case 1:
            if (Activity.RESULT_OK == resultCode)
            {
                //选择通道后通过回传信息播放
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        startToPlay();
                        // Marks the container as holding a channel; deletePlayBackWindow clears
                        // this mark.
                        mItemContainer.setHaveLiveChannel(true);
                    }
                });
            }
            
            break;
        default:
            break;
        }
    }
    
    @Override
    public void onCapturePictureFailed(String result)
    {
        // Shows a fixed localized message; the result text is not displayed.
        CustomToast.makeText(this, GlobalApplication.getInstance().getResources().getString(R.string.capture_picture_failed), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public void onCapturePictureSucc(String result)
    {
    }
    
    /**
     * Rebuilds the layout for the new orientation. It publishes screen size, the landscape flag,
     * the live-rect padding and the window container height to GlobalApplication; getLiveRect,
     * isLandScape and getScreenHeight are read back from there elsewhere in this class.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        boolean isPad = GlobalApplication.getInstance().isTablet();
        
        int statusBarHeight = GlobalApplication.getInstance().getStatusBarHeight();
        int barHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlBarHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolBarHeight = GlobalApplication.getInstance().getToolbarHeight();
        
        Display display = getWindowManager().getDefaultDisplay();
        
        // These are the display sizes after rotation; in landscape they become the full window
        // size.
        int w = display.getWidth();
        int h = display.getHeight();
        GlobalApplication.getInstance().setScreenWidth(w);
        GlobalApplication.getInstance().setScreenHeight(h);
    
        boolean isLandscape = isLandscape();
        GlobalApplication.getInstance().setIsLandScape(isLandscape);
        if(isLandscape)
        {   
            // Landscape goes full screen: the navigation bar, toolbar and portrait time bar are
            // hidden, and the landscape frame is shown in their place.
            hideMenuBar();
            //设置全屏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);   
            mTimeBarFrameLayout.setVisibility(View.GONE);
            showLandscapeToolBar();
            
            mPlayBackContainer.setBackgroundResource(android.R.color.transparent);
            mPlayBackContainer.setPadding(0, 0, 0, 0);
            mBaseContentView.requestLayout();
            
            // The surface fills the screen less the text row. Example: 1280 × 720 gives a
            // 1280-wide surface that is 720 minus the text height tall.
            setPlayBackSurfaceView(w, h, w, h);
            
            Rect padding = new Rect();
            // An empty Rect sets the live-rect padding to zero in landscape.
            GlobalApplication.getInstance().setLiveRect(padding);
        }
        else
        {
            // The old task keeps sleeping, but its onPostExecute does not hide anything in
            // portrait. Clearing the flag here lets the next landscape switch start a fresh task.
            if(mHideTaskRunning)
            {
                this.hideLandscapeToolBar();
                mHideTaskRunning = false;
            }
            //清除全屏标志
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);
            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);
            mTimeBarFrameLayout.setVisibility(View.VISIBLE);
            
            mPlayBackContainer.setBackgroundResource(R.drawable.liveview_view_bg);
            mBaseContentView.requestLayout();
            
            // Restores the portrait sizes saved by setPlayBackWindow.
            setPlayBackSurfaceView(mSurfaceViewWidth, mSurfaceViewHeight  ,mLiveWindowWidth, mLiveWindowHeight);
            
            Rect padding = new Rect();
            // In portrait the live rect takes the padding of the window's background drawable.
            GlobalApplication.getInstance().getResources().getDrawable(R.drawable.liveview_view_bg).getPadding(padding);
            GlobalApplication.getInstance().setLiveRect(padding);
        }
        
        // Landscape uses the full height. Portrait subtracts the title, toolbar and control bar
        // heights, and on phones the status bar too. Example: h 1280, status 50, title 96, toolbar
        // 100 and control 120 give 914 on a phone and 964 on a tablet.
        int containerHeight = 0;
        if(isLandscape)
        {
            containerHeight = h;
        }
        else
        {   
            if(isPad)
            {
                containerHeight = h - barHeight - toolBarHeight - controlBarHeight;
            }
            else 
            {
                containerHeight = h - statusBarHeight - barHeight - toolBarHeight - controlBarHeight; 
            }
        }
        
        GlobalApplication.getInstance().setAllWindowContainerHeight(containerHeight);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playback_main);
        // Created before setListeners, whose click handlers post to it.
        mHandler = new Handler(getMainLooper());
        findViews();
        setPlayBackWindow();
        initNavigationBar();
        initToolBar();
        setListeners();

        // The landscape frame starts hidden; showLandscapeToolBar reveals it once the device is in
        // landscape.
        hideLandscapeToolBar();
    }
    
    @Override
    protected void onDestroy()
    {
        // Stops a running stream before the activity is destroyed.
        if(mPlayBackControl.isPlaying())
        {
            mPlayBackControl.stopPlay();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Cleared here because returning from the channel picker brings the activity back through
        // onStart.
        mInChannelActivity = false;
        
        cancelLockScreen(); //取消锁屏
    }
    
    @Override
    protected void onStop()
    {
        // When the stop comes from opening the channel picker, playback is left running; otherwise
        // an active stream is paused.
        if(!mInChannelActivity)
        {
            if(mPlayBackControl.getPlaybackStatus() != PlayBack.STAT_STOP && 
               mPlayBackControl.getPlaybackStatus() != PlayBack.STAT_PAUSE)  //播放中暂停播放
            {
                mPlayBackControl.pausePlay();
            }
        }
        // Runs on every stop; mKeyguardLock was set in onStart, so it is not null here.
        mKeyguardLock.reenableKeyguard();
        super.onStop();
    }
    
    @Override
    public void resetTimeBarControl()
    {
        // Both time bars are reset together so the portrait and landscape views stay the same.
        mTimeBarControl.reset();
        mLandscapeTimeBarControl.reset();
    }
    
    @Override
    public void setPlayBackStatus(int status)
    {
        switch(status)
        {
        // Both toolbars keep the same selected state. The button is selected only while paused
        // (STAT_PAUSE).
        case PlayBack.STAT_STOP:
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(false);
            mPlayBackLandscapeToolBar.getPausePlayButton().setSelected(false);
            break;
        case PlayBack.STAT_PLAY:
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(false);
            mPlayBackLandscapeToolBar.getPausePlayButton().setSelected(false);
            break;
        case PlayBack.STAT_PAUSE:
            mToolbar.getActionButton(Toolbar.ACTION_ENUM.PLAY_PAUSE).setSelected(true);
            mPlayBackLandscapeToolBar.getPausePlayButton().setSelected(true);
            break;
        default:
            break;
        }
    }
    
    @Override
    public void setPlayStatusText(String text)
    {
        setViewText(text);
    }
    
    @Override
    public void setSearchFileList(List<FileInfo> searchFileList)
    {
        // The null checks let this callback arrive before findViews has run. A null list leaves
        // both bars reset and empty.
        if(mTimeBarControl != null)
        {
            mTimeBarControl.reset();
            if(searchFileList != null)
            {
                mTimeBarControl.addFileInfoList(searchFileList);
                Log.e(TAG, "setSearchFileList---File count: " + searchFileList.size());
            }
        }
        
        if(mLandscapeTimeBarControl != null)
        {
            mLandscapeTimeBarControl.reset();
            if(searchFileList != null)
            {
                mLandscapeTimeBarControl.addFileInfoList(searchFileList);
            }
        }
    }
    @Override
    public void setTimeBarCurTime(Calendar curDate)
    {
        // The same time goes to both bars, so switching orientation shows the same position.
        mTimeBarControl.setCurrentTime(curDate);
        mLandscapeTimeBarControl.setCurrentTime(curDate);
    }
    
    @Override
    public void setTimebarFrozen(boolean isFrozen)
    {
        // Both bars are frozen or thawed together.
        mTimeBarControl.setFrozen(isFrozen);
        mLandscapeTimeBarControl.setFrozen(isFrozen);
    }
    @Override
    public void showProgressBar(boolean isShow)
    {
        if(isShow)
        {
            // The progress indicator inside the window shows that loading is under way.
            mItemContainer.getProgressBar().setVisibility(View.VISIBLE);
        }
        else
        {
            mItemContainer.getProgressBar().setVisibility(View.GONE);
        }
    }
    
    @Override
    public void showRefreshButton(boolean isShow)
    {
        if(isShow)
        {
            // The refresh button restarts startToPlay with the current selection when tapped.
            mItemContainer.getRefreshImageView().setVisibility(View.VISIBLE);
        }
        else
        {
            mItemContainer.getRefreshImageView().setVisibility(View.GONE);
        }
    }
    
    /**
     * Counts 500 ms ticks on a background thread until mSubCount reaches MAX_SUB_COUNT. The UI
     * thread can set mSubCount back to 0 at any tick, so the frame hides about five seconds after
     * the last touch, not after the first one.
     */
    private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object>
    {
        
        @Override
        protected Object doInBackground(Object... params)
        {  
            while(mSubCount < MAX_SUB_COUNT)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only logged, and the tick still counts.
                    e.printStackTrace();
                }
                mSubCount ++;
            }
            
            // Cleared on the background thread before onPostExecute runs. A touch arriving in
            // between starts a new task and shows the toolbar again, and this task's onPostExecute
            // then leaves the toolbar to that task.
            mHideTaskRunning = false;
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            // onPostExecute runs on the UI thread. It hides the frame only while still in
            // landscape and while no newer task has raised the flag.
            if(GlobalApplication.getInstance().isLandScape() && !mHideTaskRunning)   //横屏状态下才能隐藏底部菜单
            { 
                hideLandscapeToolBar();
            }
        }
    }
    
}
