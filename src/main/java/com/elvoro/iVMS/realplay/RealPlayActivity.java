/*
 * Runs the live-view screen. On the first start it logs into every stored device on its own
 * thread, waits for all of them, and then opens the first screen of the selected channels. Toolbar
 * and landscape-bar buttons drive capture, PTZ, quality, alarm, voice talk and stop-all through
 * the manager objects made in onCreate. Opening the PTZ, quality or alarm panel from its button
 * closes the other two. When the activity or screen stops being visible, the selected list is
 * saved and all live is stopped; on return it either replays the same windows or restarts from
 * page 0. SDK calls that can block run in AsyncTasks, and the exit flow waits for playback to
 * stop, cleans up the SDK and kills the process.
 */
package com.elvoro.iVMS.realplay;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.channelmanager.ChannelActivity;
import com.elvoro.iVMS.channelmanager.SelectedChannelManager;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.AlarmScrollBar;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.LiveViewItemContainer;
import com.elvoro.iVMS.component.PTZPopFrame;
import com.elvoro.iVMS.component.Toolbar;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.exception.SDKExceptionCallBackManager;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.quality.QualityControl;
import com.elvoro.iVMS.service.EmptyService;
import com.elvoro.iVMS.sysconfig.CheckUpdates;
import com.elvoro.iVMS.util.FinalInfo;
import com.elvoro.iVMS.util.Utility;
import com.elvoro.iVMS.voiceTalk.VoiceTalkManager;
import com.mobile.streamconfig.StreamConfig;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * Most members run on the main thread. The AsyncTask bodies, LoginThread and the
 * HideLandToolFrameTask loop run off it and read or write the same managers and counters.
 */
public class RealPlayActivity extends BaseActivity
{
	/**
	 * Also used as the tag of the keyguard lock created in cancelLockScreen.
	 */
	public static final String TAG = "RealPlayActivity";

	/**
	 * Number of 500 ms ticks HideLandToolFrameTask counts before it hides the landscape toolbar.
	 * Portrait mode also sets mSubCount to this value so that a running hide task leaves its loop.
	 */
	public static final int MAX_SUB_COUNT = 16;

	/**
	 * Static, so it is shared by every instance. HandleTask holds it for its whole background
	 * step, which makes capture, audio and talk requests run one at a time even when tasks
	 * overlap.
	 */
	private static final Object mHandleLock = new Object();
	/**
	 * Bound to the main looper, so every runnable posted here runs on the UI thread. It is
	 * registered with GlobalApplication and returned by getLiveHandler.
	 */
	private Handler mHandler;
	/**
	 * Kept so that onDestroy removes exactly the listener that onCreate registered.
	 */
	private SDKExceptionCallBackManager.SDKExceptionCallBackListener mExceptionListener;

	private QualityControl mQualityControl;
	private VoiceTalkControl mVoiceTalkControl;

	private LiveManager mLiveManager;
	private PTZManager mPTZManager;
	private AlarmManager mAlarmManager;

	// 记录云台是否是四窗口
	private boolean mIsPrePTZMany = false;
	/**
	 * Number of delayed arrow-stop runnables posted but not yet run; DelayPTZDirectionRunnable
	 * uses it to send only the last stop.
	 */
	private int mArrowDelayCount = 0;
	/**
	 * Number of delayed zoom-stop runnables still pending; DelayPTZZoomRunnable sends a stop only
	 * when it sees exactly 1.
	 */
	private int mZoomCount = 0;

	/**
	 * Set by showLandToolTask when it starts a hide task, and cleared by that task when its loop
	 * ends, so only one hide task counts at a time.
	 */
	private boolean mHideTaskRunning = false;
	/**
	 * Ticks since the last landscape interaction. Touches and open panels reset it to 0, and the
	 * hide task increments it.
	 */
	private int mSubCount = 0;

	/**
	 * Used only by the exit task to rebuild the selected-channel records before shutdown.
	 */
	private SelectedChannelManager mSelectedChannelManager;

	/**
	 * Chooses the login path in onStart. It starts true and is set false at the end of every
	 * onStart.
	 */
	private boolean mIsFirstOnStart = true;

	public static final String BROADCAST_WINDOW_SERIAL = "window_serial";
	public static final String BROADCAST_QUALITY_TYPE = "quality_type";

	private FrameLayout mBaseContentView;
	/**
	 * Visible in portrait and gone in landscape, as set by onConfigurationChanged.
	 */
	private RelativeLayout mControlbar;
	private RelativeLayout mNavigationBar; // 导航栏背景
	private Toolbar mToolbar; // 底部按钮条
	/**
	 * Its background is swapped per orientation: transparent in landscape and the framed view
	 * drawable in portrait.
	 */
	private RelativeLayout mLiveGroupContainer;

	// 注销
	private ProgressDialog mExitdialog;

	// 第一次进入直播页的指引Frame
	private RelativeLayout mGuideRealPlayFrame;

	// 指引按钮
	private ImageView mGuideButtonMainMenu;
	private ImageView mGuideButtonGotoChannel;
	private ImageView mGuideButtonCapturePic;
	private ImageView mGuideButtonPTZ;
	private ImageView mGuideButtonQuality;
	private ImageView mGuideButtonCloseAll;
	private ImageView mGuideButtonMore;

