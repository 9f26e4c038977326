/*
 * Runs a single-window recording playback screen. It binds the view group's window containers to
 * WindowStruct entries, sizes them, and wires the time bars, the long-press-to-delete gesture and
 * the refresh buttons so that each one ends in startUnitPlayBack or deletePlayBackWindow. Every
 * play, delete, snapshot and polling path works on the first WindowStruct only. startUnitPlayBack
 * resolves the selected device and channel and then starts playback or a login through
 * PlayBackControl; startPlayBackFinish then reloads both time bars from the searched files. A
 * PlayBackSDKCallBack task polls the playing window every 500 ms and moves both time bars to its
 * OSD time, and snapshots pair requestShotPicture and requestPicShot with a toast whose countdown
 * is run by HideCapturePicToastTask.
 */
package com.elvoro.iVMS.playback;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.component.PlayBackLandscapeToolBar;
import com.elvoro.iVMS.component.ShotPicTranslateAnimation;
import com.elvoro.iVMS.component.TimeBar;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.OnRefreshClickListener;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.util.Utility;
import com.elvoro.iVMS.util.VibrateUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PlayBackManager
{
    public static String TAG = PlayBackManager.class.getSimpleName();
    /**
     * Opacity of the delete icon when a long press starts, and the dimmest value the drag fade
     * reaches: 255 * 0.3 = 76.5, which the int casts below make 76.
     */
    private static final float FIRST_ALPHA = 0.3f;

    private PlayBackActivity mPlayBackActivity;

    /**
     * Holds one entry per child of the view group, in child order, and is rebuilt by findViews.
     * Index 0 is the window that every action in this class uses.
     */
    private final ArrayList<WindowStruct> mWindowStructList = new ArrayList<WindowStruct>();

    private FrameLayout mTimeBarFrameLayout;

    /**
     * The portrait and landscape time bars are kept in step: they share one pick callback, are
     * reset together and receive the same current time.
     */
    private TimeBar mTimeBar;
    private TimeBar mLandscapeTimeBar;

    private PlayBackControl mPlayBackControl;

    private PlayBackLandscapeToolBar mPlayBackLandscapeToolBar;

    private RelativeLayout mPlayBackLandscapePopFrame;

    private LiveViewGroup mPlayViewGroup;

    /**
     * Handler owned by the activity, used here only to post the delayed 3 s clear of the snapshot
     * flags.
     */
    private Handler mHandler;

    private LinearLayout mDeleteLayout;
    private ImageView mDeleteImageView;
    /**
     * Written on every drag move and read once when the long press ends, so only the last position
     * of the drag decides whether the window is deleted.
     */
    private boolean mIsShouldDelete = false;
    /**
     * Screen positions taken when the long press starts. They are the fixed ends of the alpha fade
     * computed while the window is dragged.
     */
    private int[] mLiveGroupLocation = new int[2];
    private int[] mOriginalWindowLocation = new int[2];

    private TimeBar.TimePickedCallBack mTimeBarCallBack;

    /**
     * Null until openPlayBackCallBack runs. Each open replaces it, so closePlayBackCallBack
     * reaches only the latest task.
     */
    private PlayBackSDKCallBack mPlayBackSDKCallBack;

    /**
     * Kept between shots so the next shot can release the previous player.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set when a shot is taken. In this class it is cleared only by the runnable that a later
     * press posts, and while it stays set, presses take no picture.
     */
    private boolean mIsStillShotPic = false;
    /**
     * Stops a stream of presses from posting more than one delayed clear at a time.
     */
    private boolean mIsShotJudgeActionRunning = false;
    private LinearLayout mCapturePicToastFrame;
    /**
     * Set by requestPicShot to the full path of the image file and shown as the toast text.
     */
    private String mToastText;
    private TextView mCapturePicToastText;
    /**
     * Ticks counted by HideCapturePicToastTask. Setting it back to 0 lengthens the time the toast
     * stays up.
     */
    private volatile int mToastCount;
    private volatile boolean mHideToastTaskRunning = false;
    
    /**
     * Order matters: findViews must fill the view fields and mWindowStructList before setListener
     * attaches callbacks to them, so the activity's layout has to be inflated before this
     * constructor runs.
     */
    public PlayBackManager(PlayBackActivity aPlayBackActivity)
    {
        mPlayBackActivity = aPlayBackActivity;
        mHandler = mPlayBackActivity.getPlayBackHandler();

        mPlayBackControl = new PlayBackControl(mPlayBackActivity);
        findViews(mPlayBackActivity);
        setListener();

    }

    /**
     * Binds each child container of the view group to a new WindowStruct. Only child 0 gets serial
     * 0 and the selected state; every other child gets -1, and measureWindows then hides it. The
     * result is one visible playback window laid out in single mode.
     */
    private void findViews(Activity aActivity)
    {
        mDeleteLayout = (LinearLayout) aActivity.findViewById(R.id.playback_delete_layout);
        mDeleteImageView = (ImageView) aActivity.findViewById(R.id.playback_delete_imageview);
        LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) mDeleteImageView.getLayoutParams();
        // Lines the delete icon up with the top of the app's live area.
        para.topMargin = GlobalApplication.getInstance().getLiveRect().top;
        mDeleteImageView.setLayoutParams(para);

        mPlayViewGroup = (LiveViewGroup) aActivity.findViewById(R.id.playback_view_group);
        // Clearing first keeps a repeat call from adding a second set of entries for the same
        // containers.
        mWindowStructList.clear();
        for (int i = 0; i < mPlayViewGroup.getChildCount(); i++)
        {
            LiveViewItemContainer container = (LiveViewItemContainer) mPlayViewGroup.getChildAt(i);
            String title = GlobalApplication.getInstance().getString(R.string.channel);
            container.findSubViews();
            // Labels each window with the channel string resource followed by its child index, so
            // the third child shows that word followed by " 2".
            container.getWindowInfoText().setText(title + " " + i);

            WindowStruct struct = new WindowStruct();
            struct.setLiveViewItemContainer(container);
            mWindowStructList.add(struct);

            if (0 == i)
            {
                container.getWindowLayout().setWindowSelected(true);
            }

            // Serial 0 marks the only window that is shown. measureWindows tests for serial > -1,
            // so the -1 given to every other child hides it.
            if (0 == i)
            {
                struct.getPlayViewItemContainer().setWindowSerial(0);
            }
            else
            {
                struct.getPlayViewItemContainer().setWindowSerial(-1);
            }
            // With no channel yet, measureWindows blanks the surface, the label and the refresh
            // icon of the shown window.
            struct.getPlayViewItemContainer().setHaveLiveChannel(false);
        }

        mPlayViewGroup.setIsManyMode(false);
        // Must come after the serial loop, because the layout pass decides visibility and size
        // from those serials.
        measureWindows(mPlayViewGroup, mWindowStructList, mPlayViewGroup.isManyMode());
        
        mTimeBarFrameLayout = (FrameLayout) aActivity.findViewById(R.id.playback_controlbar);
        mTimeBar = (TimeBar) aActivity.findViewById(R.id.timebar_control);
        mCapturePicToastFrame = (LinearLayout) aActivity.findViewById(R.id.playback_capturepic_toast_frame);
        mCapturePicToastText = (TextView) mCapturePicToastFrame.findViewById(R.id.capture_pic_toast_txt);
        
        mPlayBackLandscapePopFrame = (RelativeLayout) aActivity.findViewById(R.id.playback_landscape_pop_frame);
        mPlayBackLandscapeToolBar = (PlayBackLandscapeToolBar) mPlayBackLandscapePopFrame
            .findViewById(R.id.playback_landscape_toolbar);
        mLandscapeTimeBar = (TimeBar) mPlayBackLandscapePopFrame.findViewById(R.id.landscape_timebar_control);
        mPlayBackLandscapeToolBar.findViews();
    }

    /**
     * Always index 0. ArrayList.get throws IndexOutOfBoundsException if the view group had no
     * children.
     */
    public WindowStruct getCurrentWindowStruct()
    {
        return mWindowStructList.get(0);
    }

    public PlayBackControl getPlayBackControl()
    {
        return mPlayBackControl;
    }

    /**
     * Finds the container by reference among the WindowStructs and returns that container's
     * serial, or -1 when it is not in the list.
     */
    private int getSerialByView(LiveViewItemContainer aViewContainer)
    {
        int serial = -1;
        Iterator<WindowStruct> itWindowStruct = mWindowStructList.iterator();
        while (itWindowStruct.hasNext())
        {
            WindowStruct struct = itWindowStruct.next();

            if (struct.getPlayViewItemContainer() == aViewContainer)
            {
                serial = struct.getPlayViewItemContainer().getWindowSerial();
                break;
            }
        }

        return serial;
    }

    private void setListener()
    {

        // Clamps the picked time into the searched recording range and restarts playback from it.
        // A pick is ignored entirely when the file search holds no files.
        mTimeBarCallBack = new TimeBar.TimePickedCallBack()
        {

            @Override
            public void onTimePickedCallback(Calendar aTime)
            {
                WindowStruct struct = getCurrentWindowStruct();
                // c is the same object as aTime, so the clamping below also changes the Calendar
                // the time bar passed in.
                Calendar c = aTime;
                if (struct.getTimeBarShowInfo().getFileSearch().getFileCount() > 0)
                {
                    if (struct.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime() != null)
                    {
                        Calendar before = Calendar.getInstance();
                        before.setTime(struct.getTimeBarShowInfo().getFileSearch().getFirstFileStartTime().getTime());
                        if (c.before(before))
                        {
                            c.setTimeInMillis(before.getTimeInMillis());
                        }
                    }

                    if (struct.getTimeBarShowInfo().getFileSearch().getLastFileStopTime() != null)
                    {
                        Calendar after = Calendar.getInstance();
                        after.setTime(struct.getTimeBarShowInfo().getFileSearch().getLastFileStopTime().getTime());
                        if (c.after(after))
                        {
                            // A pick past the end lands 5 s before the last stop time. For
                            // example, a last stop at 10:00:00 and a pick at 10:02:00 give
                            // 09:59:55, which is strictly inside the range.
                            c.setTimeInMillis(after.getTimeInMillis() - 5000);
                        }
                    }

                    // Stores the clamped time on the window's time-bar info before the restart.
                    struct.getTimeBarShowInfo().setScrollCalendarByCallBack(c);

                    SelectedItemInfo info = GlobalAppManager.getInstance().getPlayBackSelectedItem();

                    if (null != info)
                    {
                        // reset=false keeps the loaded bars. startUnitPlayBack would force a reset
                        // only with zero files, and that case was already excluded above.
                        startUnitPlayBack(info, false);
                    }
                }

            }
        };

        mTimeBar.setTimeBarCallback(mTimeBarCallBack);
        mLandscapeTimeBar.setTimeBarCallback(mTimeBarCallBack);

        mPlayViewGroup.setOnWindowLongClickListener(new LiveViewGroup.OnViewGroupTouchEventListener()
        {

            @Override
            public void onLongPress(LiveViewItemContainer aView)
            {
                // Records the group's top and the window's starting position once per press.
                // onLongPressedMoveY measures every move against these two values.
                mPlayViewGroup.getLocationOnScreen(mLiveGroupLocation);
                aView.getWindowLayout().getLocationOnScreen(mOriginalWindowLocation);
                mDeleteLayout.setVisibility(View.VISIBLE);
                mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
                VibrateUtil.vibrate(mPlayBackActivity, 100);
            }

            // Arms deletion when the window is dragged above a threshold. The threshold is the
            // group's top in portrait and a fifth of a window height above it in landscape.
            // Between the threshold and the start position, the alpha rises linearly from 76 to
            // 255. Portrait example with group top 100, start 400 and current 250: a = 0.7 * 150 /
            // 300 = 0.35, so the alpha is (int)(255 * 0.65) = 165.
            @Override
            public void onLongPressedMoveY(LiveViewItemContainer aView)
            {
                int[] currentLoc = new int[2];
                aView.getWindowLayout().getLocationOnScreen(currentLoc);
                // Cleared on every move, so dragging back below the threshold disarms the delete
                // again.
                mIsShouldDelete = false;
                if (GlobalApplication.getInstance().isLandScape())
                {
                    // Landscape threshold, for example a 600 px window height gives an offset of
                    // 120, so the window must pass 120 px above the group's top.
                    int offset = GlobalApplication.getInstance().getLiveWindowHeight() / 5;
                    if (currentLoc[1] < (mLiveGroupLocation[1] - offset))
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete);
                        mDeleteImageView.getBackground().setAlpha(255);
                        mIsShouldDelete = true;
                    }
                    else if (currentLoc[1] > mOriginalWindowLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
                    }
                    else
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        double a = (1 - FIRST_ALPHA)
                            * ((currentLoc[1] - (mLiveGroupLocation[1] - offset)) / (1.0 * (mOriginalWindowLocation[1] - (mLiveGroupLocation[1] - offset))));
                        mDeleteImageView.getBackground().setAlpha((int) (255 * (1 - a)));
                    }

                }
                else
                {
                    if (currentLoc[1] < mLiveGroupLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete);
                        mDeleteImageView.getBackground().setAlpha(255);
                        mIsShouldDelete = true;
                    }
                    else if (currentLoc[1] >= mOriginalWindowLocation[1])
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        mDeleteImageView.getBackground().setAlpha((int) (255 * FIRST_ALPHA));
                    }
                    else
                    {
                        mDeleteImageView.setBackgroundResource(R.drawable.delete_dis);
                        double a = (1 - FIRST_ALPHA) * ((1.0 * (currentLoc[1] - mLiveGroupLocation[1])) / (1.0 * (mOriginalWindowLocation[1] - mLiveGroupLocation[1])));
                        mDeleteImageView.getBackground().setAlpha((int) (255 * (1 - a)));
                    }
                }
            }

            @Override
            public void onLongPressEnd()
            {
                // The delete area is hidden on every release. Deletion happens only if the final
                // move had armed it.
                mDeleteLayout.setVisibility(View.GONE);
                
                if (mIsShouldDelete)
                {
                    // Deletes window 0 whichever container was dragged, which is the dragged one
                    // as long as only window 0 has a serial.
                    deletePlayBackWindow(true);
                }
            }

            // Double taps are accepted and ignored.
            @Override
            public void onDoubleClick(int page, int globalIndex, boolean isManyMode, boolean isFromTouch)
            {

            }

        });

        // Every container's refresh button restarts the globally selected item on window 0, and
        // aIndex is not used.
        for (final WindowStruct struct : mWindowStructList)
        {
            struct.getPlayViewItemContainer().setOnRefreshClickListener(new OnRefreshClickListener()
            {

                @Override
                public void onReFresh(int aIndex)
                {
                    SelectedItemInfo info = GlobalAppManager.getInstance().getPlayBackSelectedItem();
                    if (null != info)
                    {
                        startUnitPlayBack(info, false);
                    }
                }
            });
        }
    }

    public void hidePortraitTimeBar()
    {
        mTimeBarFrameLayout.setVisibility(View.GONE);
    }

    public void showPortraitTimeBar()
    {
        mTimeBarFrameLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Repositioning happens on every show because it depends on the screen size and on the
     * portrait time bar's measured width.
     */
    public void showLandscapeToolbarFrame()
    {
        mPlayBackLandscapePopFrame.setVisibility(View.VISIBLE);
        initLandscapeControlbarPosition();
    }

    public void hideLandscapeToolbarFrame()
    {
        mPlayBackLandscapePopFrame.setVisibility(View.GONE);
    }

    /**
     * Only sets the stop flag. The polling loop ends after its current 500 ms sleep, and nothing
     * happens if no task was ever opened.
     */
    public void closePlayBackCallBack()
    {
        if (null != mPlayBackSDKCallBack)
        {
            mPlayBackSDKCallBack.stopThread();
        }
    }

    /**
     * Each call starts a new polling task, and the task stops only when its flag is cleared.
     */
    public void openPlayBackCallBack()
    {
        mPlayBackSDKCallBack = new PlayBackSDKCallBack();
        // Runs on the thread pool because the loop never ends on its own and would otherwise hold
        // the serial executor.
        mPlayBackSDKCallBack.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
    }

    private void takePictureSound()
    {
        try
        {
            // A new player is made for each shot, so isPlaying is always false here and reset is
            // never reached. The previous shot's player is released first.
            if (null != mMediaPlayer)
            {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();
            if (mMediaPlayer.isPlaying())
            {
                mMediaPlayer.reset();
            }
            // A raw resource is read through its descriptor, start offset and length. The
            // descriptor can be closed once setDataSource has taken it.
            AssetFileDescriptor file = mPlayBackActivity.getResources().openRawResourceFd(
                            R.raw.paizhao);
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            // prepare() is synchronous, so start() follows at once. The two catches only print, so
            // a failed sound never interrupts the shot that called it.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    public boolean isStillShotPic()
    {
        return mIsStillShotPic;
    }
    
    public void setStillShotPicture(boolean flag)
    {
        mIsStillShotPic = flag;
    }
    
    public boolean isJudgeActionRunning()
    {
        return mIsShotJudgeActionRunning;
    }
    
    public void setJudgeActionRunning(boolean value)
    {
        mIsShotJudgeActionRunning = value;
    }
    
    /**
     * Acts only while window 0 is PLAYING. With the flag clear, it takes a shot: it sets the flag,
     * runs the activity's PICTURE_SHOT task, animates the flash view and plays the shutter sound.
     * With the flag set, it only schedules a clear of both flags 3 s later, and further presses
     * during that wait do nothing.
     */
    public void requestShotPicture()
    {
        WindowStruct struct = getCurrentWindowStruct();
        if (WindowStruct.WindowStatusEnum.PLAYING == struct.getWindowStatus())
        {
            if (isStillShotPic())
            {
                if (isJudgeActionRunning() == false) 
                {
                    setJudgeActionRunning(true);
                    mHandler.postDelayed(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            setStillShotPicture(false);
                            setJudgeActionRunning(false);
                        }
                    }, 3000);
                }
            }
            else
            {
                setStillShotPicture(true);
                // HandleTask is an inner class of the activity, so it is built on the
                // mPlayBackActivity instance.
                PlayBackActivity.HandleTask task = mPlayBackActivity.new HandleTask(PlayBackActivity.PLAYBACK_TASK_ACTION.PICTURE_SHOT, struct);
                // execute() puts the task on AsyncTask's default serial executor, behind any other
                // task started with execute().
                task.execute(null, null, null);
                
                struct.getPlayViewItemContainer().getFlashImageView().setVisibility(View.VISIBLE);
                // The flash view is made visible and then animated over the view group for 300 ms.
                ShotPicTranslateAnimation anim = new ShotPicTranslateAnimation(struct.getPlayViewItemContainer().getFlashImageView(), mPlayViewGroup);
                anim.setDuration(300);
                struct.getPlayViewItemContainer().getFlashImageView().startAnimation(anim);
                takePictureSound();
            }
        }
    }

    /**
     * Returns -1 when storage, the struct, a first action or active playback is missing, or when
     * no picture directory is returned. It returns 0 when the capture fails and 1 when it
     * succeeds. The path is stored in mToastText before the capture, so the toast text shows it
     * whatever the outcome.
     */
    public int requestPicShot(WindowStruct aWindowStruct)
    {
        int result = -1;
        if (Environment.getExternalStorageDirectory() != null && aWindowStruct != null
            && aWindowStruct.getPlayBackActionVector().size() >= 1 && aWindowStruct.getPlayBack().isPlaying())
        {
            // Only the first queued action supplies the channel and device names for the file
            // name.
            PlayBackBaseAction action = aWindowStruct.getPlayBackActionVector().get(0);
            String imageName = Utility.getImageName(action.getChannel().getName() ,
                    action.getDevice().getName());
            String store = Utility.getPicturePath();
            if (store != null)
            {
                // Builds the path as <picture dir>/<image name>.jpeg.
                mToastText = store + "/" + imageName + ".jpeg";
                File imageFile = new File(mToastText);
                try
                {
                    // Creates an empty file first. A failure here is only printed, and the capture
                    // is still attempted.
                    imageFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Captures through the struct that the action refers to, not directly through the
                // aWindowStruct argument.
                boolean isShot = action.getWindowStruct().getPlayBack().capturePicture(imageFile);
                if (isShot == true)
                {
                    result = 1;
                }
                else
                {
                    result = 0;
                }
            }
        }
        
        return result;
    }

    /**
     * Every 500 ms the background loop reads window 0's playback position and OSD time while it
     * plays and publishes the position. onProgressUpdate then applies it on the UI thread.
     */
    private class PlayBackSDKCallBack extends AsyncTask<Void, Integer, Boolean>
    {

        private volatile boolean mIsRunning = true;
        private final int mSleepTime = 500;
        /**
         * Holds the OSD time the loop last stored. onProgressUpdate reads this field rather than a
         * published value.
         */
        private Calendar mOSDTime;

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            final long interval = 500;
            while (mIsRunning)
            {
                WindowStruct struct = getCurrentWindowStruct();
                // Nothing is published while window 0 is not playing, so the time bars stay where
                // they were.
                if (struct.getPlayBack().isPlaying())
                {
                    int pos = struct.getPlayBack().getPlaybackPos();
                    mOSDTime = struct.getPlayBack().getOSDTime();
                    // A null OSD time is only logged and the position is still published, so a
                    // null may reach the time bars below.
                    if (null == mOSDTime)
                    {
                        Log.i("GetStatusTask", "getOSDTime null!");
                    }
                    publishProgress(pos);
                }

                try
                {
                    Thread.sleep(interval);
                }
                catch (InterruptedException e)
                {
                    // An interrupt is only printed, and the loop keeps running until stopThread
                    // clears the flag.
                    e.printStackTrace();
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            // Dispatches on the published position. A value of 200 is ignored, 100 rewrites the
            // window label through Utility.updateWindowTextPlayBackFinish, and any other value
            // moves both time bars to mOSDTime.
            final int pos = values[0];
            if (200 != pos)
            {
                if (100 == pos)
                {
                    WindowStruct struct = getCurrentWindowStruct();
                    if (null != struct && struct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                    {
                        if (struct.getPlayBackActionVector().size() != 0)
                        {
                            DeviceInfo deviceInfo = struct.getPlayBackActionVector().get(0).getDevice();
                            ChannelInfo channelInfo = struct.getPlayBackActionVector().get(0).getChannel();
                            // The label changes only when the first action has both a device and a
                            // channel and the channel reports that it is playing.
                            if (deviceInfo != null && channelInfo != null && channelInfo.isChannelPlaying())
                            {
                                String windowText = Utility.updateWindowTextPlayBackFinish(deviceInfo, channelInfo);
                                struct.getPlayViewItemContainer().getWindowInfoText().setText(windowText);
                            }

                        }
                    }
                }
                else
                {
                    WindowStruct struct = getCurrentWindowStruct();
                    if (null != struct && struct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
                    {
                        // Passes the OSD time exactly as the loop last stored it, which can be
                        // null, to both bars.
                        mTimeBar.setCurrentTime(mOSDTime);
                        mLandscapeTimeBar.setCurrentTime(mOSDTime);
                    }
                }
            }
        }

        /**
         * mIsRunning is volatile, so the background loop sees this write on its next check.
         */
        public void stopThread()
        {
            mIsRunning = false;
        }

        public boolean isRunning()
        {
            return mIsRunning;
        }

    }

    /**
     * Looks up the device by ID and then its channel by type and number. break outer ends both
     * loops on a match, and the plain break ends the search after the first device with that ID
     * even if none of its channels matched. Nothing happens unless both are found. A non-negative
     * user ID goes straight to startPlayBack, and a negative one goes through loginDevice instead.
     */
    public void startUnitPlayBack(SelectedItemInfo aInfo, boolean reset)
    {
        DeviceInfo deviceInfo = null;
        ChannelInfo channelInfo = null;
        outer: for (DeviceInfo device : GlobalAppManager.getInstance().getDeviceList())
        {
            if (device.getID() == aInfo.getDeviceID())
            {
                deviceInfo = device;
                for (ChannelInfo channel : device.getChannelList())
                {
                    if (channel.getChannelType() == aInfo.getChannelType() && channel.getChannelNo() == aInfo.getChannelNo())
                    {
                        channelInfo = channel;
                        break outer;
                    }
                }
                break;
            }
        }

        if (null != deviceInfo && null != channelInfo)
        {
            WindowStruct struct = mWindowStructList.get(0);
            if (deviceInfo.getUserID() >= 0)
            {
                // An empty file search forces a reset whatever the caller asked for. For example,
                // a refresh with reset=false and 0 files becomes reset=true.
                if (struct.getTimeBarShowInfo().getFileSearch().getFileCount() < 1)
                {
                    reset = true;
                }
                mPlayBackControl.startPlayBack(struct, deviceInfo, channelInfo, reset);
            }
            else
            {
                mPlayBackControl.loginDevice(struct, deviceInfo, channelInfo);
            }
        }
    }

    /**
     * Only a successful start with aReset set changes the time bars. Each bar is cleared, loaded
     * with the searched files and placed at the first file's start time. Failures and non-reset
     * starts leave both bars as they are.
     */
    public void startPlayBackFinish(WindowStruct aStruct, DeviceInfo aDevice, ChannelInfo aChannel, boolean aSucceed, boolean aReset)
    {
        if (aSucceed)
        {
            List<FileInfo> list = aStruct.getTimeBarShowInfo().getFileSearch().getFileList();

            if (aReset && mTimeBar != null)
            {

                mTimeBar.reset();
                if (list != null)
                {
                    mTimeBar.addFileInfoList(list);
                    mTimeBar.setCurrentTime(list.get(0).getStartTime());
                }
            }
            if (aReset && mLandscapeTimeBar != null)
            {

                mLandscapeTimeBar.reset();
                if (list != null)
                {
                    mLandscapeTimeBar.addFileInfoList(list);
                    mLandscapeTimeBar.setCurrentTime(list.get(0).getStartTime());
                }
            }
        }
    }

    /**
     * Tears down window 0 in order: marks the first action's channel as having no play file, stops
     * playback, clears both time bars and the file search, then blanks the surface, label and
     * refresh icon. Both bars are reset on every call.
     */
    public void deletePlayBackWindow(boolean aResetTimeBar)
    {
        WindowStruct struct = mWindowStructList.get(0);
        Vector<PlayBackBaseAction> playBackActionVector = struct.getPlayBackActionVector();
        if (null != playBackActionVector && playBackActionVector.size() > 0)
        {
            // Only the first queued action's channel is updated.
            playBackActionVector.get(0).getChannel().setHavePlayFile(false);
        }
        mPlayBackControl.stopPlayBack(struct);
        mTimeBar.reset();
        mLandscapeTimeBar.reset();
        struct.getTimeBarShowInfo().getFileSearch().reset();
        struct.getPlayViewItemContainer().setHaveLiveChannel(false);
        struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
        struct.getPlayViewItemContainer().getWindowInfoText().setText("");
        struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
    }

    /**
     * Gives the landscape time-bar frame the portrait bar's measured width, then places the
     * toolbar two thirds of the way down the screen and centres it horizontally. For example, a
     * 1920 x 1080 screen with a 1200 px toolbar gets leftMargin 360 and topMargin 720.
     */
    private void initLandscapeControlbarPosition()
    {
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();

        if (GlobalApplication.getInstance().isTablet())
        {
            // On tablets the status bar height is removed before the vertical fraction is taken.
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }

        
        int timeBarWidth = mTimeBar.getMeasuredWidth();
        FrameLayout timeBarLayout = (FrameLayout) mPlayBackLandscapeToolBar.findViewById(R.id.playback_landscape_timebar_frame);
        LinearLayout.LayoutParams timeBarLayoutLP = (LinearLayout.LayoutParams) timeBarLayout.getLayoutParams();
        timeBarLayoutLP.width = timeBarWidth;
        timeBarLayout.setLayoutParams(timeBarLayoutLP);

        
        int controlbarTopMargin = screenHeight * 2 / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mPlayBackLandscapeToolBar.getLayoutParams();
        int controlbarWidth = mPlayBackLandscapeToolBar.getLandscapeWidth();
        Log.i(TAG, "controlbarWidth:  " + controlbarWidth);
        // A width of 0 keeps the previous left margin, so the toolbar is centred only once its
        // width is known.
        if (controlbarWidth > 0)
        {
            lp.leftMargin = (screenWidth - controlbarWidth)/2;
        }
        lp.topMargin = controlbarTopMargin;
        mPlayBackLandscapeToolBar.setLayoutParams(lp);
    }

    /**
     * Puts the toast frame a third of the way down the screen. For example, a 1080 px height gives
     * 360, and a tablet with a 48 px status bar gives 1032 / 3 = 344.
     */
    private void initToastFramePosition()
    {
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();

        if (GlobalApplication.getInstance().isTablet())
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }

        int topMargin = screenHeight / 3;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mCapturePicToastFrame.getLayoutParams();
        lp.topMargin = topMargin;
        mCapturePicToastFrame.setLayoutParams(lp);
    }
    
    /**
     * Runs in stages. It first shows or hides containers by serial, then assigns each shown one a
     * screen, row and column, computes window and surface sizes for the orientation and mode,
     * applies the sizes to every shown container and finally sets the group's page count.
     */
    private void measureWindows(LiveViewGroup aViewGroup, ArrayList<WindowStruct> aWindowStructList, boolean aIsInMultiPlayMode)
    {
        int pageCount = 0;
        ArrayList<WindowStruct> windowList = new ArrayList<WindowStruct>();

        Iterator<WindowStruct> it = aWindowStructList.iterator();
        while (it.hasNext())
        {
            WindowStruct struct = it.next();

            // Serial > -1 means shown. Shown windows without a channel have their surface, label
            // and refresh icon blanked, and hidden ones drop out of layout with View.GONE.
            if (struct.getPlayViewItemContainer().getWindowSerial() > -1)
            {

                struct.getPlayViewItemContainer().setVisibility(View.VISIBLE);
                windowList.add(struct);

                if (!struct.getPlayViewItemContainer().isHaveLiveChannel())
                {
                    struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    struct.getPlayViewItemContainer().getWindowInfoText().setText("");
                    struct.getPlayViewItemContainer().getRefreshImageView().setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                struct.getPlayViewItemContainer().setVisibility(View.GONE);
                struct.getPlayViewItemContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                struct.getPlayViewItemContainer().getWindowInfoText().setText("");
            }

        }

        if (aIsInMultiPlayMode)
        {
            for (int i = 0; i < windowList.size(); i++)
            {
                WindowStruct struct = windowList.get(i);
                int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
                // In many mode, four windows fill each page as a 2 x 2 grid. For example, serial 6
                // lands on screen 1, row 1, column 0.
                int screen = windowSerial / 4;
                int row = (windowSerial % 4) / 2;
                int column = (windowSerial % 4) % 2;
                struct.getPlayViewItemContainer().setScreenIndex(screen);
                struct.getPlayViewItemContainer().setRowIndex(row);
                struct.getPlayViewItemContainer().setColumnIndex(column);

            }
            // Integer division: 3 shown windows give 1 page and 7 give 2.
            pageCount = (windowList.size() + 1) / (2 * 2);
        }
        else
        {
            for (int i = 0; i < windowList.size(); i++)
            {
                WindowStruct struct = windowList.get(i);
                int windowSerial = struct.getPlayViewItemContainer().getWindowSerial();
                // In single mode, each window is its own page, indexed by its serial, so the page
                // count equals the number of shown windows.
                struct.getPlayViewItemContainer().setScreenIndex(windowSerial);
                struct.getPlayViewItemContainer().setRowIndex(0);
                struct.getPlayViewItemContainer().setColumnIndex(0);
            }
            pageCount = windowList.size();

        }

        boolean isTablet = false;
        boolean isLandscape = false;
        if (GlobalApplication.getInstance().isTablet())
        {
            isTablet = true;
        }
        if (GlobalApplication.getInstance().isLandScape())
        {
            isLandscape = true;
        }
        int screenWidth = GlobalApplication.getInstance().getScreenWidth();
        int screenHeight = GlobalApplication.getInstance().getScreenHeight();

        if (isTablet)
        {
            screenHeight -= GlobalApplication.getInstance().getStatusBarHeight();
        }

        int marginLeft = GlobalApplication.getInstance().getLiveRect().left;
        int marginRight = GlobalApplication.getInstance().getLiveRect().right;
        int marginTop = GlobalApplication.getInstance().getLiveRect().top;
        int marginBottom = GlobalApplication.getInstance().getLiveRect().bottom;

        int surfaceFramePadding = GlobalApplication.getInstance().getSurfaceFramePadding();
        int windowSpace = GlobalApplication.getInstance().getWindowSpace();
        int windowInfoBarHeight = GlobalApplication.getInstance().getWindowInfoHeight();

        int windowWidth = 0;
        int windowHeight = 0;
        int currentSurfaceWidth = 0;
        int currentSurfaceHeight = 0;

        if (!isLandscape)
        {
            if (aIsInMultiPlayMode)
            {
                // In portrait, the width comes from the screen minus the live-rect left and right
                // values. The surface then loses padding and spacing on both sides and takes a 4:3
                // height. For example, width 1080 with padding 4 and spacing 2 gives a surface
                // 1068 wide and 801 high.
                windowWidth = (screenWidth - marginLeft - marginRight) / 2;
                currentSurfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
                currentSurfaceHeight = (int) (3.0 * currentSurfaceWidth / 4.0);
                windowHeight = currentSurfaceHeight + windowInfoBarHeight + 2 * (surfaceFramePadding + windowSpace);

            }
            else
            {
                windowWidth = screenWidth - marginLeft - marginRight;
                currentSurfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
                currentSurfaceHeight = (int) (3.0 * currentSurfaceWidth / 4.0);
                windowHeight = currentSurfaceHeight + windowInfoBarHeight + 2 * (surfaceFramePadding + windowSpace);
            }

        }
        else
        {
            if (aIsInMultiPlayMode)
            {
                // In landscape, windows take half or all of the screen in each direction. The
                // surface height is whatever remains after the info bar, padding and spacing, with
                // no 4:3 rule.
                windowWidth = screenWidth / 2;
                currentSurfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
                windowHeight = screenHeight / 2;
                currentSurfaceHeight = windowHeight - windowInfoBarHeight - surfaceFramePadding * 2 - windowSpace * 2;

            }
            else
            {
                windowWidth = screenWidth;
                currentSurfaceWidth = windowWidth - surfaceFramePadding * 2 - windowSpace * 2;
                windowHeight = screenHeight;
                currentSurfaceHeight = windowHeight - windowInfoBarHeight - surfaceFramePadding * 2 - windowSpace * 2;
            }
        }

        aViewGroup.setLiveWindowWidth(windowWidth);
        aViewGroup.setLiveWindowHeight(windowHeight);
        // Also published globally; onLongPressedMoveY reads the height back to set its landscape
        // delete threshold.
        GlobalApplication.getInstance().setLiveWindowWidth(windowWidth);
        GlobalApplication.getInstance().setLiveWindowHeight(windowHeight);

        for (int i = 0; i < aViewGroup.getChildCount(); i++)
        {
            LiveViewItemContainer container = (LiveViewItemContainer) aViewGroup.getChildAt(i);
            // Only containers that are in the list with serial >= 0 are resized. Hidden ones keep
            // their earlier sizes.
            if (getSerialByView(container) >= 0)
            {
                
                container.getWindowLayout().invalidate();
                FrameLayout windowFrame = (FrameLayout) container.findViewById(R.id.liveview_playwindow_frame);
                LinearLayout.LayoutParams linearLayoutLP = (LinearLayout.LayoutParams) windowFrame.getLayoutParams();
                linearLayoutLP.width = currentSurfaceWidth;
                linearLayoutLP.height = currentSurfaceHeight;
                windowFrame.setLayoutParams(linearLayoutLP);

                CustomSurfaceView surfaceView = (CustomSurfaceView) container.findViewById(R.id.liveview_surfaceview);
                FrameLayout.LayoutParams surfaceViewLP = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                surfaceViewLP.width = currentSurfaceWidth;
                surfaceViewLP.height = currentSurfaceHeight;
                surfaceView.setLayoutParams(surfaceViewLP);
                
                ImageView flashView = (ImageView) container.findViewById(R.id.liveview_flash_imageview);
                FrameLayout.LayoutParams flashViewLP = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                flashViewLP.width = currentSurfaceWidth;
                flashViewLP.height = currentSurfaceHeight;
                flashView.setLayoutParams(flashViewLP);

                TextView windowInfoText = (TextView) container.findViewById(R.id.liveview_liveinfo_textview);
                LinearLayout.LayoutParams linearLayoutLP2 = (LinearLayout.LayoutParams) windowInfoText.getLayoutParams();
                linearLayoutLP2.width = currentSurfaceWidth;
                windowInfoText.setLayoutParams(linearLayoutLP2);
            }
        }

        // The page count is handed to the group, and requestLayout makes it lay out again with the
        // new sizes.
        aViewGroup.setScreenCount(pageCount);
        aViewGroup.requestLayout();

    }
    
    /**
     * Recomputes the layout with the group's current mode and the current screen size and
     * orientation.
     */
    public void measureWindows()
    {
        measureWindows(mPlayViewGroup, mWindowStructList, mPlayViewGroup.isManyMode());
    }
    
    /**
     * Hides the toast after 6 ticks of 500 ms, which is 3 s. Resetting mToastCount to 0 from
     * showCapturePicToastFrame restarts the countdown; the count is volatile, not locked.
     */
    private class HideCapturePicToastTask extends AsyncTask<Object, Object, Object>
    {

        @Override
        protected Object doInBackground(Object... params)
        {
            int sleepTime = 500;
            int endCount = 6;//3s
            while (mToastCount < endCount)
            {
                try
                {
                    Thread.sleep(sleepTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                mToastCount++;
            }
            // The running flag is cleared on the background thread before onPostExecute hides the
            // frame. A show request in that gap starts a new task, and the old post then leaves the
            // frame to it.
            mHideToastTaskRunning = false;
            return null;
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            if (!mHideToastTaskRunning)
            {
                hideCapturePicToastFrame();
            }
        }

    }
    
    /**
     * If a hide task is already counting, this only swaps the text and restarts its countdown from
     * 0. Otherwise it marks a task as running before showing and positioning the frame and
     * starting a new countdown.
     */
    public void showCapturePicToastFrame()
    {
        
        if (mHideToastTaskRunning == true)
        {
            mCapturePicToastText.setText(mToastText);
            mToastCount = 0;
        }
        else
        {
            mToastCount = 0;
            mHideToastTaskRunning = true;
            mCapturePicToastFrame.setVisibility(View.VISIBLE);
            initToastFramePosition();
            mCapturePicToastText.setText(mToastText);
            HideCapturePicToastTask task = new HideCapturePicToastTask();
            // On the thread pool, so its 3 s countdown holds back no pause, resume or capture task.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
        }

    }

    private void hideCapturePicToastFrame()
    {
        mCapturePicToastFrame.setVisibility(View.GONE);
    }

    public PlayBackLandscapeToolBar getLandscapeToolbar()
    {
        return mPlayBackLandscapeToolBar;
    }

    /**
     * Hands one landscape touch listener to the view group, the landscape toolbar and the
     * landscape time bar.
     */
    public void setLandscapeTouchListener(TouchLandscapeListener listener)
    {
        mPlayViewGroup.setOnTouchLandscapeListener(listener);
        mPlayBackLandscapeToolBar.setOnTouchLandscapeControlBarListener(listener);
        mLandscapeTimeBar.setOnTouchLandscapeListener(listener);
    }

}
