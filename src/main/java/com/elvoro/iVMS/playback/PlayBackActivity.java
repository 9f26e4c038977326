/*
 * Runs the playback screen. A PlayBackManager owns the playback windows, and this activity
 * connects the portrait toolbar, the landscape control bar, the channel picker and the SDK
 * exception callback to it. Toolbar and landscape buttons lead to capture, pause/resume and stop
 * handlers, which act only while the current window is playing. Pause and resume make their
 * blocking calls in AsyncTasks, then update the window label and both pause buttons on the main
 * thread. A successful start lifts the keyguard and opens sound, and onStop tears the windows down
 * and restores the keyguard. Orientation changes switch full screen, recompute the window
 * container height and run a timed task that hides the landscape bar.
 */
package com.elvoro.iVMS.playback;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.component.LandscapeToolbar.LandControlbarClickListener;
import com.elvoro.iVMS.component.Toolbar;
import com.elvoro.iVMS.component.Toolbar.ACTION_ENUM;
import com.elvoro.iVMS.component.Toolbar.ActionImageButton;
import com.elvoro.iVMS.component.Toolbar.ItemData;
import com.elvoro.iVMS.component.Toolbar.OnItemClickListener;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.exception.SDKExceptionCallBackManager;
import com.elvoro.iVMS.exception.SDKExceptionCallBackManager.SDKExceptionCallBackListener;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.util.ErrorManager;
import com.elvoro.iVMS.util.FinalInfo;
import com.elvoro.iVMS.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PlayBackActivity  extends BaseActivity
{
    private static final String TAG = "PlayBackActivity";
    
    /**
     * Static, so every instance of this activity shares it. HandleTask holds it for its whole
     * background job, so a picture shot and a sound opening never run at the same time.
     */
    private static final Object mHandleLock = new Object();
    
    private PlayBackManager mPlayBackManager;

    private SDKExceptionCallBackListener mExceptionListener;
    
    private RelativeLayout mPlayBackContainer;
    
    private FrameLayout mBaseContentView;
    
    private Toolbar mToolbar;
    
    private Handler mHandler;
    
    /**
     * True only between a successful cancelLockScreen and the next onStop. It makes onStop call
     * reenableKeyguard only on a lock this activity actually disabled.
     */
    private boolean mIsUnLockScreen = false;
    
    private KeyguardLock mKeyguardLock;
    
    /**
     * Set on the main thread before a hide task starts and cleared on that task's worker thread.
     * It is volatile so each thread sees the other's write. While it is true, showLandToolTask
     * only resets the counter and does not start a second task.
     */
    private volatile boolean mHideTaskRunning = false;
    
    /**
     * Ticks counted by HideLandToolFrameTask, 500 ms each. Writing 0 restarts the countdown, and
     * writing 16 or more ends it at the loop's next check.
     */
    private volatile int mSubCount = 0;
    
    /**
     * Runs once until onStop re-enables the keyguard: after the first successful start, later
     * starts skip the keyguard call and the orientation request.
     */
    private void cancelLockScreen()
    {
        if(false == mIsUnLockScreen)
        {
            KeyguardManager keyguardManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = keyguardManager.newKeyguardLock("PlayBackActivity");
            // The lock object is kept in a field because onStop needs the same instance to
            // reenable the keyguard.
            mKeyguardLock.disableKeyguard();

            // Screen orientation adaptation
            // screen orientation bind to the direction of the phone
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            mIsUnLockScreen = true;
        }
    }
    
    // Background task actions
    public enum PLAYBACK_TASK_ACTION
    {
        PICTURE_SHOT, OPEN_PLAYBACK_VOICE
    }

    /**
     * Handler bound to the main looper. It is created in onCreate, so it is null before that.
     */
    public Handler getPlayBackHandler()
    {
        return mHandler;
    }
    
    private void dispatchToolbarAction(ACTION_ENUM actionID)
    {
        WindowStruct windowStruct = mPlayBackManager.getCurrentWindowStruct();

        // Every toolbar action is ignored unless the current window's playback reports playing. A
        // capture tap with nothing playing does nothing.
        if (mPlayBackManager.getCurrentWindowStruct().getPlayBack().isPlaying())
        {
            switch (actionID)
            {
                case CAPTURE_PIC:
                    doCaptureAction();
                    break;
                
                case PLAY_PAUSE:
                    doPauseAction(windowStruct);
                    break;
                    
                case STOP_ALL:
                    doStopPlay();   
                    break; 
                    
                default:
                    break;
            }
        }
    }

    private void doPauseAction(WindowStruct windowStruct)
    {
        // Chooses by status: a paused window resumes, a playing one pauses, and any other status,
        // such as stopped, does nothing. Both tasks start with execute(), so they queue on
        // AsyncTask's serial executor and run one after another.
        if (PlayBack.STAT_PAUSE == windowStruct.getPlayBack().getPlayBackStatus())
        {
            new ResumePlayTask().execute();
        }
        else if (PlayBack.STAT_PLAY == windowStruct.getPlayBack()
                .getPlayBackStatus())
        {
            new PausePlayTask().execute();
        }
    }

    private void doCaptureAction()
    {
        // Checks storage first. A missing SD card or too little free space each shows its own
        // toast, and the shot is requested only when both checks pass.
        if (Utility.isSDCardViable())
        {
            // A capture is refused when less than 56 MiB is free.
            if (Utility.getSDCardRemainSize() < FinalInfo.SDCARD_MINIMUM_CAPACITY)
            {
                CustomToast.makeText(getApplicationContext(),
                        R.string.live_sdcard_no_enough_capacity, Toast.LENGTH_SHORT).show();
            }
            else
            {
                mPlayBackManager.requestShotPicture();
            }
        }
        else
        {
            CustomToast.makeText(getApplicationContext(), R.string.no_external_storagy,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void findViews()
    {
        mBaseContentView = (FrameLayout) findViewById(R.id.base_content);
        
        mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
        mBaseContentView.setPadding(0, 0, 0, 0);
        
        // The manager is created here, so findViews must run before setListeners, which registers
        // callbacks on it.
        mPlayBackManager = new PlayBackManager(this);
        mPlayBackContainer = (RelativeLayout) findViewById(R.id.playback_view_container);
    }
    
    private void gotoChannel()
    {
        Intent intent = new Intent();
        intent.setClass(this, PlayBackChannelActivity.class);
        // Request code 1 is the only one onActivityResult handles. The picked channel is read back
        // from GlobalAppManager, not from the result intent.
        startActivityForResult(intent, 1);
    }
    
    private void doStopPlay()
    {
        // The true flag is passed only for user stop actions. Lifecycle and screen-off teardown
        // pass false.
        mPlayBackManager.deletePlayBackWindow(true);
    }

    private void initToolBar()
    {
        mToolbar = super.getToolbar();
        // Items are added in display order: capture, pause, stop. setPlayBackStatus later looks up
        // the pause item by ACTION_ENUM.PLAY_PAUSE to toggle its selected state.
        ArrayList<ItemData> list = new ArrayList<ItemData>();

        ItemData temp = new ItemData(ACTION_ENUM.CAPTURE_PIC,
                R.drawable.liveview_capturepic_selector);
        list.add(temp);

        temp = new ItemData(ACTION_ENUM.PLAY_PAUSE,
                R.drawable.playback_pause_selector);
        list.add(temp);

        temp = new ItemData(ACTION_ENUM.STOP_ALL,
                R.drawable.liveview_stop_selector);
        list.add(temp);

        mToolbar.setItemsData(list);

        OnItemClickListener lis = new OnItemClickListener()
        {
            @Override
            public void onItemClick(ActionImageButton button)
            {
                dispatchToolbarAction(button.getItemData().getActionID());
            }
        };

        mToolbar.setOnItemsClickListener(lis);
    }
    
    private void showLandToolTask()
    {
        // A touch while a countdown is running only resets it to 0. The bar therefore stays up 8 s
        // (16 × 500 ms) after the last touch.
        if( mHideTaskRunning == true )
        {
            mSubCount = 0;
            return;
        }

        // The flag is set before the task is created, so a second call in the meantime cannot
        // launch another task.
        mHideTaskRunning = true;
        mSubCount = 0;
        mPlayBackManager.showLandscapeToolbarFrame();
        HideLandToolFrameTask task = new HideLandToolFrameTask();
        // Uses THREAD_POOL_EXECUTOR instead of execute(), because the loop sleeps for seconds and
        // would otherwise hold up the serial queue used by the pause, resume and HandleTask jobs.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
    }
    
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
        
        //Action after starting/stop to play back
        mPlayBackManager.getPlayBackControl().setOnPlayActionListener(new PlayBackControl.OnPlayActionListener()
        {

            @Override
            public void onStartPlayBackFinish(WindowStruct windowStruct, DeviceInfo device,
                    ChannelInfo channel, boolean result, boolean isNeedSearchFile)
            {
                // The manager handles the finish for success and failure alike. Only a successful
                // start lifts the keyguard and queues the sound opening.
                mPlayBackManager.startPlayBackFinish(windowStruct,device,channel,result,isNeedSearchFile);
                if(result)
                {
                    cancelLockScreen();
                    
                    // HandleTask checks isPlaying again in the background, so sound is not opened
                    // if the window stopped before the task ran.
                    HandleTask task = new HandleTask(PLAYBACK_TASK_ACTION.OPEN_PLAYBACK_VOICE,windowStruct);
                    task.execute();
                }                
            }

            @Override
            public void onStopPlayBackFinish(WindowStruct windowStruct, DeviceInfo device,
                    ChannelInfo channel, boolean result)
            {
                // A successful stop shows both pause buttons unselected again.
                if( result )
                {
                    setPlayBackStatus(PlayBack.STAT_STOP);
                }
            }
        });
        
        //Touch screen to display landscape toolbar
        TouchLandscapeListener listener = new TouchLandscapeListener()
        {
            @Override
            public void onTouchLandscape()
            {
                // Touches in portrait are ignored, because the landscape bar is shown only in
                // landscape.
                if (GlobalApplication.getInstance().isLandScape())
                {
                    showLandToolTask();
                }
            }
        };
        mPlayBackManager.setLandscapeTouchListener(listener);

        // Landscape toolbar click listener
        mPlayBackManager.getLandscapeToolbar().setOnLandControlbarListener(
                new LandControlbarClickListener()
                {
                    @Override
                    public void landControlbarClick(View view)
                    {
                        WindowStruct windowStruct = mPlayBackManager.getCurrentWindowStruct();
                        // Same gate as dispatchToolbarAction: these buttons act only while the
                        // current window is playing.
                        if (mPlayBackManager.getCurrentWindowStruct().getPlayBack().isPlaying())
                        {
                            switch (view.getId())
                            {
                                case R.id.playback_landscape_delete_all_button:
                                    doStopPlay();
                                    break;

                                case R.id.playback_landscape_capture_button:
                                    doCaptureAction();
                                    break;

                                case R.id.playback_landscape_pause_play_button:
                                    doPauseAction(windowStruct);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViews, because its findViewById calls need these views
        // to exist.
        setContentView(R.layout.playback_main);
        super.setTitle(R.string.playback);
        // Created before the exception listener is registered, because that listener posts to it.
        mHandler = new Handler(getMainLooper());    
        
        findViews();
        initToolBar();
        setListeners();
        SDKExceptionCallBackManager manager = SDKExceptionCallBackManager
                .getInstance();
        mExceptionListener = new SDKExceptionCallBackListener()
        {
            @Override
            public void onException(int type, int userID, int handle)
            {
                // Only this one exception type is handled; all others are ignored.
                if (32784 == type)
                {
                    // Posted to the main looper, so onStop's view and playback teardown and the
                    // toast run on the UI thread, whichever thread raised the callback.
                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // onStop is called directly here, while the activity itself keeps
                            // running. It deletes the windows, closes the callbacks and restores
                            // the keyguard while the screen stays visible.
                            onStop();
                            CustomToast.makeText(getBaseContext(),
                                    R.string.playback_exception, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        manager.setCallBackListener(mExceptionListener);
    }

    @Override
    protected void onDestroy()
    {
        // Removes the listener added in onCreate, so the singleton manager no longer holds one
        // that refers to this destroyed activity.
        SDKExceptionCallBackManager.getInstance().removeCallBackListener(mExceptionListener);
        super.onDestroy();
    }
    
    @Override
    protected void onReceiveScreenBroadcastStatus(Context context, Intent intent)
    {
        // On or off screen
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
        {
            // do nothing
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
        {
            // Skipped when the activity is already stopped, because onStop has then deleted the
            // windows already.
            if (!isActivityStop())
            {
                mPlayBackManager.deletePlayBackWindow(false);
            }
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with closePlayBackCallBack in onStop, so the callbacks are open only while the
        // activity is started.
        mPlayBackManager.openPlayBackCallBack();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        mPlayBackManager.deletePlayBackWindow(false);
        mPlayBackManager.closePlayBackCallBack();
        // Playback is gone, so the lock screen comes back; the next successful start lifts it again.
        if (mIsUnLockScreen)
        {
            mKeyguardLock.reenableKeyguard();
            mIsUnLockScreen = false;
        }
    }
    
    /**
     * Runs one background job, a picture shot or a sound opening, for a given window under
     * mHandleLock. Each instance can run once, since AsyncTask allows only one execute.
     */
    public class HandleTask extends AsyncTask<Object, Object, Object>
    {
        private PLAYBACK_TASK_ACTION action;

        private WindowStruct mWindow;

        public HandleTask(PLAYBACK_TASK_ACTION action, WindowStruct windowStruct)
        {
            this.action = action;
            this.mWindow = windowStruct;
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            synchronized (mHandleLock)
            {
                switch (action)
                {
                    case PICTURE_SHOT:
                        // Only a return of 1 counts as success. The still-shot flag is cleared
                        // whatever the result, so a failed shot does not leave it set.
                        int ret = mPlayBackManager.requestPicShot(mWindow);
                        mPlayBackManager.setStillShotPicture(false);
                        if (1 == ret)
                        {
                            return true;
                        }
                        break;
                        
                    case OPEN_PLAYBACK_VOICE:
                        if (mWindow.getPlayBack().isPlaying())
                        {
                            mWindow.getPlayBack().openSound();
                        }
                        break;
                        
                    default:
                        break;
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            switch (action)
            {
                case PICTURE_SHOT:
                    // Only PICTURE_SHOT has a UI step, and its toast frame appears only when
                    // doInBackground returned true. OPEN_PLAYBACK_VOICE returns null, so nothing
                    // is shown for it.
                    if (Boolean.TRUE.equals(result))
                    {
                        mPlayBackManager.showCapturePicToastFrame();
                    }
                    break;
   
                default:
                    break;
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Stores the screen size and orientation in GlobalApplication and switches full-screen
        // flags and bars. It then computes the window container height, and measureWindows runs
        // last, after all those values are updated.
        super.onConfigurationChanged(newConfig);

        boolean isTablet = GlobalApplication.getInstance().isTablet();
        int statusbarHeight = GlobalApplication.getInstance().getStatusBarHeight();
        int titlebarHeight = GlobalApplication.getInstance().getTitlebarHeight();
        int controlbarHeight = GlobalApplication.getInstance().getControlbarHeight();
        int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();

        // Width of screen, in pixels
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Height of screen, in pixels
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (isTablet)
        {
            // On tablets the height comes from Utility instead of the default display.
            screenHeight = Utility.getTabletDisplayScreenHeight(this);
        }

        GlobalApplication.getInstance().setScreenWidth(screenWidth);
        GlobalApplication.getInstance().setScreenHeight(screenHeight);

        int allWindowContainerheight = 0;
        boolean isLandscape = isLandscape();
        GlobalApplication.getInstance().setIsLandScape(isLandscape);
        if (isLandscape)
        {
            // full screen the liveview
            // Delete notification
            hideMenuBar();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);

            // Hide the top bar and menubar
            super.setNavigationbarVisible(false);
            super.setToolbarVisible(false);

            // Hide timebar
            mPlayBackManager.hidePortraitTimeBar();

            mPlayBackContainer.setBackgroundResource(android.R.color.transparent);
            mPlayBackContainer.setPadding(0, 0, 0, 0);

            mBaseContentView.requestLayout();

            Rect padding = new Rect();
            // In landscape the live rect is an empty Rect, so the windows get no padding.
            GlobalApplication.getInstance().setLiveRect(padding);

            //Show landscape bar
            showLandToolTask();
        }
        else
        {
            // Stops a running landscape hide task
            mSubCount = 16;

            // Leave full screen mode
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
            mBaseContentView.setPadding(0, 0, 0, 0);

            mPlayBackContainer.setBackgroundResource(R.drawable.liveview_view_bg);

            mBaseContentView.requestLayout();

            // Show the top bar and menubar
            super.setNavigationbarVisible(true);
            super.setToolbarVisible(true);

            // Show timebar
            mPlayBackManager.showPortraitTimeBar();

            Rect padding = new Rect();
            //Get the padding from the drawable
            Drawable dr = GlobalApplication.getInstance().getResources()
                    .getDrawable(R.drawable.liveview_view_bg);
            // In portrait the padding comes from the liveview_view_bg drawable set on the
            // container, so the window layout leaves room for that frame.
            dr.getPadding(padding);
            GlobalApplication.getInstance().setLiveRect(padding);

            // Hides the landscape bar at once. The stopped hide task's onPostExecute then skips
            // hiding, because the orientation is no longer landscape.
            mPlayBackManager.hideLandscapeToolbarFrame();
        }

        if (isLandscape)
        {
            // Landscape
            if (isTablet)
            {
                // Example: a landscape tablet with screenHeight 800 and a 40 px status bar gives
                // 760. A landscape phone uses the full height.
                allWindowContainerheight = screenHeight - statusbarHeight;
            }
            else
            {
                allWindowContainerheight = screenHeight;
            }
        }
        else
        {
            // Portrait
            if (isTablet)
            {
                // Portrait subtracts the status, title, tool and control bars on both tablets and
                // phones. For example, 1920 − 50 − 100 − 120 − 80 = 1570.
                allWindowContainerheight = screenHeight - statusbarHeight
                        - titlebarHeight - toolbarHeight - controlbarHeight;
            }
            else
            {
                allWindowContainerheight = screenHeight - statusbarHeight
                        - titlebarHeight - toolbarHeight - controlbarHeight;
            }
        }

        GlobalApplication.getInstance().setAllWindowContainerHeight(allWindowContainerheight);

        mPlayBackManager.measureWindows();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode)
        {
            case 1:
                // A cancelled picker or a null selection leaves playback untouched.
                if( RESULT_OK == resultCode )
                {
                    SelectedItemInfo item = GlobalAppManager.getInstance().getPlayBackSelectedItem();
                    if (null != item)
                    {
                        mPlayBackManager.startUnitPlayBack(item,true);    
                        // Marks the current window's container as holding a channel, right after
                        // playback of the picked item starts there.
                        mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                                .setHaveLiveChannel(true);
                    }
                }
                
                break;
                
            default:
                break;
        }
        
    }
    
    public void setPlayBackStatus(int status)
    {
        // STOP and PLAY both show the pause buttons unselected, and PAUSE shows them selected; any
        // other status leaves both unchanged. The portrait and landscape buttons are set together
        // so they agree after a rotation.
        switch (status)
        {
            case PlayBack.STAT_STOP:
            case PlayBack.STAT_PLAY:
                mToolbar.getActionButton(ACTION_ENUM.PLAY_PAUSE).setSelected(false);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(false);
                break;
            case PlayBack.STAT_PAUSE:
                mToolbar.getActionButton(ACTION_ENUM.PLAY_PAUSE).setSelected(true);
                mPlayBackManager.getLandscapeToolbar().getPausePlayButton().setSelected(true);
                break;
        }
    }
    
    /**
     * Pauses the current window off the UI thread. doInBackground returns 0 on success or
     * ErrorManager's last error, and onPostExecute writes the outcome into the window label.
     */
    private class PausePlayTask extends AsyncTask<Void, Integer, Integer>
    {
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            if (!mPlayBackManager.getCurrentWindowStruct().getPlayBack().pause() )
            {
                return ErrorManager.getInstance().getLastError();
            }
            return 0;
        }
        
        @Override
        protected void onPostExecute(Integer errorCode)
        {
            Vector<PlayBackBaseAction> actionVector = mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            if( actionVector.size()>0 )
            {
                // The label comes from the device and channel of the first action in the window.
                // With no actions, the label and the buttons stay as they are, even if the pause
                // succeeded.
                String text = Utility.playBackText(actionVector.get(0).getDevice(), actionVector.get(0).getChannel());
                if( errorCode!=0 )
                {
                    // On failure the label becomes the device and channel text followed by the
                    // error string in brackets, and the buttons keep their state.
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText()
                        .setText(text + " " + "("
                                + ErrorManager.getErrorString(errorCode) + ")");
                }
                else
                {
                    String pause = GlobalApplication.getInstance().getResources().getString(R.string.playback_pauseing);
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                        .getWindowInfoText().setText(text + " " + pause);
                    
                    setPlayBackStatus(PlayBack.STAT_PAUSE);
                }
            }
        }
    }
    
    /**
     * Mirror of PausePlayTask: on success the label goes back to plain device and channel text,
     * and the buttons show playing.
     */
    private class ResumePlayTask extends AsyncTask<Void, Integer, Integer>
    {
        protected void onPreExecute()
        {
        }

        @Override
        protected Integer doInBackground(Void... params)
        {
            if (!mPlayBackManager.getCurrentWindowStruct().getPlayBack().resume())
            {
                return ErrorManager.getInstance().getLastError();
            }
            
            return 0;
        }
        
        @Override
        protected void onPostExecute(Integer errorCode)
        {
            Vector<PlayBackBaseAction> actionVector = mPlayBackManager.getCurrentWindowStruct().getPlayBackActionVector();
            if( actionVector.size()>0 )
            {
                String text = Utility.playBackText(actionVector.get(0).getDevice(), actionVector.get(0).getChannel());
                if( errorCode!=0 )
                {
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer().getWindowInfoText()
                        .setText(text + " " + "("
                                + ErrorManager.getErrorString(errorCode) + ")");
                }
                else
                {
                    mPlayBackManager.getCurrentWindowStruct().getPlayViewItemContainer()
                        .getWindowInfoText().setText(text);
                    
                    setPlayBackStatus(PlayBack.STAT_PLAY);
                }
            }
            
        }
    }
    
    /**
     * Countdown that hides the landscape bar once 16 ticks pass without a reset.
     */
    private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object>
    {
        @Override
        protected Object doInBackground(Object... params)
        {   
            // Waits 16 ticks of 500 ms; showLandToolTask resets the count
            while (mSubCount < 16) 
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed. The tick still counts, so the countdown cannot
                    // stall.
                    e.printStackTrace();
                }
                mSubCount++;
            }
            
            // Cleared on the worker thread before onPostExecute runs, so a touch during that gap
            // starts a fresh task instead of only resetting the counter; onPostExecute then leaves
            // the bar to that task.
            mHideTaskRunning = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);

            // Skipped if the user rotated to portrait during the wait, or if a newer task has
            // already started and now owns the bar.
            if (GlobalApplication.getInstance().isLandScape() && !mHideTaskRunning)
            {
                mPlayBackManager.hideLandscapeToolbarFrame();
            }
        }
    }
}
