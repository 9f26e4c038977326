/*
 * Manages the grid of live-video windows on the real-play screen: it wraps each child of the
 * LiveViewGroup in a WindowStruct, numbers the windows from the global selected-channel list,
 * sizes them, and starts or stops playback through PlayControl as pages change or windows are
 * deleted. The list position of a WindowStruct lines up with the position of its channel in the
 * selected list, and with its window serial. Serial numbering (reCreateWindowSerial) has to run
 * before layout (measureWindows), because layout reads each window's serial and live-channel flag.
 * Long-press drag-to-delete, the snapshot with its flash, sound and path toast, and per-window
 * sound control also go through this state.
 */
package com.elvoro.iVMS.realplay;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedChannelManager;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.LiveViewGroup.OnPageChangeListener;
import com.elvoro.iVMS.component.LiveViewGroup.OnViewGroupTouchEventListener;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.component.PageIndicatorsView;
import com.elvoro.iVMS.component.ShotPicTranslateAnimation;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.RealPlay.OnOpenPlaySuccListener;
import com.elvoro.iVMS.realplay.RealPlayActivity.HandleTask;
import com.elvoro.iVMS.realplay.RealPlayActivity.LIVE_TASK_ACTION;
import com.elvoro.iVMS.realplay.WindowStruct.WindowStatusEnum;
import com.elvoro.iVMS.util.FinalInfo;
import com.elvoro.iVMS.util.Utility;
import com.elvoro.iVMS.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements the refresh callback so that each window's refresh button, wired up in setListener,
 * leads to onReFresh with that window's serial.
 */
public class LiveManager implements OnRefreshClickListener
{
    public static final String TAG = "LiveManager";
    
    /**
     * Lowest opacity fraction of the delete icon while a window is dragged; 0.3 of 255 gives the
     * 76 used for the dimmed icon.
     */
    private static final float FIRST_ALPHA  = 0.3f;
    
    /**
     * Handler taken from the activity; requestLiveShotPicture uses it to post the delayed reset of
     * the snapshot flags.
     */
    private Handler                      mHandler;
    
    private LiveViewGroup                mLiveViewGroup;
    private PageIndicatorsView           mPageIndicator;
    private LinearLayout                 mPageIndicatorFrame;
    
    private ImageView                    mDeleteImageView;
    private LinearLayout                 mDeleteLayout;
    
    // landscape View
    private RelativeLayout               mLandscapePopFrame;
    private PageIndicatorsView           mLandscapePageIndicator;
    private LinearLayout                 mLandscapePageIndicatorFrame;
    private LandscapeToolbar    mLandscapeControlbar;
    
    // capture picture toast
    private LinearLayout                            mCapturePicToastFrame;
    private TextView                                mCapturePicToastText;
    /**
     * Full path of the last picture file, set by requestPicShot and shown by
     * showCapturePicToastFrame.
     */
    private String                                  mToastText;
    /**
     * True while a HideCapturePicToastTask is counting down; a new toast request then only resets
     * the count and does not start a second task.
     */
    private boolean                                 mHideToastTaskRunning;
    /**
     * Number of half-second ticks counted by the hide task since the toast was last shown or
     * refreshed; the toast hides at 6.
     */
    private int                                     mToastCount;
    
    /**
     * Screen coordinates recorded at the start of a long press, the dragged window's and the
     * group's; the drag handler measures the window's vertical movement against them.
     */
    private int[]                        mOriginalWindowLocation  = new int[2];
    private int[]                        mLiveGroupLocation       = new int[2];
    /**
     * Set by the drag handler when the window has been dragged far enough up to delete;
     * onLongPressEnd deletes only when it is true.
     */
    private boolean                      mIsShouldDelete = false;
    private RealPlayActivity            mLiveActivity;
    private OnDeleteWindowLiveListener   mDeleteWindowListener;
    /**
     * One entry per LiveViewGroup child, built once in findViews; index i holds the window for
     * selected-list entry i, and deleteLive keeps that alignment by moving a deleted window to the
     * end.
     */
    private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();
    
    private SelectedChannelManager      mSelectedChannelManager;
    
    /**
     * Player for the shutter sound; takePictureSound releases it and makes a new one on every
     * shot.
     */
    private MediaPlayer                 mMediaPlayer = null;
    /**
     * True once a snapshot has been started; later taps do not take another picture until it is
     * cleared.
     */
    private boolean                 mIsStillShotPic = false;
    /**
     * True while a delayed reset of the snapshot flag is pending, so repeated taps do not queue
     * more than one reset.
     */
    private boolean                 mIsShotJudgeActionRunning = false;
    
    private PlayControl                 mPlayControl;
    
    /**
     * The handler and PlayControl are set up before findViews, and findViews runs before
     * setListener, because setListener attaches listeners to the WindowStructs that findViews
     * creates.
     */
    public LiveManager(RealPlayActivity liveActivity)
    {
        mLiveActivity = liveActivity;
        mHandler = mLiveActivity.getLiveHandler();
        mPlayControl = new PlayControl(mLiveActivity);
        mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
        
        findViews(mLiveActivity);
        setListener();
    }
    
    /**
     * Removes one window's channel from the selection. The window's WindowStruct moves to the end
     * of the list so that later entries shift down with their channels. The window is stopped if
     * active, serials and layout are rebuilt, and the channel that slid into the visible position
     * is started.
     */
    private void deleteLive(WindowStruct windowStruct)
    {
        int windowSerial = -1;
        // The mode is read before anything changes, so the single-window branch at the end can
        // tell whether the group was already in single mode before the delete.
        boolean isPrevManyMode = mLiveViewGroup.isManyMode();

        for (int i = 0; i < mWindowStructList.size(); i++)
        {
            // The match is by reference, and the same index i is then used for both the selected
            // list and the window list, which keeps the two aligned.
            if (mWindowStructList.get(i) == windowStruct)
            {
                windowStruct.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);
                // The selected entry is removed first, then the selection manager rebuilds its
                // state from the shortened list.
                GlobalAppManager.getInstance().getSelectedList().remove(i);
                this.mSelectedChannelManager.reCreateAllSelected(false);
                this.mWindowStructList.remove(i);
                windowSerial = i;
                break;
            }
        }
        // The WindowStruct goes back in at the end, so the list still has one entry per view; its
        // window then receives serial -1 or a placeholder serial in reCreateWindowSerial.
        this.mWindowStructList.add(windowStruct);
        