	// 指引文字
	private ImageView mGuideMainMenuWord;
	private ImageView mGuideGotoChannelWord;
	private ImageView mGuideCapturePicWord;
	private ImageView mGuidePTZWord;
	private ImageView mGuideQualityWord;
	private ImageView mGuideCloseAllWord;
	private ImageView mGuideMoreWord;
	/**
	 * Loaded from the "real_play" preference by showLiveGuide. hideLiveGuide acts only while it is
	 * true and then clears it.
	 */
	private boolean mIsFirstGoToLive = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live_activity);

		// Runnables posted here run on the UI thread, so background callbacks can use this handler
		// to touch views.
		mHandler = new Handler(this.getMainLooper());

		GlobalApplication.getInstance().setHandler(mHandler);
		findViews();
		startCheckUpdateTask();
		mSelectedChannelManager = GlobalAppManager.getInstance().getSelectedChannelManager();
		mLiveManager = new LiveManager(this);
		mAlarmManager = new AlarmManager(RealPlayActivity.this);
		mPTZManager = new PTZManager(RealPlayActivity.this);
		mVoiceTalkControl = new VoiceTalkControl(RealPlayActivity.this);
		mQualityControl = new QualityControl(RealPlayActivity.this);
		mIsFirstOnStart = true;
		// Must follow findViews and the creation of every manager, because it attaches listeners
		// to the toolbar, the guide views and each manager.
		setListener();
		mLiveManager.hideLandscapeToolbarFrame();

		showLiveGuide();

		// Posting defers starting EmptyService until a later turn of the main loop, after onCreate
		// has returned.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				startService(new Intent(RealPlayActivity.this, EmptyService.class));
			}
		});
		
		// The listener is kept in a field so onDestroy can remove it. The toast inside is posted
		// through mHandler so it shows on the main looper, whatever thread calls onException.
		SDKExceptionCallBackManager.getInstance().setCallBackListener(
				mExceptionListener = new SDKExceptionCallBackManager.SDKExceptionCallBackListener()
				{
					@Override
					public void onException(int errorCode, int LoginID, int UserID)
					{
						// 语音对讲异常
						if (errorCode == 32769)
						{
							VoiceTalkManager talkManager = mVoiceTalkControl
									.getVoiceTalkManager();
							WindowStruct currentWindow =
									mLiveManager.getCurrentWindow();
							if (talkManager.isTalking() && currentWindow != null
									&& currentWindow.isVoiceTalking())
							{
								mVoiceTalkControl.requestCloseVoiceTalk(currentWindow);
								
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										CustomToast.makeText(
												RealPlayActivity.this
														.getBaseContext(),
												R.string.two_way_audio_exception,
												Toast.LENGTH_SHORT)
												.show();
									}
								});
							}
						}
					}
				});
		
		// Disables the keyguard once; the mIsUnLockScreen guard makes the call in onStart do
		// nothing until onStop clears it.
		cancelLockScreen();
	}

	@Override
	protected void onStart()
	{
		// There are three paths. The first start logs in; a return from the channel page with
		// RESULT_OK restarts from page 0; any other start replays or restarts through
		// applicationVisibleAction.
		if (isFirstOnStart())
		{
			mHandler.post(new Runnable()
			{
				public void run()
				{
					// The login runs from a posted runnable, so it starts after onStart has
					// finished.
					LoginAsyncTask loginTask = new LoginAsyncTask();
					loginTask.execute(null, null, null);
				}
			});
		}
		else
		{
			if (isFromChannelFrameRestart())
			{
				// Panels are closed before the page resets, so no PTZ, quality or alarm panel
				// stays open on a window that is about to be replaced.
				closeAllControl();

				mLiveManager.getLiveViewGroup().setCurrentPage(0);

				mHandler.post(new Runnable()
				{
					public void run()
					{
						mLiveManager.openFirstScreenLive();
					}
				});
				// Cleared here so that the next onStart takes the normal visible path unless
				// another channel result sets it again.
				setIsFromChannelFrameRestart(false);
			}
			else
			{
				applicationVisibleAction(true);
			}
		}
		// Set on every start, so only the very first onStart after onCreate reaches the login
		// branch.
		setIsFirstOnStart(false);
		// The lock screen that onStop brought back is lifted again.
		cancelLockScreen();
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		// Removes the listener from the singleton, so that the singleton no longer calls into this
		// activity after it is destroyed.
		SDKExceptionCallBackManager.getInstance().removeCallBackListener(mExceptionListener);
		super.onDestroy();
	}

	@Override
	protected void onStop()
	{
		// Saves the selected list, stops all live and closes the panels before the keyguard comes
		// back.
		applicationVisibleAction(false);
		// Live view is left, so the lock screen comes back.
		if (mIsUnLockScreen)
		{
			mKeyguardLock.reenableKeyguard();
			mIsUnLockScreen = false;
		}
		super.onStop();
	}

	private void startCheckUpdateTask()
	{
		new CheckUpdates(this).startCheckUpdatesTask(true, null);
	}

	/**
	 * 登录所有设备，并等待全部登录结束
	 * 
	 */
	private class LoginAsyncTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			// With no devices, the finish flag is set at once and the wait loop below falls
			// straight through to onPostExecute.
			if (GlobalAppManager.getInstance().getDeviceList().size() <= 0)
			{
				mIsFinishLogin = true;
			}
			else
			{
				// The counter is set to the full device count before any thread starts, so a
				// thread that finishes early can never drive it to zero while others still run.
				mLoginIndex = GlobalAppManager.getInstance().getDeviceList().size();

				// 每个设备启动一个登录线程
				for (DeviceInfo deviceInfo : GlobalAppManager.getInstance().getDeviceList())
				{
					LoginThread loginThread = new LoginThread(deviceInfo);
					loginThread.start();
				}
			}

			// Polls every 200 ms with no timeout, so the task returns only when the last login
			// thread has counted down.
			while (!mIsFinishLogin)
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Runs on the main thread once all logins have ended.
			openLastLive();
		}

	}

	/**
	 * Number of login threads still running. It is decremented under mLock by each LoginThread.
	 */
	private int mLoginIndex = 0;
	private Object mLock = new Object();
	/**
	 * Volatile because it is written by the login threads and polled by the LoginAsyncTask
	 * background thread.
	 */
	private volatile boolean mIsFinishLogin = false;

	private class LoginThread extends Thread
	{
		DeviceInfo mDeviceInfo;

		public LoginThread(DeviceInfo deviceInfo)
		{
			mDeviceInfo = deviceInfo;
		}

		@Override
		public void run()
		{
			// On any status other than FAIL, the device record is saved and its channels are
			// rebuilt from the login result.
			DeviceInfo.DEVICE_STATUS_ENUM status = mDeviceInfo.login();
			if (DeviceInfo.DEVICE_STATUS_ENUM.FAIL != status)
			{
				// 更新通道信息
				GlobalAppManager.getInstance().getDeviceManager().modifyDevice(mDeviceInfo);
				GlobalAppManager.getInstance().getDeviceManager().reCreateDeviceChannels(mDeviceInfo);
			}

			// The device stays logged in only when at least one selected item carries its ID.
			// Otherwise it is logged out, whatever status the login returned.
			boolean needLogin = false;
			for (SelectedItemInfo selectedItem : GlobalAppManager.getInstance().getSelectedList())
			{
				if (selectedItem.getDeviceID() == mDeviceInfo.getID())
				{
					needLogin = true;
					break;
				}
			}

			if (!needLogin)
			{
				mDeviceInfo.logout();
			}

			// All login threads share the pending counter, so the decrement and its check are
			// done under mLock.
			synchronized (mLock)
			{
				--mLoginIndex;

				if (mLoginIndex <= 0)
				{
					mIsFinishLogin = true;
				}
			}
		}
	};

	private void openLastLive()
	{
		// With an empty selected list, nothing is opened after login.
		if (GlobalAppManager.getInstance().getSelectedList().size() > 0)
		{
			mLiveManager.openFirstScreenLive();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Recomputes the screen size, stores it in GlobalApplication and records the orientation
		// before any layout below reads those values.
		super.hideMenuBar();

		boolean isTablet = GlobalApplication.getInstance().isTablet();

		int barHeight = GlobalApplication.getInstance().getStatusBarHeight();
		int titleBarHeight = GlobalApplication.getInstance().getTitlebarHeight();
		int controlBarHeight = GlobalApplication.getInstance().getControlbarHeight();
		int toolbarHeight = GlobalApplication.getInstance().getToolbarHeight();

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		int screenHeight = display.getHeight();
		if (isTablet)
		{
			// On tablets the height comes from Utility rather than from the Display.
			screenHeight = Utility.getTabletDisplayScreenHeight(this);
		}
		GlobalApplication.getInstance().setScreenWidth(screenWidth);
		GlobalApplication.getInstance().setScreenHeight(screenHeight);

		boolean isLandscape = isLandscape();
		GlobalApplication.getInstance().setIsLandScape(isLandscape);

		if (isLandscape)
		{
			// 全局隐藏状态条
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
			mBaseContentView.setPadding(0, 0, 0, 0);
			super.setNavigationbarVisible(false);
			super.setToolbarVisible(false);
			mControlbar.setVisibility(View.GONE);

			// Entering landscape starts, or resets, the countdown that hides the landscape
			// toolbar.
			showLandToolTask();

			mLiveGroupContainer.setBackgroundResource(android.R.color.transparent);
			mLiveGroupContainer.setPadding(0, 0, 0, 0);
			mBaseContentView.requestLayout();

			// In landscape an empty Rect is stored, so no padding inset is recorded for the live
			// area.
			Rect liveRect = new Rect();
			GlobalApplication.getInstance().setLiveRect(liveRect);
			hideLiveGuide();// 关闭指引界面
		}
		else
		{
			// Setting the counter to MAX makes a running HideLandToolFrameTask leave its loop on
			// its next pass. Because its onPostExecute checks for landscape, it then hides
			// nothing.
			mSubCount = MAX_SUB_COUNT;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
			mBaseContentView.setPadding(0, 0, 0, 0);
			super.setNavigationbarVisible(true);
			super.setToolbarVisible(true);

			mLiveManager.hideLandscapeToolbarFrame();

			mControlbar.setVisibility(View.VISIBLE);

			mLiveManager.showPageIndicator();

			mLiveGroupContainer.setBackgroundResource(R.drawable.liveview_view_bg);
			mBaseContentView.requestLayout();

			// In portrait the live area inset is the padding of the liveview_view_bg drawable,
			// matching the background set on the container just above.
			Rect rect = new Rect();
			GlobalApplication.getInstance().getResources()
					.getDrawable(R.drawable.liveview_view_bg)
					.getPadding(rect);

			GlobalApplication.getInstance().setLiveRect(rect);

			// 竖屏时，若指引界面尚未看过则显示
			showLiveGuide();
			// A control bar that was expanded in landscape is collapsed when the device returns to
			// portrait.
			if (mLiveManager.getLandscapeControlbar().isControlBarExpanded())
			{
				mLiveManager.getLandscapeControlbar().expandedControl(false);
			}
		}

		// Landscape uses the full screen height, minus the status bar on tablets. Portrait
		// subtracts the status, title, tool and control bars. For example, 1280 - 50 - 90 - 100 -
		// 80 gives 960 for the window container.
		int liveViewGroupHeight = 0;
		if(isLandscape)
		{
			if (isTablet)
			{
				liveViewGroupHeight = screenHeight - barHeight;
			}
			else
			{
				liveViewGroupHeight = screenHeight;
			}
		}
		else
		{
			if (isTablet)
			{
				liveViewGroupHeight = screenHeight - barHeight - titleBarHeight - toolbarHeight - controlBarHeight;
			}
			else
			{
				liveViewGroupHeight = screenHeight - barHeight - titleBarHeight - toolbarHeight - controlBarHeight;
			}
		}

		GlobalApplication.getInstance().setAllWindowContainerHeight(liveViewGroupHeight);

		// Panel state is re-applied to the new orientation first, then the panel margins are
		// updated, and measureWindows runs last, after the container height has been stored.
		showConfigChangeControlViews(isLandscape);

		// 更新属于PTZ等控制面板的margin
		mPTZManager.upDatePopPanelMargin(isLandscape);
		mQualityControl.upDatePopPanelMargin(isLandscape);
		mLiveManager.measureWindows();
	}


	/**
	 * 横屏下一段时间无操作后，隐藏横屏工具条及弹出面板
	 */
	private class HideLandToolFrameTask extends AsyncTask<Object, Object, Object>
	{
		/**
		 * Each pass sleeps 500 ms and then increments mSubCount. In landscape, an open
		 * custom-quality popup, PTZ sub-panel or alarm panel resets the count to 0 first, so
		 * hiding waits while any of them is open. After the last reset it takes about 16 ticks,
		 * roughly eight seconds, to reach MAX_SUB_COUNT.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			while (mSubCount < MAX_SUB_COUNT)
			{
				try
				{
					Thread.sleep(500);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				if (isLandscape())
				{
					if (mQualityControl.isCustomOpen())
					{
						mSubCount = 0;
					}
					if (mPTZManager.isApertureOpen() || mPTZManager.isZoomOpen()
							|| mPTZManager.isFocusOpen() || mPTZManager.isPresetPointOpen())
					{
						mSubCount = 0;
					}

					if (mAlarmManager.isAlarmOpen())
					{
						mSubCount = 0;
					}
				}

				++mSubCount;
			}

			// Cleared before returning, so the next landscape touch starts a fresh task instead of
			// only resetting the counter.
			mHideTaskRunning = false;

			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// The orientation is checked again on the main thread, so a switch to portrait during
			// the countdown hides nothing.
			if (GlobalApplication.getInstance().isLandScape())
			{
				mLiveManager.hideLandscapeToolbarFrame();
				mPTZManager.hidePTZPopFrame();
				mAlarmManager.hideAlarmFrame();
				mQualityControl.showCustomPopFrame(false);
			}
		}
	}

	/**
	 * 串行处理截图、声音及对讲请求
	 * 
	 */
	public class HandleTask extends AsyncTask<Object, Object, Object>
	{
		private LIVE_TASK_ACTION action;
		private WindowStruct mWindow;

		public HandleTask(LIVE_TASK_ACTION action, WindowStruct window)
		{
			this.action = action;
			mWindow = window;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// The static lock is held across the whole switch, so two requests never reach the SDK
			// at once. Every path returns a Boolean, which onPostExecute casts.
			synchronized (mHandleLock)
			{
				switch (this.action)
				{

				case PICTURE_SHOT:
					// Only a return value of 1 counts as a successful capture. The still-shot flag
					// is cleared whether or not the capture worked.
					int nRet = mLiveManager.requestPicShot(mWindow);
					mLiveManager.setStillShotPicture(false);
					boolean isShotPicSuc = false;
					if (1 == nRet)
					{
						isShotPicSuc = true;
					}
					return isShotPicSuc;

				case OPEN_LIVE_VOICE:
					mLiveManager.startSelectedWindowVoice(mWindow);
					break;
				case CLOSE_LIVE_VOICE:
					mLiveManager.requestStopAllLiveVoice();
					break;

				case OPEN_TWOWAY_VOICE_TALK:
					
					//关闭所有窗口的对讲
					mVoiceTalkControl.closeTwoWayTalk(mLiveManager.getWindowStructList());
					
					// Live audio on every window is stopped only when the talk starts. The running
					// flag is cleared on both outcomes.
					boolean openTwoWayTalkResult = mVoiceTalkControl.startTwoWayTalk(mWindow);
					if(openTwoWayTalkResult)
					{
						mLiveManager.requestStopAllLiveVoice();//停止所有直播声音
					}
					mVoiceTalkControl.setVoiceTalkRunning(false);
					return openTwoWayTalkResult;

				case CLOSE_TWOWAY_VOICE_TALK:
					mVoiceTalkControl.closeTwoWayTalk(mLiveManager.getWindowStructList());

					// 停止对讲后恢复该窗口的直播声音
					mLiveManager.startSelectedWindowVoice(mWindow);
					// Cleared after the window's live audio is restored, so the talk close counts
					// as done only once audio is back.
					mVoiceTalkControl.setVoiceTalkRunning(false);
					break;
				}
				return true;
			}
		}

		@Override
		protected void onPostExecute(Object result)
		{

			// Runs on the main thread. Capture shows its toast frame only on success, talk actions
			// refresh both talk buttons, and the audio actions have no follow-up.
			switch (this.action)
			{
			case PICTURE_SHOT:
				boolean isShotPicSuc = (Boolean) result;
				if (isShotPicSuc)
				{
					mLiveManager.showCapturePicToastFrame();
				}

				break;
			case OPEN_TWOWAY_VOICE_TALK:
				upDateVoiceTalkButtonStatus();
				boolean openTwoWayTalkResult = (Boolean) result;
				if (!openTwoWayTalkResult)
				{
					VoiceTalkManager talkManager =
							mVoiceTalkControl.getVoiceTalkManager();
					// The error text comes from the info manager using the talk manager's last
					// error code.
					String alarmInfo =
							GlobalApplication.getInstance().getInfoManager()
									.getErrorStringByID(talkManager.getVoiceTalkLastErrorCode());
					CustomToast.makeText(RealPlayActivity.this.getBaseContext(), alarmInfo,
							Toast.LENGTH_SHORT).show();
				}

				break;
			case CLOSE_TWOWAY_VOICE_TALK:
				upDateVoiceTalkButtonStatus();
				break;
			}
		}
	}

	/**
	 * 关闭对讲并停止窗口直播
	 * 
	 */
	public class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask<Object, Object, Object>
	{
		private WindowStruct mWindowStruct;

		public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct windowStruct)
		{
			mWindowStruct = windowStruct;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// Stopping the talk runs off the main thread; all view updates wait for onPostExecute.
			getVoiceTalkControl().getVoiceTalkManager().stopVoiceTalk();
			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// Both talk buttons and every window's talk flag are cleared, not only those of this
			// window.
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(false);
			mLiveManager.getLandscapeControlbar().getVoiceTalkButton().setSelected(false);
			for (WindowStruct window : mLiveManager.getWindowStructList())
			{
				window.setIsVoiceTalking(false);
			}

			// 只保留第一个直播动作
			Vector<BaseAction> liveActionVector = mWindowStruct.getLiveActionVector();
			// Keeps only the entry at index 0. For example, a vector of [live, talk, other]
			// collects entries 1 and 2 and removes them, leaving [live].
			if (liveActionVector.size() > 1)
			{
				Vector<BaseAction> removeActions = new Vector<BaseAction>();
				for (int i = 1; i < liveActionVector.size(); i++)
				{
					removeActions.add(liveActionVector.get(i));
				}
				liveActionVector.removeAll(removeActions);
			}

			// Only a window that is playing, or is requesting to play, has its first action
			// stopped. This step needs the vector to still hold at least one action.
			if (mWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
					|| mWindowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
			{
				liveActionVector.get(0).stopPlaying();
			}
		}
	}

	/**
	 * 设置响应监听器
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void setListener()
	{

		// The right navigation button opens the channel page with request code 1, which
		// onActivityResult checks.
		getRightButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoChannel();
			}
		});

		// Toolbar clicks are routed by action ID. Since this is the portrait toolbar, its handlers
		// receive isLandscape false.
		Toolbar.OnItemClickListener toolbarOnItemClickListener = new Toolbar.OnItemClickListener()
		{
			@Override
			public void onItemClick(Toolbar.ActionImageButton imageButton)
			{
				dispatchToolbarAction(imageButton.getItemData().getActionID());
			}
		};
		mToolbar.setOnItemsClickListener(toolbarOnItemClickListener);

		// Runs whenever another window is selected and brings each panel into line with that
		// window. After that, if the window is playing and holds an action, its channel ability is
		// refreshed in the background.
		mLiveManager.getLiveViewGroup().setOnCurrentSelectedWindowListener(
				new LiveViewGroup.OnCurrentSelectedWindowListener()
				{

					@Override
					public void onCurrentWindow(LiveViewItemContainer selectedWindow)
					{
						WindowStruct currentWindow = mLiveManager.getCurrentWindow();

						boolean isLandscape = GlobalApplication.getInstance().isLandScape();
						// The alarm panel changes only if it is already open: it reloads for a
						// playing window and closes for any other.
						if (mAlarmManager.isAlarmOpen())
						{
							if (currentWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING)
							{
								closeAlarm(isLandscape);
							}
							else
							{
								doOpenAlarm(isLandscape);
							}
						}

						// 播放当前窗口的声音
						if (currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
						{
							requestOpenLiveVoice();
						}
						else
						{
							mLiveManager.requestCloseLiveVoice(currentWindow);
						}
						upDateVoiceTalkButtonStatus();
						if (mQualityControl.isQualityOpen())
						{
							if (currentWindow.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING)
							{
								closeQuality(isLandscape);
							}
							else
							{
								openQuality(isLandscape);
							}
						}

						// The size check guards the get(0) calls below.
						if (currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING
								&& currentWindow.getLiveActionVector().size() > 0)
						{
							DeviceInfo deviceInfo = currentWindow
									.getLiveActionVector().get(0).getDevice();
							ChannelInfo channelInfo = currentWindow
									.getLiveActionVector().get(0).getChannel();

							GetAbilityCompressTask getTask = new GetAbilityCompressTask(
									currentWindow, deviceInfo, channelInfo);
							getTask.execute(null, null, null);
						}
					}

				});

		mLiveManager.setOnDeleteWindowLiveListener(new LiveManager.OnDeleteWindowLiveListener()
		{

			@Override
			public void onDeleteAllWindowLive()
			{
			}

			@Override
			public void onDeleteWindowLive(WindowStruct window, boolean closeSelectedWindow)
			{
				// Uses the status of the window passed in. The alarm panel closes only when
				// closeSelectedWindow is true, while the quality panel closes whenever the window
				// is not live.
				boolean isLive =
						window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING ? true : false;

				if (isLive)
				{
					requestOpenLiveVoice();
				}
				boolean isLandscape = GlobalApplication.getInstance().isLandScape();

				if (mAlarmManager.isAlarmOpen())
				{
					if (isLive)
					{
						doOpenAlarm(isLandscape);
					}
					else if (closeSelectedWindow)
					{
						closeAlarm(isLandscape);
					}
				}
				if (mQualityControl.isQualityOpen())
				{
					if (isLive)
					{
						openQuality(isLandscape);
					}
					else
					{
						closeQuality(isLandscape);
					}
				}

				upDateVoiceTalkButtonStatus();
			}
		});

		// Reacts only when the window that finished starting is the current one, compared by
		// window serial. Starts in other windows change no panel.
		mLiveManager.getPlayControl().setOnPlayActionListener(new PlayControl.OnPlayActionListener()
		{

			@Override
			public void onStartLiveFinish(WindowStruct window, DeviceInfo device,
					ChannelInfo channel, boolean isStartPlaySucc)
			{
				WindowStruct currentWindow =mLiveManager.getCurrentWindow(); 
				if (window.getPlayViewItemContainer().getWindowSerial() == currentWindow
						.getPlayViewItemContainer().getWindowSerial())
				{
					boolean isLandscape = GlobalApplication.getInstance().isLandScape();
					// alarm panel
					if (isStartPlaySucc)
					{
						// On success, an open alarm or quality panel reloads and live audio opens.
						// On failure, open panels close.
						if (mAlarmManager.isAlarmOpen())
						{
							doOpenAlarm(isLandscape);
						}
					}
					else
					{
						if (mAlarmManager.isAlarmOpen())
						{
							closeAlarm(isLandscape);
						}
					}
					// 播放窗口声音
					if (isStartPlaySucc)
					{
						requestOpenLiveVoice();
					}
					// quality panel
					if (isStartPlaySucc)
					{
						if (mQualityControl.isQualityOpen())
						{
							openQuality(isLandscape);
						}
					}
					else
					{
						if (mQualityControl.isQualityOpen())
						{
							closeQuality(isLandscape);
						}
					}

					if (isStartPlaySucc)
					{
						// Does nothing if the keyguard is already disabled.
						cancelLockScreen();
					}
					invalidate();
				}
			}
		});

		// 控制面板监听
		mPTZManager.setOnPTZActionListener(new PTZManager.OnPTZActionListener()
		{
			@Override
			public void onPTZAction(int priorID, int doAction, int speed)
			{
				// Commands are ignored while the current window is not playing.
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				if (currentWindow.getRealPlay().isPlaying())
				{
					// Stop commands for IDs 11 or 12, 13 or 14, and 15 or 16 are sent only when
					// the matching zoom, focus or aperture start succeeded. Any other stop, and
					// every non-stop command, is always sent. For example, a stop for 15 is
					// dropped when isApertureOpenSucc is false.
					if (PTZManager.PTZ_ACTION_END == doAction)
					{
						boolean isActionOpen = true;
						switch (priorID)
						{
						case 11:
						case 12:
							if (!mPTZManager.isZoomOpenSucc())
							{
								isActionOpen = false;
							}
							break;
						case 15:
						case 16:
							if (!mPTZManager.isApertureOpenSucc())
							{
								isActionOpen = false;
							}
							break;
						case 13:
						case 14:
							if (!mPTZManager.isFocusOpenSucc())
							{
								isActionOpen = false;
							}
							break;
						}
						if (isActionOpen)
						{
							mPTZManager.ptzAction(priorID, doAction, speed, currentWindow);
						}
					}
					else
					{
						mPTZManager.ptzAction(priorID, doAction, speed, currentWindow);
					}
					// 变倍动作显示焦距动画
					if (11 == priorID || 12 == priorID)
					{
						currentWindow.getPlayViewItemContainer()
								.showFocalLengthAnimation(doAction, priorID);
					}
				}
			}

			@Override
			public void onPTZPresetAction(int preset, int doAction)
			{
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				// Preset commands are likewise sent only while the current window is playing.
				if (currentWindow.getRealPlay().isPlaying())
				{
					mPTZManager.ptzPresetAction(preset, doAction, currentWindow);
				}
			}
		});

		// One instance is shared by the PTZ frame of every window; it always acts on whichever
		// window is current at the time of the event.
		final PTZPopFrame.OnArrowActionListener otherActionOnArrowActionListener =
				new PTZPopFrame.OnArrowActionListener()
				{

					@Override
					public void onArrowAction(int ID, int speed, int doAction, boolean useDelay)
					{
						// Recorded on every arrow event. DelayPTZDirectionRunnable reads it when
						// it fires, so turning the delay off makes every pending delayed stop do
						// nothing.
						setNeedDoDelayPTZ(useDelay);
						WindowStruct currentWindow = mLiveManager.getCurrentWindow();
						// Automatic movement is switched off before any manual arrow command is
						// sent.
						if (mPTZManager.isAutoOpen())
						{
							mPTZManager.doCloseAuto();
						}
						// Converts the arrow position into the PTZ command ID that ptzAction
						// expects.
						int priorId = PTZManager.getActionIdByPosition(ID);
						// With useDelay the stop command is deferred by one second and counted in
						// mArrowDelayCount, so DelayPTZDirectionRunnable can drop every stop except
						// the last one. Without it, the command and its arrow animation go out at
						// once.
						if (useDelay)
						{
							++mArrowDelayCount;
							mHandler.postDelayed(new DelayPTZDirectionRunnable(priorId, doAction,
									speed, currentWindow, ID), 1000L);
						}
						else
						{
							mPTZManager.ptzAction(priorId, doAction, speed, currentWindow);
							currentWindow.getPlayViewItemContainer().showArrowAnimation(doAction, ID);
						}
					}
				};

		final PTZPopFrame.OnZoomActionListener zoomOnZoomActionListener =
				new PTZPopFrame.OnZoomActionListener()
				{
					@Override
					public void onZoomAction(boolean isAdd)
					{
						WindowStruct currentWindow = mLiveManager.getCurrentWindow();
						if (mPTZManager.isAutoOpen())
						{
							mPTZManager.doCloseAuto();
						}
						// Each tap sends a start at once and a stop one second later. For example,
						// two taps 300 ms apart raise the count to 2. The first runnable takes it
						// to 1 and sends nothing, and the second takes it to 0 and sends the stop,
						// so zooming runs until one second after the last tap.
						if (isAdd)
						{
							mPTZManager.ptzAction(11, 0, PTZManager.DEFAULT_PTZ_SPEED, currentWindow);
							currentWindow.getPlayViewItemContainer().showFocalLengthAnimation(0,
									11);
							// The counter must rise before the delayed stop is posted, because
							// DelayPTZZoomRunnable only acts when it sees exactly 1.
							++mZoomCount;
							mHandler.postDelayed(new DelayPTZZoomRunnable(11, PTZManager.PTZ_ACTION_END,
									PTZManager.DEFAULT_PTZ_SPEED, currentWindow), 1000);

						}
						else
						{
							mPTZManager.ptzAction(12, 0, PTZManager.DEFAULT_PTZ_SPEED, currentWindow);
							currentWindow.getPlayViewItemContainer().showFocalLengthAnimation(0,
									12);
							++mZoomCount;
							mHandler.postDelayed(new DelayPTZZoomRunnable(12, PTZManager.PTZ_ACTION_END,
									PTZManager.DEFAULT_PTZ_SPEED, currentWindow), 1000);
						}
					}
				};

		// Listeners are attached only to the windows in the list at this moment.
		for (WindowStruct window : mLiveManager.getWindowStructList())
		{
			window.getPlayViewItemContainer().getPTZControlFrame()
					.setOnArrowActionListener(otherActionOnArrowActionListener);
			window.getPlayViewItemContainer().getPTZControlFrame()
					.setOnZoomActionListener(zoomOnZoomActionListener);
		}
		// The back buttons of the PTZ and quality bars call the same toggles as their main
		// buttons, with isLandscape true.
		mLiveManager.getLandscapeControlbar().setOnControlbarClickListener(
				new LandscapeToolbar.LandControlbarClickListener()
				{

					@Override
					public void landControlbarClick(View v)
					{
						switch (v.getId())
						{
						case R.id.landscape_liveview_capture_button:
							mLiveManager.requestLiveShotPicture();
							break;
						case R.id.landscape_liveview_ptz_button:
							ptzButtonAction(true);
							break;
						case R.id.landscape_liveview_quality_button:
							qualityButtonAction(true);
							break;
						case R.id.landscape_liveview_voicetalk_button:
							voiceTalkButtonAction();
							break;
						case R.id.landscape_liveview_alarm_button:
							alarmButtonAction(true);
							break;
						case R.id.landscape_liveview_delete_button:
							closeAllButtonAction();
							break;
						case R.id.landscape_liveview_ptz_bar_back:
							ptzButtonAction(true);
							break;
						case R.id.landscape_liveview_quality_back_button:
							qualityButtonAction(true);
							break;
						}
					}
				});

		
		mQualityControl.setPortraitQualityButtonClickListener(new QualityControl.OnQualityButtonClickListener()
		{
			@Override
			public void onPortraitQualityButtonClickListener(View v)
			{
				// Does nothing when the current window has no playing channel.
				WindowStruct currentWindow = mLiveManager.getCurrentWindow();
				ChannelInfo currentChannel =
						currentWindow.getLivePlayingChannelInfo();

				if (null == currentChannel)
				{
					return;
				}

				// The ability checks below use the channel that DeviceManager returns for the
				// window's channel.
				currentChannel = DeviceManager.getCurrentChannel(currentChannel);

				switch (v.getId())
				{
				case R.id.quality_clear_button:
				case R.id.landscape_liveview_quality_clear_button:
					// Each preset level is applied only when the channel supports it. Choosing a
					// preset also closes an open custom popup.
					if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportClear())
					{
						setQualityAction(StreamConfig.CLEAR_LEVEL, null);
						if (mQualityControl.isCustomOpen())
						{
							mQualityControl.showCustomPopFrame(false);
							mQualityControl.setIsCustomOpen(false);
						}
					}
					break;

				case R.id.quality_balance_button:
				case R.id.landscape_liveview_quality_balance_button:
					if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportBalance())
					{
						setQualityAction(StreamConfig.BALANCE_LEVEL, null);
						if (mQualityControl.isCustomOpen())
						{
							mQualityControl.showCustomPopFrame(false);
							mQualityControl.setIsCustomOpen(false);
						}
					}
					break;

				case R.id.quality_fluent_button:
				case R.id.landscape_liveview_quality_fluent_button:
					if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportFluent())
					{
						setQualityAction(StreamConfig.FLUENT_LEVEL, null);
						if (mQualityControl.isCustomOpen())
						{
							mQualityControl.showCustomPopFrame(false);
							mQualityControl.setIsCustomOpen(false);
						}
					}
					break;

				case R.id.quality_custom_button:
				case R.id.landscape_liveview_quality_custom_button:
					// The custom button toggles its popup, and the list data is loaded only when
					// the popup opens.
					if (currentChannel.getAbilityAndStreamInfo().isAbilitySupportCustom())
					{
						if (mQualityControl.isCustomOpen())
						{
							mQualityControl.showCustomPopFrame(false);
							mQualityControl.setIsCustomOpen(false);
						}
						else
						{
							mQualityControl.showCustomPopFrame(true);
							mQualityControl.setIsCustomOpen(true);
							mQualityControl.initCustomListData(currentWindow, currentChannel);
						}
					}
					break;
				}
			}
		});

		mQualityControl
				.setCustomSetButtonListener(new QualityControl.OnCustomSetButtonClickListener()
				{
					@Override
					public void onCustomSetButtonClick(WindowStruct windowStruct,
							ChannelInfo channel, QualityControl.CurStreamInfo curStreamInfo)
					{
						// The custom level is always applied, with the stream settings the user
						// chose; setQualityAction does not skip it even when the level is
						// unchanged.
						setQualityAction(StreamConfig.CUSTOM_LEVEL, curStreamInfo);
					}
				});
		
		// One listener is shared by the live group, each PTZ frame, the landscape bar, the alarm
		// bar and the PTZ manager. In landscape, any touch on them restarts the hide countdown.
		TouchLandscapeListener listener = new TouchLandscapeListener()
		{
			@Override
			public void onTouchLandscape()
			{
				if (GlobalApplication.getInstance().isLandScape())
				{
					showLandToolTask();
				}
			}
		};

		// 添加点击横屏监听器
		mLiveManager.getLiveViewGroup().setOnTouchLandscapeListener(listener);
		for (WindowStruct windowStruct : mLiveManager.getWindowStructList())
		{
			windowStruct.getPlayViewItemContainer().getPTZControlFrame()
					.setTouchLandscapeListener(listener);

		}
		
		mLiveManager.getLandscapeControlbar().setOnTouchLandscapeControlbarListener(listener);
		
		mAlarmManager.getHorizontalAlarmScrollBar().setOnTouchLandscapeListener(listener);
		
		mPTZManager.setTouchLandscapeListener(listener);
		
		
		//设置直播引导层的点击监听器
		mGuideRealPlayFrame.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// A tap anywhere on the guide overlay dismisses it, and hideLiveGuide records that
				// so it is not shown again.
				hideLiveGuide();
			}
		});
		// 引导界面跳转事件
		mGuideButtonMainMenu.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The main-menu and channel guide buttons dismiss the guide and then navigate.
				hideLiveGuide();
				menuButtonClick();
			}
		});
		mGuideButtonGotoChannel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
				gotoChannel();
			}
		});
		// The capture, PTZ, quality, close-all and more guide buttons only dismiss the guide.
		mGuideButtonCapturePic.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
			}
		});
		mGuideButtonPTZ.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
			}
		});
		mGuideButtonQuality.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
			}
		});
		mGuideButtonCloseAll.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
			}
		});
		mGuideButtonMore.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				hideLiveGuide();
			}
		});
	}

	@Override
	protected void gotoConfigure()
	{
		super.gotoConfigure();
	}

	/**
	 * 跳转到频道选择页
	 * 
	 */
	private void gotoChannel()
	{
		// Request code 1 is one of the two codes onActivityResult treats as a channel change.
		Intent intent = new Intent();
		intent.setClass(this, ChannelActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void gotoDeviceManager()
	{
		super.gotoDeviceManager();
	}

	@Override
	protected void gotoPlayBack()
	{
		super.gotoPlayBack();
	}

	/**
	 * 信息条上辅助工具条响应事件操作
	 * 
	 * @param action
	 */
	private void dispatchToolbarAction(Toolbar.ACTION_ENUM action)
	{
		// Called only from the portrait toolbar, so every panel toggle here gets isLandscape
		// false. Unknown actions are ignored.
		switch (action)
		{
		case ALARM:
			alarmButtonAction(false);
			break;
		case CAPTURE_PIC:
			mLiveManager.requestLiveShotPicture();
			break;
		case STOP_ALL:
			closeAllButtonAction();
			break;
		case PTZ:
			ptzButtonAction(false);
			break;
		case QUALITY:
			qualityButtonAction(false);
			break;
		case VOICE_TALK:
			voiceTalkButtonAction();
			break;
		default:
			break;
		}
	}
	/**
	 * 关闭所有工具条的显示和数据操作
	 * 
	 */
	public void closeAllControl()
	{
		// Uses doubleClick(false) to undo the layout switch that PTZ made in multi-window mode,
		// and clears the flag so no later panel repeats it. After that, every panel and PTZ
		// sub-panel is closed. Only the talk button is unselected; no talk is stopped here.
		if (isPrePTZMany())
		{
			mLiveManager.getLiveViewGroup().doubleClick(false);
			setPrePTZMany(false);
		}
		boolean isLandscape = GlobalApplication.getInstance().isLandScape();

		closeAlarm(isLandscape);
		if (mPTZManager.isPTZOpen())
		{
			closePTZ(isLandscape);
		}
		if (mPTZManager.isAutoOpen())
		{
			mPTZManager.setAutoOpen(false);
		}
		if (mPTZManager.isApertureOpen())
		{
			mPTZManager.showAperture(false);
			mPTZManager.setApertureOpen(false);
		}
		if (mPTZManager.isZoomOpen())
		{
			mPTZManager.showZoom(false);
			mPTZManager.setZoomOpen(false);
		}
		if (mPTZManager.isFocusOpen())
		{
			mPTZManager.showFocus(false);
			mPTZManager.setFocusOpen(false);
		}
		if (mPTZManager.isPresetPointOpen())
		{
			mPTZManager.showPresetPoint(false);
			mPTZManager.setPresetPointOpen(false);
		}
		mPTZManager.hidePTZPopFrame();

		closeQuality(isLandscape);
		mQualityControl.showCustomPopFrame(false);
		mQualityControl.setIsCustomOpen(false);

		closeAlarm(isLandscape);

		mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(false);
	}

	/**
	 * 横屏切换时，重新显示控件
	 * 
	 * @param isLandscape
	 */
	private void showConfigChangeControlViews(boolean isLandscape)
	{
		// Re-applies each panel's saved open state in the new orientation. The PTZ pop frame is
		// hidden when none of its four sub-panels is open.
		if (mPTZManager.isPTZOpen())
		{
			openPTZ(isLandscape);
			mPTZManager.showAutoButton(mPTZManager.isAutoOpen());
			boolean isZoomOpen = mPTZManager.isZoomOpen();
			boolean isFocusOpen = mPTZManager.isFocusOpen();
			boolean isApertureOpen = mPTZManager.isApertureOpen();
			boolean isPresetPointOpen = mPTZManager.isPresetPointOpen();
			mPTZManager.showZoom(isZoomOpen);
			mPTZManager.showFocus(isFocusOpen);
			mPTZManager.showAperture(isApertureOpen);
			mPTZManager.showPresetPoint(isPresetPointOpen);
			if (!(isZoomOpen || isFocusOpen || isApertureOpen || isPresetPointOpen))
			{
				mPTZManager.hidePTZPopFrame();
			}
		}
		else
		{
			closePTZ(isLandscape);
		}

		if (mAlarmManager.isAlarmOpen())
		{
			openAlarm(isLandscape);
		}
		else
		{
			closeAlarm(isLandscape);
		}

		if (mQualityControl.isQualityOpen())
		{
			openQuality(isLandscape);
		}
		else
		{
			closeQuality(isLandscape);
		}
	}


	private void hideLiveGuide()
	{
		// Acts only the first time. Writing false to "real_play" makes showLiveGuide skip the
		// guide on later visits, and commit writes it before returning.
		if(mIsFirstGoToLive){
			// 记录指引界面已显示过
			SharedPreferences spf = getSharedPreferences("system_config", MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putBoolean("real_play", false);
			editor.commit();
		
			mGuideRealPlayFrame.setVisibility(View.GONE);
			mIsFirstGoToLive = false;
		}
	}
	
	
	
	// ///////////////////////// Ptz按钮的状态处理
	private void ptzButtonAction(boolean isLandscape)
	{
		// Toggles PTZ. Opening requires the current window to be PLAYING, and closes the alarm
		// panel and the quality panel with its custom popup first.
		if (mPTZManager.isPTZOpen())
		{
			closePTZ(isLandscape);
			if (isPrePTZMany())
			{
				mLiveManager.getLiveViewGroup().doubleClick(true);
				setPrePTZMany(false);
			}
		}
		else
		{
			if (WindowStruct.WindowStatusEnum.PLAYING == mLiveManager.getCurrentWindow().getWindowStatus())
			{
				if (mAlarmManager.isAlarmOpen())
				{
					closeAlarm(isLandscape);
				}
				if (mQualityControl.isQualityOpen())
				{
					closeQuality(isLandscape);
					mQualityControl.showCustomPopFrame(false);
					mQualityControl.setIsCustomOpen(false);
				}
				openPTZ(isLandscape);
				// In multi-window mode, opening PTZ calls doubleClick(true) and records it.
				// Closing PTZ later calls doubleClick(true) again and clears the record.
				if (mLiveManager.getLiveViewGroup().isManyMode())
				{
					mLiveManager.getLiveViewGroup().doubleClick(true);
					setPrePTZMany(true);
				}
				else
				{
					setPrePTZMany(false);
				}
			}
		}
	}

	private void openPTZ(boolean isLandscape)
	{
		// In portrait the page indicator is hidden and the toolbar button selected. In both
		// orientations the PTZ frame and arrows appear on the current window and page swiping is
		// disabled.
		mPTZManager.openPTZ();
		if (!isLandscape)
		{
			mLiveManager.hidePageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.PTZ).setSelected(true);
		}
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		currentWindow.getPlayViewItemContainer().getPTZControlFrame()
				.setVisibility(View.VISIBLE);// 显示云台
		currentWindow.getPlayViewItemContainer().getAllArrowFrame()
				.setVisibility(View.VISIBLE);// 显示箭头

		mLiveManager.getLiveViewGroup().setIsTouchEnable(false);// 禁止翻屏
	}
	
	private void closePTZ(boolean isLandscape)
	{
		// Reverses openPTZ on whichever window is current now, and swiping is enabled again.
		mPTZManager.closePTZ();
		if (!isLandscape)
		{
			mLiveManager.showPageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.PTZ).setSelected(false);
		}

		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		currentWindow.getPlayViewItemContainer().getPTZControlFrame()
				.setVisibility(View.INVISIBLE);
		currentWindow.getPlayViewItemContainer().getAllArrowFrame()
				.setVisibility(View.INVISIBLE);

		mLiveManager.getLiveViewGroup().setIsTouchEnable(true);
	}

	// ////////////////////质量按钮的状态改变
	private void qualityButtonAction(boolean isLandscape)
	{
		// Does nothing unless the current window is PLAYING. When open, the panel closes together
		// with its custom popup.
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		if (WindowStruct.WindowStatusEnum.PLAYING == currentWindow.getWindowStatus())
		{
			if (mQualityControl.isQualityOpen())
			{
				closeQuality(isLandscape);
				mQualityControl.showCustomPopFrame(false);
				mQualityControl.setIsCustomOpen(false);
			}
			else
			{
				if (mAlarmManager.isAlarmOpen())
				{
					// The alarm is closed through the manager directly, and the toolbar alarm
					// button is unselected in portrait.
					mAlarmManager.closeAlarm();
					if (!isLandscape)
					{
						mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(false);
					}
				}
				if (mPTZManager.isPTZOpen())
				{
					closePTZ(isLandscape);
				}
				if (mPTZManager.isAutoOpen())
				{
					mPTZManager.setAutoOpen(false);
				}
				if (mPTZManager.isApertureOpen())
				{
					mPTZManager.showAperture(false);
					mPTZManager.setApertureOpen(false);
				}
				if (mPTZManager.isZoomOpen())
				{
					mPTZManager.showZoom(false);
					mPTZManager.setZoomOpen(false);
				}
				if (mPTZManager.isFocusOpen())
				{
					mPTZManager.showFocus(false);
					mPTZManager.setFocusOpen(false);
				}
				if (mPTZManager.isPresetPointOpen())
				{
					mPTZManager.showPresetPoint(false);
					mPTZManager.setPresetPointOpen(false);
				}
				mPTZManager.hidePTZPopFrame();

				// The panel opens with the channel's current ability, and the background task
				// below reopens it once fresher ability data arrives.
				openQuality(isLandscape);

				// 单独获取当前窗口的通道能力信息
				if (currentWindow.getLiveActionVector().size() > 0)
				{
					DeviceInfo deviceInfo = currentWindow.getLiveActionVector().get(
							0).getDevice();
					ChannelInfo channelInfo = currentWindow.getLiveActionVector()
							.get(0).getChannel();

					GetAbilityCompressTask getTask = new GetAbilityCompressTask(currentWindow,
							deviceInfo, channelInfo);
					getTask.execute(null, null, null);
				}
			}
		}
	}

	/**
	 * 获取通道能力，并刷新窗口信息文字和清晰度面板
	 */
	private class GetAbilityCompressTask extends AsyncTask<Object, Object, Object>
	{
		private DeviceInfo mDevice = null;
		private ChannelInfo mChannel = null;
		private WindowStruct mWindow = null;

		public GetAbilityCompressTask(WindowStruct windowStruct, DeviceInfo device,
				ChannelInfo channelInfo)
		{

			mWindow = windowStruct;
			mChannel = channelInfo;
			mDevice = device;
		}

		/**
		 * Fetching the ability can block, so it runs here. onPostExecute then reads the result
		 * from mChannel.
		 */
		@Override
		protected Object doInBackground(Object... params)
		{
			mChannel.getAbility();

			return null;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			// 更新窗口信息文字
			if (mChannel.isChannelPlaying()
					&& mWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
			{
				String infoText = Utility.updateQualityText(mDevice, mChannel);
				mWindow.getPlayViewItemContainer().getWindowInfoText().setText(infoText);
			}

			// 更新qualitypop界面
			if (mWindow.getPlayViewItemContainer().getWindowLayout().isWindowSelected()
					&& mQualityControl.isQualityOpen())
			{
				ChannelInfo curr_channelInfo =
						mWindow.getLiveActionVector().get(0).getChannel();
				if (curr_channelInfo.getDeviceID() == mChannel.getDeviceID()
						&& curr_channelInfo.getChannelType() == mChannel.getChannelType()
						&& curr_channelInfo.getChannelNo() == mChannel.getChannelNo())
				{

					boolean isLandscape = GlobalApplication.getInstance().isLandScape();
					openQuality(isLandscape);
				}
			}
		}
	}

	/**
	 * 打开Quality工具条
	 * 
	 * @param isLandscape
	 */
	private void openQuality(boolean isLandscape)
	{
		// Needs the current window to hold at least one live action. Nothing opens unless that
		// channel is non-null and playing.
		ChannelInfo curInfo =
				mLiveManager.getCurrentWindow().getLiveActionVector().get(0)
						.getChannel();
		if (null != curInfo && curInfo.isChannelPlaying())
		{
			// Undoes the PTZ multi-window switch, as openAlarm does.
			if (isPrePTZMany())
			{
				mLiveManager.getLiveViewGroup().doubleClick(true);
				setPrePTZMany(false);
			}
			mQualityControl.openQuality();
			if (!isLandscape)
			{
				mLiveManager.hidePageIndicator();
				mToolbar.getActionButton(Toolbar.ACTION_ENUM.QUALITY).setSelected(true);
			}

			// A zero-type channel offers only the clear level and is always shown at that level.
			if (FinalInfo.CHANNEL_TYPE_ZERO == curInfo.getChannelType())
			{
				mQualityControl.supportClear(true);
				mQualityControl.supportBalance(false);
				mQualityControl.supportFluent(false);
				mQualityControl.supportCustom(false);
				mQualityControl.setQualityLevel(StreamConfig.CLEAR_LEVEL);

			}
			else
			{
				mQualityControl.supportClear(curInfo.getAbilityAndStreamInfo()
						.isAbilitySupportClear());
				mQualityControl.supportBalance(curInfo.getAbilityAndStreamInfo()
						.isAbilitySupportBalance());
				mQualityControl.supportFluent(curInfo.getAbilityAndStreamInfo()
						.isAbilitySupportFluent());
				mQualityControl.supportCustom(curInfo.getAbilityAndStreamInfo()
						.isAbilitySupportCustom());

				if (StreamConfig.CUSTOM_LEVEL == curInfo.getAbilityAndStreamInfo().getCurQualityLevel())
				{
					mQualityControl.setQualityLevel(StreamConfig.CUSTOM_LEVEL);

				}
				else
				{
					mQualityControl.setQualityLevel(curInfo.getAbilityAndStreamInfo()
							.getCurQualityLevel());

				}

			}

		}
	}

	/**
	 * 关闭工具条Quality
	 */
	private void closeQuality(boolean isLandscape)
	{
		// In portrait the toolbar button is unselected and the page indicator shown. In landscape
		// only the manager's close runs.
		mQualityControl.closeQuality();
		if (!isLandscape)
		{
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.QUALITY).setSelected(false);
			mLiveManager.showPageIndicator();
		}
	}

	// /////////////////// 设置Quality
	private void setQualityAction(int qualityLevel, QualityControl.CurStreamInfo curStreamInfo)
	{

		boolean performAction = false;

		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		ChannelInfo currentChannel =
				currentWindow.getLivePlayingChannelInfo();
		// Without a playing channel on the current window, nothing is set.
		if (null != currentChannel)
		{
			int originQuality = currentChannel.getAbilityAndStreamInfo().getCurQualityLevel();

			// A preset level equal to the current one is skipped, while the custom level is always
			// applied.
			if (qualityLevel != originQuality)
			{
				performAction = true;
			}


			if(StreamConfig.CUSTOM_LEVEL == qualityLevel)
			{
				performAction = true;
			}

			// Goto config quality
			if (performAction)
			{

				// The window is marked as configured and its text updated before the background
				// set runs. ConfigTask later changes both if the set fails.
				currentWindow.setStreamConfigSuccess(true);
				String windowText =
						Utility.updateWindowTextStreamConfig(currentChannel.getDevice(),
								currentChannel);
				currentWindow.getPlayViewItemContainer().getWindowInfoText().setText(windowText);
				currentWindow.getPlayViewItemContainer().getWindowInfoText().requestLayout();

				// The choice of restart depends on the stream type. Clear restarts only off the
				// main stream, while balance and fluent restart only on the main stream. For
				// example, choosing fluent while on MAIN_STREAM builds a ConfigTask with
				// needReStart true.
				switch (qualityLevel)
				{
				case StreamConfig.CLEAR_LEVEL:
					if (StreamConfig.MAIN_STREAM == currentChannel.getStreamType())
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, false,
										qualityLevel, null);
						task.execute(null, null, null);
					}
					else
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, true, qualityLevel,
										null);
						task.execute(null, null, null);
					}
					break;
				case StreamConfig.BALANCE_LEVEL:
					if (StreamConfig.MAIN_STREAM == currentChannel.getStreamType())
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, true, qualityLevel,
										null);
						task.execute(null, null, null);
					}
					else
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, false, qualityLevel,
										null);
						task.execute(null, null, null);
					}
					break;
				case StreamConfig.FLUENT_LEVEL:
					if (StreamConfig.MAIN_STREAM == currentChannel.getStreamType())
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, true, qualityLevel,
										null);
						task.execute(null, null, null);
					}
					else
					{
						ConfigTask task =
								new ConfigTask(currentChannel, currentWindow, false, qualityLevel,
										null);
						task.execute(null, null, null);
					}
					break;
				case StreamConfig.CUSTOM_LEVEL:
					boolean needReStart = true;
					// curStreamInfo must be non-null here. Live play restarts only when the chosen
					// stream type differs from the one in use.
					if (currentChannel.getStreamType() == curStreamInfo.getStreamType())
					{
						needReStart = false;
					}

					ConfigTask task =
							new ConfigTask(currentChannel, currentWindow, needReStart, qualityLevel,
									curStreamInfo);
					task.execute(null, null, null);
					break;
				}
			}
		}
	}

	/**
	 * 设置通道清晰度，完成后刷新窗口信息或重启直播
	 */
	private class ConfigTask extends AsyncTask<Object, Object, Object>
	{
		private WindowStruct mWindow;
		private ChannelInfo mChannel;
		private boolean mNeedReStart;
		private int mSetLevel;
		private QualityControl.CurStreamInfo mCurStreamInfo;

		public ConfigTask(ChannelInfo channel, WindowStruct window, boolean needReStart,
				int setLevel, QualityControl.CurStreamInfo curStreamInfo)
		{
			mChannel = channel;
			mWindow = window;
			mNeedReStart = needReStart;
			mSetLevel = setLevel;
			mCurStreamInfo = curStreamInfo;
		}

		@Override
		protected Object doInBackground(Object... params)
		{
			// The ability is re-read only after a successful set, so a failed set leaves the
			// cached ability as it was.
			boolean isSetStreamSucc = mChannel.setQualityLevel(mSetLevel, mCurStreamInfo);

			// 更新通道SDK参数信息
			if (isSetStreamSucc)
			{
				mChannel.getAbility();
			}
			return isSetStreamSucc;
		}

		@Override
		protected void onPostExecute(Object result)
		{
			boolean isSetStreamSucc = (Boolean) result;
			// 更改窗口信息
			if (mWindow.getLivePlayingChannelInfo() != null
					&& mWindow.getLivePlayingChannelInfo() == mChannel)
			{
				if (isSetStreamSucc)
				{
					if (mNeedReStart)
					{
						// 清晰度配置成功后重启直播
						mLiveManager.getPlayControl().startLivePlay(mWindow,
								mChannel.getDevice(), mChannel);
					}
					else
					{
						// 需要更新WindowText(Quality)
						String infoText = Utility.updateQualityText(mChannel.getDevice(), mChannel);
						mWindow.getPlayViewItemContainer().getWindowInfoText().setText(infoText);
					}
				}
				else
				{
					mWindow.setStreamConfigSuccess(false);
					String infoText =
							Utility.updateWindowTextStreamConfigFail(mChannel.getDevice(), mChannel);
					mWindow.getPlayViewItemContainer().getWindowInfoText().setText(infoText);
				}

				// 局部刷新清晰度窗口状态
				if (!mNeedReStart && mWindow == mLiveManager.getCurrentWindow())
				{
					mQualityControl.setQualityLevel(mChannel.getAbilityAndStreamInfo()
							.getCurQualityLevel());
				}
			}
		}
	}

	// ///////////////////////// 警告button的状态处理
	private void alarmButtonAction(boolean isLandscape)
	{
		// Toggles the alarm panel. Opening it closes quality and all PTZ panels first. If
		// doOpenAlarm's checks fail, the alarm panel stays closed even though the others were
		// closed.
		if (mAlarmManager.isAlarmOpen())
		{
			closeAlarm(isLandscape);
		}
		else
		{
			// 关闭其他工具条
			if (mQualityControl.isQualityOpen())
			{
				closeQuality(isLandscape);
				mQualityControl.showCustomPopFrame(false);
				mQualityControl.setIsCustomOpen(false);
			}
			if (mPTZManager.isPTZOpen())
			{
				closePTZ(isLandscape);
			}
			if (mPTZManager.isAutoOpen())
			{
				mPTZManager.setAutoOpen(false);
			}
			if (mPTZManager.isApertureOpen())
			{
				mPTZManager.showAperture(false);
				mPTZManager.setApertureOpen(false);
			}
			if (mPTZManager.isZoomOpen())
			{
				mPTZManager.showZoom(false);
				mPTZManager.setZoomOpen(false);
			}
			if (mPTZManager.isFocusOpen())
			{
				mPTZManager.showFocus(false);
				mPTZManager.setFocusOpen(false);
			}
			if (mPTZManager.isPresetPointOpen())
			{
				mPTZManager.showPresetPoint(false);
				mPTZManager.setPresetPointOpen(false);
			}
			mPTZManager.hidePTZPopFrame();
			doOpenAlarm(isLandscape);
		}
	}

	private void doOpenAlarm(boolean isLandscape)
	{
		// Builds the alarm panel only when the current window is PLAYING, its device has alarms,
		// and the fetched alarm output info is non-null.
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		if (currentWindow.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
		{
			DeviceInfo deviceInfo =
					currentWindow.getLiveActionVector().get(0).getDevice();
			if (deviceInfo.getAlarmCount() > 0)
			{
				mAlarmManager.getDeviceAlarmInfo(deviceInfo);
				if (null != deviceInfo.getAlarmOutInfo())
				{
					ArrayList<AlarmScrollBar.AlarmItemData> portraitAlarms =
							new ArrayList<AlarmScrollBar.AlarmItemData>();
					// One item is made per alarm output entry, marked active when the value is 1.
					// For example, [0, 1, 0] gives three items with only the second active.
					for (int i = 0; i < deviceInfo.getAlarmOutInfo().length; i++)
					{
						boolean isAlarm = (1 == deviceInfo.getAlarmOutInfo()[i]) ? true : false;
						portraitAlarms
								.add(new AlarmScrollBar.AlarmItemData(
										AlarmScrollBar.AlarmItemType.ALARM, deviceInfo.getUserID(),
										i, isAlarm));
					}
					mAlarmManager.setDataPortraitAlarm(portraitAlarms);
					openAlarm(isLandscape);
				}
			}
		}
	}

	private void openAlarm(boolean isLandscape)
	{
		// In portrait the page indicator is hidden and the alarm button selected, and any PTZ
		// multi-window switch is undone.
		mAlarmManager.openAlarm();
		if (!isLandscape)
		{
			mLiveManager.hidePageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(true);
		}

		if (isPrePTZMany())
		{
			mLiveManager.getLiveViewGroup().doubleClick(true);
			setPrePTZMany(false);
		}
	}

	private void closeAlarm(boolean isLandscape)
	{
		mAlarmManager.closeAlarm();
		if (!isLandscape)
		{
			mLiveManager.showPageIndicator();
			mToolbar.getActionButton(Toolbar.ACTION_ENUM.ALARM).setSelected(false);
		}
	}

	private void closeAllButtonAction()
	{
		// Live stops before the panels close, and all windows are deleted before selection moves
		// to window 0.
		mLiveManager.stopAllLive();
		closeAllControl();

		// 删除所有窗口，则选择窗口为第一个窗口
		mLiveManager.deleteAllLive(true);
		mLiveManager.reSetSelectedWindow(0);
	}

	// ///////////////////////////VoiceTalk处理

	private void voiceTalkButtonAction()
	{
		VoiceTalkManager talkManager = mVoiceTalkControl.getVoiceTalkManager();
		WindowStruct currentWindow = mLiveManager.getCurrentWindow();
		// Closes talk only when a talk is running and the current window is the one talking.
		// Otherwise it opens talk on the current window, but only if that window has a playing
		// channel and its RealPlay is playing.
		if (talkManager.isTalking() && null != currentWindow && currentWindow.isVoiceTalking())
		{
			mVoiceTalkControl.requestCloseVoiceTalk(currentWindow);
		}
		else
		{
			if (currentWindow != null && currentWindow.getLivePlayingChannelInfo() != null
					&& currentWindow.getRealPlay().isPlaying())
			{
				mVoiceTalkControl.requestOpenVoiceTalk(mLiveManager.getCurrentWindow());
			}
		}
	}

	/**
	 * 更新对讲按钮的选中状态
	 * 
	 */
	private void upDateVoiceTalkButtonStatus()
	{
		// Both talk buttons mirror the current window's talk flag.
		boolean isOpen = mLiveManager.getCurrentWindow().isVoiceTalking();

		mVoiceTalkControl.getLandscapeControlbar().getVoiceTalkButton().setSelected(isOpen);
		mToolbar.getActionButton(Toolbar.ACTION_ENUM.VOICE_TALK).setSelected(isOpen);
	}

	public void requestOpenLiveVoice()
	{
		VoiceTalkManager voiceTalkManager = mVoiceTalkControl.getVoiceTalkManager();

		// 没有在进行对讲时，才开启直播声音
		if (!voiceTalkManager.isTalking())
		{
			mLiveManager.requestOpenLiveVoice();
		}
	}

	/**
	 * 屏幕亮灭时恢复或停止直播
	 * 
	 * @param context 上下文
	 * @param intent
	 */
	@Override
	protected void onReceiveScreenBroadcastStatus(Context context, Intent intent)
	{
		// Screen events are ignored while the activity is stopped, because onStop has already
		// paused live. Screen-off also closes all panels before pausing.
		final String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action))
		{
			Log.i(TAG, "解锁 " + isActivityStop());
			if (!isActivityStop())
			{
				applicationVisibleAction(true);
			}
		}
		else if (Intent.ACTION_SCREEN_OFF.equals(action))
		{
			Log.i(TAG, "锁屏  " + isActivityStop());
			if (!isActivityStop())
			{
				closeAllControl();
				applicationVisibleAction(false);

			}

		}
	}

	/**
	 * 可视时调整数据
	 */
	private void applicationVisibleAction(boolean isScreenOn)
	{
		// Only the sizes of the lists are compared. For example, 4 channels saved and 3 now
		// restarts from page 0, while the same count with different channels replays the current
		// windows. Both cases are posted to run on a later turn of the main loop.
		if (isScreenOn)
		{
			// 可视时，选择通道个数未变则直接重新播放，否则从第一屏开始播放
			boolean noDeleteChannel =
					GlobalAppManager.getInstance().getSelectedList().size() == mLastSelectedList
							.size();
			if (!noDeleteChannel)
			{
				mLiveManager.getLiveViewGroup().setCurrentPage(0);
				mHandler.post(new Runnable()
				{
	
					@Override
					public void run()
					{
						mLiveManager.openFirstScreenLive();
					}
				});
			}
			else
			{
				mHandler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						mLiveManager.rePlayLive();
					}
				});

			}
		}
		else
		{
			// 不可视时，记录选择通道
			saveSelectedInfo();
			// 停止所有直播并关闭控制面板
			mLiveManager.stopAllLive();
			closeAllControl();
		}
	}

	/**
	 * Snapshot of the selected list taken each time the screen becomes invisible. It is empty
	 * until the first save.
	 */
	private ArrayList<SelectedItemInfo> mLastSelectedList = new ArrayList<SelectedItemInfo>();

	/**
	 * 记录不可见时的选择通道窗口
	 * 
	 */
	private void saveSelectedInfo()
	{
		// Each entry is written into a fresh SelectedItemInfo through cloneValue before it is
		// added to the snapshot.
		mLastSelectedList.clear();
		for (SelectedItemInfo select : GlobalAppManager.getInstance().getSelectedList())
		{
			SelectedItemInfo item = new SelectedItemInfo();
			select.cloneValue(item);
			mLastSelectedList.add(item);
		}
	}

	public boolean isFirstOnStart()
	{
		return mIsFirstOnStart;
	}

	public void setIsFirstOnStart(boolean isFirstOnStart)
	{
		mIsFirstOnStart = isFirstOnStart;
	}

	/**
	 * Set by onActivityResult for request codes 1 and 3, and read and cleared by onStart.
	 */
	private boolean mIsFromChannelFrameRestart;

	public boolean isFromChannelFrameRestart()
	{
		return mIsFromChannelFrameRestart;
	}

	public void setIsFromChannelFrameRestart(boolean isChannelRestart)
	{
		mIsFromChannelFrameRestart = isChannelRestart;
	}

	private class DelayPTZZoomRunnable implements Runnable
	{
		private WindowStruct mWindow;
		private int mCommandID = -1;
		private int mStopFlag = -1;
		private int mSpeed = -1;

		public DelayPTZZoomRunnable(int commandDeviceID, int stopFlag, int speed,
				WindowStruct window)
		{
			mCommandID = commandDeviceID;
			mStopFlag = stopFlag;
			mSpeed = speed;
			mWindow = window;

		}

		@Override
		public void run()
		{
			// Every run lowers the count, but only the run that sees exactly 1 sends the stop and
			// its animation. Earlier taps' runnables therefore do nothing.
			if (mZoomCount != 1)
			{
				--mZoomCount;
			}
			else
			{
				--mZoomCount;
				mPTZManager.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
				mWindow.getPlayViewItemContainer().showFocalLengthAnimation(mStopFlag, mCommandID);
			}
		}

	}

	private boolean mIsNeedDoDelayPTZ;

	public boolean isNeedDoDelayPTZ()
	{
		return mIsNeedDoDelayPTZ;
	}

	public void setNeedDoDelayPTZ(boolean isNeedDoDelayPTZ)
	{
		mIsNeedDoDelayPTZ = isNeedDoDelayPTZ;
	}

	/**
	 * Holds the stop command, the window captured at press time and the arrow position, so the
	 * later stop and its animation go to that same window.
	 */
	private class DelayPTZDirectionRunnable implements Runnable
	{
		private WindowStruct mWindow;
		private int mCommandID = -1;
		private int mStopFlag = -1;
		private int mSpeed = -1;
		private int mPosition = -1;

		public DelayPTZDirectionRunnable(int commandDeviceID, int stopFlag, int speed,
				WindowStruct window, int position)
		{
			mCommandID = commandDeviceID;
			mStopFlag = stopFlag;
			mSpeed = speed;
			mWindow = window;
			mPosition = position;

		}

		@Override
		public void run()
		{
			// A press-and-hold on an arrow posts one delayed stop per press and raises
			// mArrowDelayCount for each. Every runnable lowers the count, but only the one that
			// brings it from 1 to 0 sends the stop. For example, three presses within a second
			// give 3, 2, 1, so only the last runnable sends the command. If delayed PTZ was
			// switched off by the time this runs, the count still drops and no command is sent.
			if (!isNeedDoDelayPTZ())
			{
				--mArrowDelayCount;
			}
			else
			{
				if (mArrowDelayCount != 1)
				{
					--mArrowDelayCount;
				}
				else
				{
					--mArrowDelayCount;
					mPTZManager.ptzAction(mCommandID, mStopFlag, mSpeed, mWindow);
					mWindow.getPlayViewItemContainer().showArrowAnimation(mStopFlag, mPosition);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed. It never finishes the activity directly but shows the exit
		// dialog on the next main-loop turn, while other keys go to the base class.
		boolean result = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					AlertDialog dialog = createExitDialog();
					dialog.show();
				}
			});
			result = true;

			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;

	}

	/**
	 * 程序退出时的提示对话框
	 * 
	 * @return
	 */
	private AlertDialog createExitDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hint);
		builder.setMessage(R.string.logout_app);
		// Confirming stops EmptyService and starts the exit flow; Cancel only dismisses the
		// dialog.
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				stopService(new Intent(RealPlayActivity.this, EmptyService.class));
				doExit();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		});

		return builder.create();
	}

	/**
	 * 结束程序
	 * 
	 */
	private void doExit()
	{
		// A dialog that cannot be cancelled blocks the UI while live stops, panels close and
		// device watching ends. The rest runs in the background task.
		mExitdialog = new ProgressDialog(this);
		mExitdialog.setMessage(getString(R.string.logoutting));
		mExitdialog.setIndeterminate(true);
		mExitdialog.setCancelable(false);
		mExitdialog.show();

		mLiveManager.stopAllLive();
		closeAllControl();

		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();

		AsyncTask<Object, Object, Object> exitTask = new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... arg0)
			{
				// 创建当前所有选择窗口的通道信息
				mSelectedChannelManager.reCreateAllSelected(true);
				// The database is closed before the wait, after the selected records have been
				// rebuilt.
				GlobalAppManager.getInstance().getDbEngine().closeDB();// 关闭数据库连接
				// 阻塞当前线程，等待所有通道停止播放
				boolean stopComplete = false;

				// Waits at most 10 rounds of 500 ms. If a window keeps playing, about five seconds
				// pass, and NET_DVR_Cleanup runs anyway.
				int waitCount = 0;
				while (!stopComplete && waitCount < 10)
				{
					++waitCount;
					stopComplete = true;
					for (WindowStruct window : mLiveManager.getWindowStructList())
					{
						if (window.getRealPlay().isPlaying())
						{
							stopComplete = false;
							break;
						}
					}
					if (!stopComplete)
					{
						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				HCNetSDK.getInstance().NET_DVR_Cleanup();
				return null;
			}

			@Override
			protected void onPostExecute(Object result)
			{
				mExitdialog.cancel();

				// The activity finishes first, and then a new thread kills the app's own process.
				RealPlayActivity.this.finish();
				Thread exitT = new Thread(null, new Runnable()
				{
					public void run()
					{
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				exitT.start();
			}
		};

		exitTask.execute(null, null, null);

	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request codes 1 and 3 with RESULT_OK make the next onStart restart from the first
		// screen. Any other code or result is ignored.
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode)
		{
		case 1:
			if (RESULT_OK == resultCode)
			{
				setIsFromChannelFrameRestart(true);
			}
			break;
		case 3:
			if (RESULT_OK == resultCode)
			{
				setIsFromChannelFrameRestart(true);
			}

			break;
		}
	}

	// 横屏中开始计时

	private void showLandToolTask()
	{
		// 如果当前有线程在显示，则重置计数器
		if (mHideTaskRunning)
		{
			mSubCount = 0;
		}
		else
		{

			mHideTaskRunning = true;
			mSubCount = 0;

			mLiveManager.showLandscapeToolbarFrame();
			// PTZ sub-panels are shown again from their saved state, and the pop frame is hidden
			// when none of them is open.
			if (mPTZManager.isPTZOpen())
			{
				boolean isZoomOpen = mPTZManager.isZoomOpen();
				boolean isFocusOpen = mPTZManager.isFocusOpen();
				boolean isApertureOpen = mPTZManager.isApertureOpen();
				boolean isPresetPointOpen = mPTZManager.isPresetPointOpen();
				Log.i(
						TAG,
						"FOCALLENGTH : " + mPTZManager.isZoomOpen() + " FOCUS: "
								+ mPTZManager.isFocusOpen() + "  Aperture : "
								+ mPTZManager.isApertureOpen() + "  Preset "
								+ mPTZManager.isPresetPointOpen());
				mPTZManager.showZoom(isZoomOpen);
				mPTZManager.showFocus(isFocusOpen);
				mPTZManager.showAperture(isApertureOpen);
				mPTZManager.showPresetPoint(isPresetPointOpen);
				if (!(isZoomOpen || isFocusOpen || isApertureOpen || isPresetPointOpen))
				{
					mPTZManager.hidePTZPopFrame();
				}

			}

			if (mAlarmManager.isAlarmOpen())
			{
				doOpenAlarm(GlobalApplication.getInstance().isLandScape());
			}

			if (mQualityControl.isQualityOpen())
			{
				if (mQualityControl.isCustomOpen())
				{
					mQualityControl.showCustomPopFrame(true);
				}
			}
			HideLandToolFrameTask task = new HideLandToolFrameTask();
			// Runs on the thread pool rather than the default serial executor, so it is not queued
			// behind other AsyncTasks started with execute().
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null, null);
		}

	}

	public Handler getLiveHandler()
	{
		return mHandler;
	}

	
	/**
	 * 显示直播指引界面
	 */
	private void showLiveGuide()
	{
		//第一次进入直播页面，显示直播页面指引
		SharedPreferences spf = getSharedPreferences("system_config", MODE_PRIVATE);
		// Defaults to true when the key has never been written, so the guide shows on the first
		// visit.
		mIsFirstGoToLive = spf.getBoolean("real_play", true);
		if (mIsFirstGoToLive)
		{
			mGuideRealPlayFrame.setVisibility(View.VISIBLE);
		}
	}
	
	private void findViews()
	{
		// The navigation, control and tool bars are set up before the guide views.
		// mLiveGroupContainer is looked up last.
		mBaseContentView = (FrameLayout) findViewById(R.id.base_content);
		mBaseContentView.setBackgroundResource(R.drawable.liveview_bg);
		mBaseContentView.setPadding(0, 0, 0, 0);

		initNavigationbar();
		initControlbar();
		initToolbar();
		
		initGuideViews();
		
		mLiveGroupContainer = (RelativeLayout) findViewById(R.id.liveview_liveviewgroup_container);
	}

	/**
	 * 初始化工具条，也就是底部图标栏
	 * 
	 */
	private void initToolbar()
	{
		mToolbar = super.getToolbar();
		// The list order gives the button order: capture, PTZ, quality, stop all, voice talk,
		// alarm.
		ArrayList<Toolbar.ItemData> itemsData = new ArrayList<Toolbar.ItemData>();

		Toolbar.ItemData itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.CAPTURE_PIC,
				R.drawable.liveview_capturepic_selector);
		itemsData.add(itemData);

		itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.PTZ, R.drawable.liveview_ptz_selector);
		itemsData.add(itemData);

		itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.QUALITY,
				R.drawable.liveview_quality_selector);
		itemsData.add(itemData);

		itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.STOP_ALL,
				R.drawable.liveview_stop_selector);
		itemsData.add(itemData);

		itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.VOICE_TALK,
				R.drawable.liveview_voicetalk_selector);
		itemsData.add(itemData);

		itemData = new Toolbar.ItemData(Toolbar.ACTION_ENUM.ALARM,
				R.drawable.liveview_alarm_selector);
		itemsData.add(itemData);
		
		mToolbar.setItemsData(itemsData);
	}

	/**
	 * 配置导航显示栏
	 * 
	 */
	private void initNavigationbar()
	{
		mNavigationBar = super.getNavigationBar();

		super.setTitle(R.string.live_monitor);

	}

	private void initControlbar()
	{
		mControlbar = (RelativeLayout) findViewById(R.id.liveview_controlbar);

	}
	
	private void initGuideViews()
	{
		mGuideRealPlayFrame = (RelativeLayout) findViewById(R.id.guide_goto_channel_frame);
		mGuideButtonMainMenu = (ImageView) findViewById(R.id.guide_button_mainmenu);
		mGuideButtonGotoChannel = (ImageView) findViewById(R.id.guide_button_gotochannel);
		mGuideButtonCapturePic = (ImageView) findViewById(R.id.guide_button_capturepic);
		mGuideButtonPTZ = (ImageView) findViewById(R.id.guide_button_ptz);
		mGuideButtonQuality = (ImageView) findViewById(R.id.guide_button_quality);
		mGuideButtonCloseAll = (ImageView) findViewById(R.id.guide_button_closeall);
		mGuideButtonMore = (ImageView) findViewById(R.id.guide_button_more);
		
		mGuideMainMenuWord = (ImageView) findViewById(R.id.guide_word_mainmenu);
		mGuideGotoChannelWord = (ImageView) findViewById(R.id.guide_word_gotochannel);
		mGuideCapturePicWord = (ImageView)findViewById(R.id.guide_toolbar_word_capturepicture_layout);
		mGuidePTZWord = (ImageView) findViewById(R.id.guide_toolbar_word_ptz_layout);
		mGuideQualityWord = (ImageView) findViewById(R.id.guide_toolbar_word_quality_layout);
		mGuideCloseAllWord = (ImageView) findViewById(R.id.guide_toolbar_word_closeall_layout);
		mGuideMoreWord = (ImageView) findViewById(R.id.guide_toolbar_word_more_layout);

		String language = Locale.getDefault().getLanguage();
		// Any language other than "zh" gets the English guide images.
		if ("zh".equals(language))
		{
			mGuideMainMenuWord.setBackgroundResource(R.drawable.guide4_6);
			mGuideGotoChannelWord.setBackgroundResource(R.drawable.guide1_3);
			mGuideCapturePicWord.setBackgroundResource(R.drawable.guide4_1);
			mGuidePTZWord.setBackgroundResource(R.drawable.guide4_2);
			mGuideQualityWord.setBackgroundResource(R.drawable.guide4_3);
			mGuideCloseAllWord.setBackgroundResource(R.drawable.guide4_4);
			mGuideMoreWord.setBackgroundResource(R.drawable.guide4_5);
		}
		else
		{
			mGuideMainMenuWord.setBackgroundResource(R.drawable.en_guide4_6);
			mGuideGotoChannelWord.setBackgroundResource(R.drawable.en_guide1_3);
			mGuideCapturePicWord.setBackgroundResource(R.drawable.en_guide4_1);
			mGuidePTZWord.setBackgroundResource(R.drawable.en_guide4_2);
			mGuideQualityWord.setBackgroundResource(R.drawable.en_guide4_3);
			mGuideCloseAllWord.setBackgroundResource(R.drawable.en_guide4_4);
			mGuideMoreWord.setBackgroundResource(R.drawable.en_guide4_5);
		}

		int offsetToCenter = (int) getResources().getDimension(R.dimen.guide_toolbar_word_offset);
		// The screen width is split into ten slots, and each word is placed at odd slots 1, 3, 5,
		// 7 and 9, minus the centring offset. For example, with width 720 and offset 30, the slot
		// is 72 and the margins are 42, 186, 330, 474 and 618.
		float toolbarLength =  (float) ( (1.0 * GlobalApplication.getInstance().getScreenWidth()) / 10);
		RelativeLayout.LayoutParams captureWordLayParams = (RelativeLayout.LayoutParams) mGuideCapturePicWord.getLayoutParams();
		captureWordLayParams.leftMargin = (int) (toolbarLength - offsetToCenter);
		RelativeLayout.LayoutParams ptzWordLayParams = (RelativeLayout.LayoutParams) mGuidePTZWord.getLayoutParams();
		ptzWordLayParams.leftMargin = (int) (3*toolbarLength - offsetToCenter);
		RelativeLayout.LayoutParams qualityWordLayParams = (RelativeLayout.LayoutParams) mGuideQualityWord.getLayoutParams();
		qualityWordLayParams.leftMargin = (int) (5*toolbarLength - offsetToCenter);
		RelativeLayout.LayoutParams closeAllWordLayParams = (RelativeLayout.LayoutParams) mGuideCloseAllWord.getLayoutParams();
		closeAllWordLayParams.leftMargin = (int) (7*toolbarLength - offsetToCenter);
		RelativeLayout.LayoutParams moreWordLayParams = (RelativeLayout.LayoutParams) mGuideMoreWord.getLayoutParams();
		moreWordLayParams.leftMargin = (int) (9*toolbarLength - offsetToCenter);
	}
	
	public VoiceTalkControl getVoiceTalkControl()
	{
		return this.mVoiceTalkControl;
	}

	public void getAbilityCompress(WindowStruct windowStruct, ChannelInfo channelInfo)
	{
	}

	public boolean isPrePTZMany()
	{
		return mIsPrePTZMany;
	}

	public void setPrePTZMany(boolean isPrePTZMany)
	{
		mIsPrePTZMany = isPrePTZMany;
	}

	/**
	 * Requests that HandleTask runs one at a time under mHandleLock.
	 */
	public enum LIVE_TASK_ACTION
	{
		PICTURE_SHOT, OPEN_LIVE_VOICE, CLOSE_LIVE_VOICE, OPEN_TWOWAY_VOICE_TALK, CLOSE_TWOWAY_VOICE_TALK;
	}

	/**
	 * 取消窗口自动锁定
	 */
	private void cancelLockScreen()
	{
		// The keyguard is disabled once until onStop re-enables it. The same call also lets the
		// sensor set the orientation.
		if (!mIsUnLockScreen)
		{
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// The lock is kept in mKeyguardLock so that onStop re-enables the same one.
			mKeyguardLock = keyguardManager.newKeyguardLock(TAG);
			mKeyguardLock.disableKeyguard();
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			mIsUnLockScreen = true;
		}
	}
	
	/**
	 * True from cancelLockScreen until onStop re-enables the keyguard.
	 */
	private boolean mIsUnLockScreen = false;
	private KeyguardManager.KeyguardLock mKeyguardLock;
}