        // stop the removed window if it is still active
        if (windowStruct.getWindowStatus() != WindowStatusEnum.IDLE
                && windowStruct.getWindowStatus() != WindowStatusEnum.PLAY_FAIL)
        {
            mLiveActivity.closeAllControl();
            mPlayControl.stopLivePlay(windowStruct);
        }
        
        boolean isManyMode = isPrevManyMode;

        // delete完后，设置为单屏模式
        if (GlobalAppManager.getInstance().getSelectedList().size() <= 1)
        {
            isManyMode = false;
            mLiveViewGroup.setIsManyMode(isManyMode);
        } 
        else
        {
            isManyMode = mLiveViewGroup.isManyMode();
        }
        // Serials must be reassigned for the new count before measureWindows, which shows or hides
        // windows according to those serials.
        this.reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);
        this.measureWindows(this.mLiveViewGroup, this.mWindowStructList, isManyMode);

        if (isManyMode)
        {
            // The last slot of the current page now holds the channel that was first on the next
            // page. On page 0 the slot is 4*1-1 = 3; with 5 channels left, index 3 exists and is
            // started, and with 3 left, -1 skips it.
            int switchSerial = 4 * (mLiveViewGroup.getCurrentPage() + 1) - 1;
            switchSerial = (switchSerial < GlobalAppManager.getInstance().getSelectedList().size()) ? switchSerial : -1;
            if (switchSerial >= 0)
            {
                SelectedItemInfo selectedItemInfo = GlobalAppManager.getInstance().getSelectedList()
                        .get(switchSerial);
                this.startUnitLive(selectedItemInfo, this.mWindowStructList.get(switchSerial));
            }
        }
        else if (!isPrevManyMode)
        {
            // In single mode the channel after the deleted one has moved into the same index, so
            // it is started there; when the deleted window was last, the index is past the end and
            // nothing starts. When the mode changed from multi to single here, neither branch
            // starts a window.
            if (windowSerial < GlobalAppManager.getInstance().getSelectedList().size())
            {
                this.startUnitLive(GlobalAppManager.getInstance().getSelectedList().get(windowSerial),
                        this.mWindowStructList.get(windowSerial));
            }
        }
    }
    
    /**
     * Looks up the fixed views and builds the WindowStruct list, one per LiveViewGroup child, with
     * only window 0 numbered and selected. Then it lays them out in single mode.
     */
    private void findViews(Activity activity)
    {

        mDeleteLayout = (LinearLayout) activity.findViewById(R.id.liveview_delete_layout);
        mDeleteImageView = (ImageView) activity.findViewById(R.id.liveview_delete_imageview);

        LinearLayout.LayoutParams deleteImageLayoutParams = (LinearLayout.LayoutParams) this.mDeleteImageView
                .getLayoutParams();
        // The delete icon is pushed down to the top of the live area only when that rectangle is
        // known.
        if (null != GlobalApplication.getInstance().getLiveRect())
        {
            deleteImageLayoutParams.topMargin = GlobalApplication.getInstance().getLiveRect().top;
            mDeleteImageView.setLayoutParams(deleteImageLayoutParams);
        }
        
        mPageIndicatorFrame = (LinearLayout) activity.findViewById(R.id.liveview_pageindicator_frame);
        mPageIndicator = (PageIndicatorsView) activity.findViewById(R.id.liveview_pageindicator);
        
        mLiveViewGroup = (LiveViewGroup) activity.findViewById(R.id.liveview_liveviewgroup);
        
        this.mWindowStructList.clear();
        // Each child gets its sub-views bound and a placeholder caption of the channel label plus
        // the child index, before it is wrapped in a WindowStruct.
        for (int i = 0; i < this.mLiveViewGroup.getChildCount(); i++)
        {
            LiveViewItemContainer playViewItemContainer = (LiveViewItemContainer) this.mLiveViewGroup.getChildAt(i);
            String channelString = GlobalApplication.getInstance().getString(R.string.channel);
            playViewItemContainer.findSubViews();
            playViewItemContainer.getWindowInfoText().setText(channelString + " " + i);

            WindowStruct windowStruct = new WindowStruct();
            windowStruct.setLiveViewItemContainer(playViewItemContainer);
            this.mWindowStructList.add(windowStruct);

            // Only window 0 starts out selected and with serial 0; serial -1 makes measureWindows
            // hide the rest.
            if (i == 0)
                playViewItemContainer.getWindowLayout().setWindowSelected(true);

            if (i == 0)
                windowStruct.getPlayViewItemContainer().setWindowSerial(0);
            else
                windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
        }
        mLiveViewGroup.setIsManyMode(false);
        // construction landscape View
        this.initLandscapeViews(activity);
        measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
        
        // capture picture toast
        mCapturePicToastFrame = (LinearLayout)activity.findViewById(R.id.realplay_capturepic_toast_frame);
        mCapturePicToastText = (TextView)mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
    }
    
    // 根据view的对象获取窗口序号
    private int getSerialByView(LiveViewItemContainer liveViewItemContainer)
    {
        for (WindowStruct windowStruct : this.mWindowStructList)
        {
            if (windowStruct.getPlayViewItemContainer() == liveViewItemContainer)
            {
                return windowStruct.getPlayViewItemContainer().getWindowSerial();
            }
        }
        // -1 means the view belongs to no WindowStruct; measureWindows skips sizing such children.
        return -1;
    }
    
    /**
     * Called from HideCapturePicToastTask.onPostExecute once the toast has stayed up for its six
     * ticks.
     */
    private void hideCapturePicToastFrame()
    {
        mCapturePicToastFrame.setVisibility(View.GONE);
    }
    
    /**
     * Centers the landscape toolbar horizontally and puts its bottom edge 20 pixels above the
     * bottom of the usable height. On tablets the status bar height is taken off the screen height
     * first.
     */
    private void initLandscapeControlbarPosition()
    {
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        if (GlobalApplication.getInstance().isTablet())
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }
        
        int controlbarWidth = GlobalApplication.getInstance().getLandscapeControlWidth();
        int controlbarHeight = GlobalApplication.getInstance().getLandscapeControlHeight();
        // Centering example: a 1280-wide screen and a 600-wide bar give a left margin of 340.
        int leftMargin = (screenWidth - controlbarWidth) / 2;
        
        Log.i(TAG,  "screenHeight1: " + screenHeight + " controlbarHeight: " + controlbarHeight + "  screenWidth: " + screenWidth + " controlbarWidth: " + controlbarWidth);
        
        // 可控区域调到底部
        int onOffset = -20;
        // Example: usable height 720 and bar height 100 give 720 - 100 - 20 = 600 as the top
        // margin.
        int topMargin = screenHeight - controlbarHeight+onOffset;
        
        RelativeLayout.LayoutParams controlbarParams = (RelativeLayout.LayoutParams) this.mLandscapeControlbar
                .getLayoutParams();
        controlbarParams.leftMargin = leftMargin;
        controlbarParams.topMargin = topMargin;
        this.mLandscapeControlbar.setLayoutParams(controlbarParams);
    }
    
    /**
     * Binds the landscape popup, toolbar and page indicator. The landscape indicator gets its own
     * drawable and landscape flag so it looks different from the portrait one.
     */
    private void initLandscapeViews(Activity activity)
    {
        // landscape views
        mLandscapePopFrame = (RelativeLayout) activity.findViewById(R.id.landscape_liveview_pop_frame);
        mLandscapeControlbar = (LandscapeToolbar) activity.findViewById(R.id.landscape_liveview_control_frame);
        this.mLandscapeControlbar.findViews();
        
        mLandscapePageIndicatorFrame = (LinearLayout) activity.findViewById(R.id.landscape_liveview_pageindicator_frame);
        mLandscapePageIndicator = (PageIndicatorsView) activity.findViewById(R.id.landscape_liveview_pageindicator);
        this.mLandscapePageIndicator.setIsLandscape(true);
        this.mLandscapePageIndicator.setItemDrawable(R.drawable.landscape_pageindicator_selector);
    }
    
    /**
     * Places the snapshot toast one third of the way down the usable height; for example, 900
     * usable pixels give a top margin of 300. Tablets subtract the status bar first.
     */
    private void initToastFramePosition()
    {
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        if (GlobalApplication.getInstance().isTablet())
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }
        int topMargin = screenHeight/3;
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mCapturePicToastFrame
                .getLayoutParams();
        layoutParams.topMargin = topMargin;
        mCapturePicToastFrame.setLayoutParams(layoutParams);
    }
    
    /**
     * Lays out the windows for the given mode. Windows with a serial are shown and given a page,
     * row and column; the rest are hidden. Cell and video sizes are computed from the screen
     * metrics and applied to each numbered child. The computed page count then goes to the group
     * and to both page indicators.
     */
    private void measureWindows(LiveViewGroup windowGroup, ArrayList<WindowStruct> windowList, boolean isMany)
    {
        int pageCount = 1;
        boolean isManyMode = isMany;
        ArrayList<WindowStruct> windowInList = new ArrayList<WindowStruct>();

        for (WindowStruct windowStruct : windowList)
        {
            // A serial of -1 means the window is not part of the current layout, so it is set GONE
            // below; any other serial keeps it in the grid.
            if (windowStruct.getPlayViewItemContainer().getWindowSerial() > -1)
            {
                windowStruct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
                windowInList.add(windowStruct);
                // Placeholder windows that fill out a 2x2 page, or window 0 when nothing is
                // selected, stay visible but show no surface, caption or refresh button.
                if (!windowStruct.getPlayViewItemContainer().isHaveLiveChannel())
                {
                    windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
                    windowStruct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                windowStruct.getPlayViewItemContainer().setVisibility(View.GONE);
                windowStruct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                windowStruct.getPlayViewItemContainer().getWindowInfoText().setText("");
            }
        }
        if (isManyMode)
        {
            // 计算每个窗口所在的屏幕、行和列，每屏2x2
            for (int i = 0; i < windowInList.size(); i++)
            {
                WindowStruct windowStruct = windowInList.get(i);
                int serial = windowStruct.getPlayViewItemContainer().getWindowSerial();
                // Each page holds a 2x2 grid; serial 6 falls on page 6/4 = 1, row (6%4)/2 = 1,
                // column 0.
                int screenIndex = serial / 4;
                int rowIndex = (serial % 4) / 2;
                int columnIndex = (serial % 4) % 2;

                windowStruct.getPlayViewItemContainer().setScreenIndex(screenIndex);
                windowStruct.getPlayViewItemContainer().setRowIndex(rowIndex);
                windowStruct.getPlayViewItemContainer().setColumnIndex(columnIndex);
            }
            // reCreateWindowSerial numbers whole pages of four in multi mode, so the count is a
            // multiple of four; 8 windows give (8+1)/4 = 2 pages.
            pageCount = (windowInList.size() + 1) / 4;
        }
        else
        {
            for (int i = 0; i < windowInList.size(); i++)
            {
                WindowStruct windowStruct = windowInList.get(i);
                int serial = windowStruct.getPlayViewItemContainer().getWindowSerial();
                windowStruct.getPlayViewItemContainer().setScreenIndex(serial);
                windowStruct.getPlayViewItemContainer().setRowIndex(0);
                windowStruct.getPlayViewItemContainer().setColumnIndex(0);
            }
            // In single mode every numbered window is its own page, at row 0 and column 0.
            pageCount = windowInList.size();
        }
        
        int windowWidth;
        int windowHeight;
        
        boolean isTabletLayout = GlobalApplication.getInstance().isTablet();
        boolean isLandscape = GlobalApplication.getInstance().isLandScape();
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();
        // On tablets the status bar is taken off the height used for landscape sizing and for the
        // toolbar and toast positions.
        if (isTabletLayout)
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        
        int statusBarHeight = GlobalApplication.getInstance().getStatusBarHeight();
        int titleBarHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlBarHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();
        int liveWindowHeight = 0;
        int liveWindowWidth = 0;
        int l_margin = GlobalApplication.getInstance().getLiveRect().left;
        int r_margin = GlobalApplication.getInstance().getLiveRect().right;
        int t_margin = GlobalApplication.getInstance().getLiveRect().top;
        int b_margin = GlobalApplication.getInstance().getLiveRect().bottom;
        int surfaceViewPadding = GlobalApplication.getInstance().getSurfaceFramePadding();
        int windowMargin = GlobalApplication.getInstance().getWindowSpace();
        int windowInfoHeight = GlobalApplication.getInstance().getWindowInfoHeight();
        
        if (!isLandscape)
        {
            if (isManyMode)
            {
                // Portrait cells split the width between the live-rect margins. Example: width
                // 720, no margins, padding 2, spacing 4 give a cell width of 360 and a video width
                // of 360 - 4 - 8 = 348. The video is 4:3, so 261 high, and the cell height adds
                // the caption, padding and spacing back.
                liveWindowWidth = (screenWidth - (l_margin + r_margin)) / 2;
                windowWidth = liveWindowWidth - surfaceViewPadding * 2 - windowMargin * 2;
                windowHeight = (int) (windowWidth * 3.0 / 4.0);
                liveWindowHeight = windowHeight + windowInfoHeight + surfaceViewPadding * 2 + windowMargin * 2;
            }
            else
            {
                liveWindowWidth = screenWidth - (l_margin + r_margin);
                windowWidth = liveWindowWidth - surfaceViewPadding * 2 - windowMargin * 2;
                windowHeight = (int) (windowWidth * 3.0 / 4.0);
                liveWindowHeight = windowHeight + windowInfoHeight + surfaceViewPadding * 2 + windowMargin * 2;
            }
        }
        else
        {
            if (isManyMode)
            {
                // In landscape the cells fill half or all of the screen in both directions, and
                // the video height is what remains after the caption, padding and spacing, not a
                // 4:3 ratio.
                liveWindowWidth = screenWidth / 2;
                windowWidth = liveWindowWidth - surfaceViewPadding * 2 - windowMargin * 2;
                liveWindowHeight = screenHeight / 2;
                windowHeight = liveWindowHeight - windowInfoHeight - surfaceViewPadding * 2 - windowMargin * 2;
            }
            else
            {
                liveWindowWidth = screenWidth;
                windowWidth = liveWindowWidth - surfaceViewPadding * 2 - windowMargin * 2;
                liveWindowHeight = screenHeight;
                windowHeight = liveWindowHeight - windowInfoHeight - surfaceViewPadding * 2 - windowMargin * 2;
            }
        }
        
        // The cell size is also stored on the application, where the landscape drag handler reads
        // the cell height for its delete threshold.
        windowGroup.setLiveWindowWidth(liveWindowWidth);
        windowGroup.setLiveWindowHeight(liveWindowHeight);

        GlobalApplication.getInstance().setLiveWindowWidth(liveWindowWidth);
        GlobalApplication.getInstance().setLiveWindowHeight(liveWindowHeight);

        for (int i = 0; i < windowGroup.getChildCount(); i++)
        {
            LiveViewItemContainer playViewItemContainer = (LiveViewItemContainer) windowGroup.getChildAt(i);
            // Only children that have a serial are resized; the frame, surface, flash overlay and
            // caption all take the same video width.
            int serial = getSerialByView(playViewItemContainer);
            if (serial >= 0)
            {
                playViewItemContainer.getWindowLayout().invalidate();

                FrameLayout windowLayout = (FrameLayout) playViewItemContainer
                        .findViewById(R.id.liveview_playwindow_frame);

                LinearLayout.LayoutParams windowLayoutParams = (LinearLayout.LayoutParams) windowLayout
                        .getLayoutParams();
                windowLayoutParams.width = windowWidth;
                windowLayoutParams.height = windowHeight;
                windowLayout.setLayoutParams(windowLayoutParams);
                
                CustomSurfaceView surfaceView = (CustomSurfaceView) playViewItemContainer
                        .findViewById(R.id.liveview_surfaceview);

                FrameLayout.LayoutParams surfaceViewLayoutParams = (FrameLayout.LayoutParams) surfaceView
                        .getLayoutParams();
                surfaceViewLayoutParams.width = windowWidth;
                surfaceViewLayoutParams.height = windowHeight;
                surfaceView.setLayoutParams(surfaceViewLayoutParams);
                
                ImageView flashImageView = (ImageView) playViewItemContainer
                        .findViewById(R.id.liveview_flash_imageview);
                
                FrameLayout.LayoutParams flashImageViewLayoutParams = (FrameLayout.LayoutParams) surfaceView
                        .getLayoutParams();
                flashImageViewLayoutParams.width = windowWidth;
                flashImageViewLayoutParams.height = windowHeight;
                flashImageView.setLayoutParams(flashImageViewLayoutParams);

                TextView windowInfotextView = (TextView) playViewItemContainer
                        .findViewById(R.id.liveview_liveinfo_textview);

                LinearLayout.LayoutParams windowInfoLayoutParams = (LinearLayout.LayoutParams) windowInfotextView
                        .getLayoutParams();
                windowInfoLayoutParams.width = windowWidth;
                windowInfotextView.setLayoutParams(windowInfoLayoutParams);
            }
        }
        
        // Both indicators are updated because only one of them is on screen for a given
        // orientation, and the current page stays selected in each.
        windowGroup.setScreenCount(pageCount);
        windowGroup.requestLayout();
        
        this.mPageIndicator.setMultiSelectable(false);
        this.mLandscapePageIndicator.setMultiSelectable(false);
        this.mPageIndicator.setItemCount(pageCount);
        this.mLandscapePageIndicator.setItemCount(pageCount);
        this.mPageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());
        this.mLandscapePageIndicator.setSelectIndex(mLiveViewGroup.getCurrentPage());
        this.mPageIndicator.requestLayout();
        this.mLandscapePageIndicator.requestLayout();
    }
   
    /**
     * Wires the touch, gesture and page listeners on the group, and the refresh and play-opened
     * callbacks on every window. Called once from the constructor.
     */
    private void setListener()
    {
        // Touches on the indicator strip are passed to the group, so a swipe over the indicator
        // also turns pages.
        this.mPageIndicatorFrame.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mLiveViewGroup.onTouchEvent(event);
                return true;
            }
        });
        
        this.mLiveViewGroup.setOnWindowLongClickListener(new OnViewGroupTouchEventListener()
        {
            @Override
            public void onDoubleClick(int currentPage, int selectedWindowSerial, boolean isManyMode,
                    boolean isReOpenLive)
            {
                // A double-click switches mode. Serials are rebuilt for the new mode, the page's
                // windows are started or stopped (the double-clicked window is skipped and keeps
                // playing), and then the layout is redone.
                reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isManyMode);
                switchPage(currentPage, isManyMode, selectedWindowSerial, isReOpenLive);
                measureWindows(mLiveViewGroup, mWindowStructList, mLiveViewGroup.isManyMode());
            }
            
            @Override
            public void onLongPress(LiveViewItemContainer liveViewItemContainer)
            {
                // The group's and the window's screen positions at press time are the fixed
                // references for all later drag updates.
                mLiveViewGroup.getLocationOnScreen(mLiveGroupLocation);
                liveViewItemContainer.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);
                
                mDeleteLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                // The delete target starts dimmed at 76 of 255, the FIRST_ALPHA share of full
                // opacity.
                mDeleteImageView.getBackground().setAlpha(76);// 30%透明度
                VibrateUtil.vibrate(mLiveActivity, 100);
            }
            
            @Override
            public void onLongPressedMoveY(LiveViewItemContainer liveViewItemContainer)
            {
                // Only the selected window takes part in a drag; moves reported for any other
                // window are ignored. mIsShouldDelete is cleared on every move and set again only
                // past the threshold.
                if (getCurrentWindow().getPlayViewItemContainer() == liveViewItemContainer)
                {
                    int[] windowLocation = new int[2];
                    liveViewItemContainer.getWindowLayout().getLocationOnScreen(windowLocation);
                    mIsShouldDelete = false;
                    if (GlobalApplication.getInstance().isLandScape())
                    {
                        int deviation = GlobalApplication.getInstance().getLiveWindowHeight() / 5;

                        if (windowLocation[1] < mLiveGroupLocation[1] - deviation)
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete);
                            mDeleteImageView.getBackground().setAlpha(255);// 100%透明度
                            mIsShouldDelete = true;
                        }
                        else if (windowLocation[1] > mOriginalWindowLocation[1])
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                            mDeleteImageView.getBackground().setAlpha(76);// 30%透明度
                        }
                        else
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                            // Between the delete line and the start position, opacity rises
                            // linearly from 0.3 to 1. Example: line at 100, start at 300, window
                            // at 200 give floatY 0.5, so fixAlpha = 1 - 0.7 * 0.5 = 0.65, or alpha
                            // 165.
                            float alpha = 1.0f - FIRST_ALPHA;
                            double fixAlpha = 1.0;
                            int offsetY = windowLocation[1] - (mLiveGroupLocation[1] - deviation);
                            float floatY = (float) (offsetY * 1.0
                                    / (mOriginalWindowLocation[1] - (mLiveGroupLocation[1] - deviation)));

                            fixAlpha -= alpha * floatY;
                            mDeleteImageView.getBackground().setAlpha((int) (255 * fixAlpha));
                        }
                    }
                    else
                    {
                        // In portrait the delete line is the group's own top edge, and the same
                        // linear fade runs between that edge and the start position.
                        if (windowLocation[1] < mLiveGroupLocation[1])
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete);
                            mDeleteImageView.getBackground().setAlpha(255);// 100%透明度
                            mIsShouldDelete = true;
                        }
                        else if (windowLocation[1] > mOriginalWindowLocation[1])
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                            mDeleteImageView.getBackground().setAlpha(76);// 30%透明度
                        }
                        else
                        {
                            mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                            float alpha = 1.0f - FIRST_ALPHA;
                            double fixAlpha = 1.0;
                            fixAlpha -= alpha * (float) ((windowLocation[1] - mLiveGroupLocation[1]) * 1.0
                                    / (mOriginalWindowLocation[1] - mLiveGroupLocation[1]));
                            mDeleteImageView.getBackground().setAlpha((int) (255 * fixAlpha));
                        }
                    }
                }
            }
            
            @Override
            public void onLongPressEnd()
            {
                // The delete area is hidden when any long press ends. A delete happens only if the
                // last move armed it, and then the first window of the current page is selected
                // and the listener is told.
                mDeleteLayout.setVisibility(View.GONE);
                if (mIsShouldDelete)
                {
                    WindowStruct windowStruct = getCurrentWindow();
                    int windowSerial = windowStruct.getPlayViewItemContainer().getWindowSerial();
                    boolean isLast = false;
                    // Whether the deleted window was the last selected channel has to be read
                    // before deleteLive shortens the list.
                    if (windowSerial == GlobalAppManager.getInstance().getSelectedList().size() - 1)
                    {
                        isLast = true;
                    }
                    deleteLive(windowStruct);
                    int switchSerial = 0;
                    // After the delete, the first window of the current page is selected: index
                    // 4*page in multi mode, or the page index in single mode.
                    if (mLiveViewGroup.isManyMode())
                    {
                        switchSerial = 4 * mLiveViewGroup.getCurrentPage();
                    }
                    else
                    {
                        switchSerial = mLiveViewGroup.getCurrentPage();
                    }
                    WindowStruct switchWindowStruct = mWindowStructList.get(switchSerial);
                    switchWindowStruct.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);

                    // The listener gets the window that is now selected and the isLast flag taken
                    // before the delete.
                    if (null != mDeleteWindowListener)
                    {
                        mDeleteWindowListener.onDeleteWindowLive(switchWindowStruct, isLast);
                    }
                }
            }
        });
        
        this.mLiveViewGroup.setOnPageChangeListener(new OnPageChangeListener()
        {
            @Override
            public void onPageChange(int page, boolean isManyMode)
            {
                // On a page change both indicators follow, every window of the new page is
                // reopened, and the page's first window becomes the selected one.
                mPageIndicator.setSelectIndex(page);
                mLandscapePageIndicator.setSelectIndex(page);
                int selectSerial = switchPage(page, isManyMode, -1, true);
                reSetSelectedWindow(selectSerial);
            }
        });

        for (WindowStruct windowStruct : this.mWindowStructList)
        {
            // Every window refreshes through this manager, and each successful playback start asks
            // the activity to open live sound.
            windowStruct.getPlayViewItemContainer().setOnRefreshClickListener(this);
            windowStruct.getRealPlay().setOpenPlaySuccListener(new OnOpenPlaySuccListener() {
				
				@Override
				public void onOpenPlaySucc() {
					mLiveActivity.requestOpenLiveVoice();
				}
			});
        }

    }
    
    /**
     * Restarts the window with the given serial using the selected-list entry at the same index,
     * for example from a refresh button. Nothing happens when either is missing.
     */
    private void startUnitLive(int serial)
    {
        WindowStruct windowStruct = null;
        SelectedItemInfo selectedItemInfo = null;
        for (WindowStruct window : this.mWindowStructList)
        {
            // The loop has no break, so if two windows share a serial the last one wins.
            if (window.getPlayViewItemContainer().getWindowSerial() == serial)
            {
                windowStruct = window;
            }
        }
        // Placeholder serials past the end of the selected list find no channel, so nothing is
        // started for them.
        if (serial < GlobalAppManager.getInstance().getSelectedList().size())
            selectedItemInfo = GlobalAppManager.getInstance().getSelectedList().get(serial);

        if (windowStruct != null && selectedItemInfo != null)
        {
            startUnitLive(selectedItemInfo, windowStruct);
        }
    }
    
    /**
     * Finds the device by ID and, under the device's lock, the channel by type and number. It then
     * starts playback directly or logs in first, depending on the device's user ID.
     */
    private void startUnitLive(SelectedItemInfo nameInfo, WindowStruct windowStruct)
    {
        DeviceInfo deviceInfo = null;
        ChannelInfo channelInfo = null;

        for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList())
        {
            if (device.getID() == nameInfo.getDeviceID())
            {
                deviceInfo = device;
                // Another window's login task rebuilds this list under the device's lock: the
                // search waits for it rather than read a list that is cleared for the rebuild.
                synchronized (deviceInfo)
                {
                    for (ChannelInfo channel : deviceInfo.getChannelList())
                    {
                        // If no channel matches, channelInfo stays null and is passed on as it is.
                        if (channel.getChannelType() == nameInfo.getChannelType()
                                && channel.getChannelNo() == nameInfo.getChannelNo())
                        {
                            channelInfo = channel;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // A selected entry whose device is no longer in the list leaves its window empty.
        if (deviceInfo == null)
        {
            return;
        }
        // A non-negative user ID means the device is already logged in, so playback starts
        // directly; otherwise a login is done first.
        if (deviceInfo.getUserID() >= 0)
        {
            mPlayControl.startLivePlay(windowStruct, deviceInfo, channelInfo);
        }
        else
        {
            mPlayControl.loginDevice(windowStruct, deviceInfo, channelInfo);
        }
    }
    
    /**
     * Starts the windows whose list index falls in the given page and stops all others. It returns
     * the first index of the page so callers can select it. selectWindowSerial names a window to
     * leave alone, and isReOpenLive decides whether windows in range are started at all.
     */
    private int switchPage(int currentPage, boolean isManyMode, int selectWindowSerial, boolean isReOpenLive)
    {
        int startSerial = 0;
        int endSerial = 0;
        if (isManyMode)
        {
            startSerial = 4 * currentPage;
            endSerial = 4 * (currentPage + 1) - 1;
            // The range is clamped to the last selected channel: with 6 channels, page 1 would
            // cover 4..7 and becomes 4..5, so placeholders 6 and 7 are stopped, not started.
            if (endSerial >= GlobalAppManager.getInstance().getSelectedList().size() - 1)
            {
                endSerial = GlobalAppManager.getInstance().getSelectedList().size() - 1;
            }
        }
        else
        {
            // Single mode with nothing selected returns at once, without stopping any window.
            if (GlobalAppManager.getInstance().getSelectedList().size() <= 0)
            {
                return (0);
            }

            startSerial = currentPage;
            endSerial = currentPage;
        }
        for (int i = 0; i < this.mWindowStructList.size(); i++)
        {
            WindowStruct windowStruct = this.mWindowStructList.get(i);
            // Windows off the page are stopped whatever their state; the activity's controls are
            // closed first if the selected window is one of them.
            if (i < startSerial || i > endSerial)
            {
                if (this.getCurrentWindow() == windowStruct)
                {
                    // if selected window is not in switch, close liveControlbar
                    mLiveActivity.closeAllControl();
                }
                mPlayControl.stopLivePlay(windowStruct);
            }
            else
            {
                // The skipped window is the one the user double-clicked, which is already playing.
                if (i != selectWindowSerial)
                {
                    SelectedItemInfo selectedItemInfo = GlobalAppManager.getInstance().getSelectedList().get(i);
                    if (isReOpenLive)
                        startUnitLive(selectedItemInfo, windowStruct);
                }
            }
        }
        return (startSerial);
    }
    
    /**
     * Plays the shutter sound for a snapshot from the raw resource.
     */
    private void takePictureSound()
    {
        try {
            // A new player is made on each shot to play the shutter sound from the raw resource;
            // the last shot's player is released first.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            if(mMediaPlayer.isPlaying()){
                mMediaPlayer.reset();
            }
            AssetFileDescriptor fileDescriptor =mLiveActivity.getResources().openRawResourceFd(R.raw.paizhao);
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // The descriptor is closed once the player has its data source; prepare and start then
            // run synchronously.
            fileDescriptor.close();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    // 删除所有窗口
    public void deleteAllLive(boolean clearSelected)
    {
        // Resets to an empty single-window view: page 0, single mode, window 0 shown as an empty
        // placeholder. The selection is cleared only when asked. Playback is not stopped here;
        // stopAllLive does that.
        if (clearSelected)
        {
            GlobalAppManager.getInstance().getSelectedList().clear();
            mSelectedChannelManager.reCreateAllSelected(false);
        }
        mLiveViewGroup.setCurrentPage(0);
        mLiveViewGroup.setIsManyMode(false);
        this.reCreateWindowSerial(0, false);
        this.measureWindows(this.mLiveViewGroup, this.mWindowStructList, false);
    }
    
    /**
     * Returns the first window whose layout is marked selected, or null if none is.
     */
    public WindowStruct getCurrentWindow()
    {
        WindowStruct windowStruct = null;
        for (WindowStruct window : this.mWindowStructList)
        {
            if (window.getPlayViewItemContainer().getWindowLayout().isWindowSelected())
            {
                windowStruct = window;
                return windowStruct;
            }
        }
        return windowStruct;
    }

    public LandscapeToolbar getLandscapeControlbar()
    {
        return mLandscapeControlbar;
    }
    
    public LiveViewGroup getLiveViewGroup()
    {
        return mLiveViewGroup;
    }
    public PlayControl getPlayControl()
    {
        return mPlayControl;
    }
    // 获取所有窗口
    public ArrayList<WindowStruct> getWindowStructList()
    {
        // Returns the manager's own list, not a copy, so changes made through it also change the
        // manager's window order.
        return (this.mWindowStructList);
    }
    
    public void hideLandscapeToolbarFrame()
    {
        mLandscapePopFrame.setVisibility(View.GONE);
    }
    
    public void hidePageIndicator()
    {
        mPageIndicatorFrame.setVisibility(View.GONE);
    }
    
    public boolean isJudgeActionRunning() {
         return mIsShotJudgeActionRunning;
    }
    
    public boolean isStillShotPic() {
         return mIsStillShotPic;
    }
    
    /**
     * Re-lays out the windows for the group's current mode, for example after the screen metrics
     * change.
     */
    public void measureWindows()
    {
        this.measureWindows(this.mLiveViewGroup, this.mWindowStructList, this.mLiveViewGroup.isManyMode());
    }

    /**
     * The serial comes from the window whose refresh button was pressed.
     */
    @Override
    public void onReFresh(int windowSerial) {
        startUnitLive(windowSerial);
    }
    
    /**
     * Sets up the first view after a channel selection: multi mode when more than one channel is
     * chosen. It numbers and lays out the windows, starts at most the first four (one page), and
     * selects window 0.
     */
    public void openFirstScreenLive()
    {
        boolean isMultiMode = false;
        if (GlobalAppManager.getInstance().getSelectedList().size() > 1)
        {
            isMultiMode = true;
        }
        this.reCreateWindowSerial(GlobalAppManager.getInstance().getSelectedList().size(), isMultiMode);
        mLiveViewGroup.setIsManyMode(isMultiMode);
        this.measureWindows(this.mLiveViewGroup, this.mWindowStructList, isMultiMode);
        // At most four windows start, even in single mode, where only page 0 is visible; later
        // pages start when the user pages to them.
        for (int i = 0; i < 4; i++)
        {
            if (i < GlobalAppManager.getInstance().getSelectedList().size())
            {
                SelectedItemInfo attrInfo = GlobalAppManager.getInstance().getSelectedList().get(i);
                WindowStruct windowStruct = this.mWindowStructList.get(i);
                this.startUnitLive(attrInfo, windowStruct);
            }
            else
            {
                break;
            }
        }
        reSetSelectedWindow(0);
    }
    
    /**
     * Assigns window serials and live-channel flags from the number of selected channels. The
     * first rule is 0 channels: one empty window. The second is 1 channel: window 0 only. In multi
     * mode with two or more channels, whole pages of four are numbered. In single mode, one window
     * is numbered per channel, and all others get -1.
     */
    public void reCreateWindowSerial(int selectedCount, boolean isManyMode)
    {
        // With nothing selected, window 0 still keeps serial 0 so an empty frame stays on screen.
        if (0 == selectedCount)
        {
            for (int i = 0; i < this.mWindowStructList.size(); i++)
            {
                WindowStruct windowStruct = this.mWindowStructList.get(i);
                if (i == 0)
                {
                    windowStruct.getPlayViewItemContainer().setWindowSerial(0);
                    windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                }
                else
                {
                    windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
                    windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                }
            }
        }
        else if(1 == selectedCount){
            // A single channel always uses window 0 and leaves every other window out of the
            // layout.
            for (int i = 0; i < this.mWindowStructList.size(); i++)
            {
                WindowStruct windowStruct = this.mWindowStructList.get(i);
                if (i == 0)
                {
                    windowStruct.getPlayViewItemContainer().setWindowSerial(0);
                    windowStruct.getPlayViewItemContainer().setHaveLiveChannel(true);
                }
                else
                {
                    windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
                    windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                }
            }
        } 
        else
        {
            if (isManyMode)
            {
                // The page count is rounded up: 5 channels give (5-1)/4 + 1 = 2 pages, so windows
                // 0..7 are numbered, 0..4 have channels, and 5..7 are empty placeholders.
                int pageCount = Math.abs(selectedCount - 1);
                pageCount = pageCount / 4;
                pageCount += 1;
                // 重新指定window的序号，多画面模式下按整屏分配
                for (int i = 0; i < this.mWindowStructList.size(); i++)
                {
                    WindowStruct windowStruct = this.mWindowStructList.get(i);
                    // Only as many windows as the list holds can be numbered, so the group's child
                    // count caps the pages shown.
                    if (i < pageCount * 4)
                    {
                        windowStruct.getPlayViewItemContainer().setWindowSerial(i);
                        if (i < selectedCount)
                        {
                            windowStruct.getPlayViewItemContainer().setHaveLiveChannel(true);
                        }
                        else
                        {
                            windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                        }
                    }
                    else
                    {
                        windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
                        windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                    }
                }
            }
            else
            {
                // 重新指定window的序号，单画面模式下每个选中通道一个窗口
                for (int i = 0; i < this.mWindowStructList.size(); i++)
                {
                    WindowStruct windowStruct = this.mWindowStructList.get(i);
                    if (i < selectedCount)
                    {
                        windowStruct.getPlayViewItemContainer().setWindowSerial(i);
                        windowStruct.getPlayViewItemContainer().setHaveLiveChannel(true);
                    }
                    else
                    {
                        windowStruct.getPlayViewItemContainer().setWindowSerial(-1);
                        windowStruct.getPlayViewItemContainer().setHaveLiveChannel(false);
                    }
                }
            }
        }
    }

    /**
     * Reopens every window on the current page in the current mode, skipping none.
     */
    public void rePlayLive()
    {
        boolean prevIsManyMode = mLiveViewGroup.isManyMode();

        int currentPage = mLiveViewGroup.getCurrentPage();
        this.switchPage(currentPage, prevIsManyMode, -1, true);
    }
    
    /**
     * Marks only the window at the given list index as selected; an index outside the list leaves
     * none selected.
     */
    public void reSetSelectedWindow(int selectSerial)
    {
        for (int i = 0; i < this.mWindowStructList.size(); i++)
        {
            WindowStruct windowStruct = this.mWindowStructList.get(i);
            if (selectSerial == i)
            {
                windowStruct.getPlayViewItemContainer().getWindowLayout().setWindowSelected(true);
            } 
            else
            {
                windowStruct.getPlayViewItemContainer().getWindowLayout().setWindowSelected(false);
            }
        }
    }
    
    /**
     * Closing the sound runs as an asynchronous task in the activity, with the action and window
     * given to the task.
     */
    public void requestCloseLiveVoice(WindowStruct windowStruct)
    {
        HandleTask closeVoice = mLiveActivity.new HandleTask(LIVE_TASK_ACTION.CLOSE_LIVE_VOICE, windowStruct);
        closeVoice.execute(null, null, null);
    }
    
    /**
     * Takes a snapshot of the selected window when external storage is available and has enough
     * room. The capture task, the flash animation and the shutter sound start together. A second
     * tap while a shot is flagged takes no picture.
     */
    public void requestLiveShotPicture()
    {
        if(!Utility.isSDCardViable()){
            CustomToast.makeText(mLiveActivity, R.string.no_external_storagy, Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(Utility.getSDCardRemainSize() < FinalInfo.SDCARD_MINIMUM_CAPACITY){
            CustomToast.makeText(mLiveActivity, R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
            return;
        }
        
        WindowStruct windowStruct = getCurrentWindow();
        // Only a window that is playing can be captured; in any other state the call does nothing.
        if (WindowStatusEnum.PLAYING == windowStruct.getWindowStatus())
        {
            // While a shot is flagged, the first extra tap schedules one reset of both flags three
            // seconds later, and the running flag keeps further taps from scheduling more.
            if (isStillShotPic())
            {
                if (!isJudgeActionRunning())
                {
                    this.setJudgeActionRunning(true);
                    this.mHandler.postDelayed(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            setStillShotPicture(false);
                            setJudgeActionRunning(false);
                        }
                    }, 3 * 1000);
                }
            }
            else
            {
                // The flag is set before the task starts, so a quick second tap goes to the wait
                // branch and not to a second capture.
                this.setStillShotPicture(true);
                HandleTask shotPic = mLiveActivity.new HandleTask(LIVE_TASK_ACTION.PICTURE_SHOT, windowStruct);
                shotPic.execute(null, null, null);

                windowStruct.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
                ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(
                        windowStruct.getPlayViewItemContainer().getFlashImageView(), mLiveViewGroup);
                // The flash overlay is shown and animated over 300 ms across the group to signal
                // the capture.
                animation.setDuration(300);
                windowStruct.getPlayViewItemContainer().getFlashImageView().startAnimation(animation);

                this.takePictureSound();
            }
        }
    }
    
    /**
     * Sound is opened only for a selected window that is playing.
     */
    public void requestOpenLiveVoice()
    {
        WindowStruct windowStruct = getCurrentWindow();
        if (WindowStatusEnum.PLAYING == windowStruct.getWindowStatus())
        {
            HandleTask openVoice = mLiveActivity.new HandleTask(LIVE_TASK_ACTION.OPEN_LIVE_VOICE, windowStruct);
            openVoice.execute(null, null, null);
        }
    }
    
    /**
     * Writes a JPEG of the window's current frame to the picture folder and records its path for
     * the toast. The result is -1 when the capture cannot be attempted, 1 when it succeeds and 0
     * when it fails.
     */
    public int requestPicShot(WindowStruct windowStruct)
    {
        File sdCardDir = Environment.getExternalStorageDirectory();  
        if (sdCardDir == null)
        {
            return -1;
        }
        
        // The channel and device names for the file come from the window's first action, so a
        // window without actions cannot be captured.
        if (null == windowStruct || windowStruct.getLiveActionVector().size() < 1)
        {
            return -1;
        }
        if (!windowStruct.getRealPlay().isPlaying())
        {
            return -1;
        }
        
        // The first action is cast to LiveAction, so this path expects a live action at the head
        // of the vector.
        BaseAction baseAction = windowStruct.getLiveActionVector().get(0);
        LiveAction liveAction = (LiveAction) baseAction;
        
        String name = Utility.getImageName(liveAction.getChannel().getName(), liveAction.getDevice().getName());
        String path = Utility.getPicturePath();
        if(path == null){
            return -1;
        }
        mToastText = "";
        path = path +"/" + name + ".jpeg";
        // The toast text is the full file path, for example picture folder + "/" + name + ".jpeg".
        mToastText = path;
        File file = new File(path);
        // A failure to create the file is only printed; the capture is still attempted with the
        // same path.
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        // The capture goes through the RealPlay of the window stored in the action.
        if (liveAction.getWindowStruct().getRealPlay().capturePicture(file))
        {
            return (1);
        }
        else
        {
            return (0);
        }

    }
    
    /**
     * 关闭所有窗口的声音
     */
    public void requestStopAllLiveVoice()
    {
        for (WindowStruct window : this.mWindowStructList)
        {
            // Only windows that are playing are told to stop their sound.
            if (window.getRealPlay().isPlaying())
            {
                window.getRealPlay().stopSound();
            }
        }
    }
    
    public void setJudgeActionRunning(boolean isJudgeActionRunning) {
         mIsShotJudgeActionRunning = isJudgeActionRunning;
    }
    
    /**
     * Receives the window selected after a drag-delete, along with whether the deleted window was
     * the last channel.
     */
    public void setOnDeleteWindowLiveListener(OnDeleteWindowLiveListener deletewindowlistener)
    {
        mDeleteWindowListener = deletewindowlistener;
    }
    
    public void setStillShotPicture(boolean isStillShot) {
        mIsStillShotPic = isStillShot;
    }
    
    // 删除监听器
    public interface OnDeleteWindowLiveListener
    {
        // 全部删除
        public void onDeleteAllWindowLive();
        
        // 删除某个窗口
        public void onDeleteWindowLive(WindowStruct switchStruct, boolean isLast);
        
    }
    
    /**
     * Shows the snapshot toast with mToastText for about three seconds. A call while the toast is
     * already up replaces the text and restarts the count, so the toast stays three seconds after
     * the latest shot.
     */
    public void showCapturePicToastFrame()
    {
        if (mHideToastTaskRunning) {
            mCapturePicToastText.setText(mToastText);
            mToastCount = 0;
        } else {
            mToastCount = 0;
            mHideToastTaskRunning = true;
            mCapturePicToastFrame.setVisibility(View.VISIBLE);
            this.initToastFramePosition();
            mCapturePicToastText.setText(mToastText);
            new HideCapturePicToastTask().execute(null, null, null);
        }
    }
    
    public void showLandscapeToolbarFrame()
    {
        mLandscapePopFrame.setVisibility(View.VISIBLE);
        this.initLandscapeControlbarPosition();
    }
    
    public void showPageIndicator()
    {
        mPageIndicatorFrame.setVisibility(View.VISIBLE);
    }
    
    /**
     * Opens sound on the given window if it is playing and returns the player's result; a null or
     * idle window gives false. The lock on this manager keeps two callers from running this at the
     * same time.
     */
    public boolean startSelectedWindowVoice(WindowStruct windowStruct)
    {
        synchronized (this)
        {
            if (null != windowStruct)
            {
                if (windowStruct.getRealPlay().isPlaying())
                {
                    return (windowStruct.getRealPlay().openSound());
                }
            }
            return (false);
        }
    }
    
    /**
     * 关闭通道
     */
    public void stopAllLive()
    {
        // The activity's controls are closed before each window is stopped, whether or not it is
        // playing.
        mLiveActivity.closeAllControl();
        for (WindowStruct windowStruct : this.mWindowStructList)
        {
            mPlayControl.stopLivePlay(windowStruct);
        }
    }
    
    
    /**
     * Countdown for the snapshot toast. The background thread sleeps in 500 ms steps until
     * mToastCount reaches 6, and onPostExecute then hides the frame on the UI thread.
     */
    private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... arg0)
        {
            do {
                // Six ticks of 500 ms give about three seconds; showCapturePicToastFrame sets the
                // count back to 0 to extend the toast.
                if (mToastCount >= 6) {
                    mHideToastTaskRunning = false;
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mToastCount++;
            } while (true);
            return null;
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            // Runs on the UI thread once the loop ends, so the frame's visibility can be changed
            // here.
            hideCapturePicToastFrame();
        }
    }
}
