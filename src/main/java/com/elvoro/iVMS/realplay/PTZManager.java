/*
 * Drives the pan-tilt-zoom controls of the live view. It binds the portrait control strip, the
 * landscape toolbar and a pop-up panel of zoom, focus, aperture and preset controls, and turns
 * presses on them into numeric command codes handed to an OnPTZActionListener. ptzAction and
 * ptzPresetAction run the device call on a new thread and post any UI change or error toast back
 * through the activity's live handler. Per-panel open flags and per-group success flags are shared
 * between the UI thread and these worker threads. Both listeners must be set before the first
 * touch or click, because the handlers call them directly.
 */
package com.elvoro.iVMS.realplay;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.component.CustomToast;
import com.elvoro.iVMS.component.LandscapeToolbar;
import com.elvoro.iVMS.component.LandscapeToolbar.PTZBarClickListener;
import com.elvoro.iVMS.global.GlobalApplication;

public class PTZManager
{
	
	/**
	 * Stop-flag value sent as the second argument of onPTZAction to end a running command; 0 is
	 * sent to start one.
	 */
	public static final int PTZ_ACTION_END=1;
	/**
	 * Upper bound for a preset index; the accepted range is 1 to 256 inclusive.
	 */
	private static final int MAX_PRESET_COUNT=256;
	/**
	 * Speed sent with every command issued from this class.
	 */
	public static final int DEFAULT_PTZ_SPEED=4;
	
	/**
	 * Throttles the error toasts from PTZRunnable. It is set when a toast is shown and cleared
	 * 2000 ms later on the handler, so further failures inside that window show no toast.
	 */
	private boolean mIsToastRunning=false;
	
	public static String TAG="PTZManager";
	
	private RealPlayActivity mActivity;

	/**
	 * Taken once from the activity. Every UI change or toast started on a worker thread is posted
	 * here.
	 */
	private Handler mHandler;
	
	private boolean mPTZOpen=false;
	private LinearLayout mPTZControlFrame;
	private ImageButton mAutoButton;
	private ImageButton mFocalLengthButton;
	private ImageButton mFocusButton;
	private ImageButton mApertureButton;
	private ImageButton mPresetPointButton;
	
	private RelativeLayout mPTZPopFrame;
	private LinearLayout mPTZPopPanel;
	private LinearLayout mPTZPopFocalLengthFrame;
	private ImageButton mActionFocalLengthAdd;
	private ImageButton mActionFocalLengthSubtract;

	private LinearLayout mPTZPopFocusFrame;
	private ImageButton mActionFocusAdd;
	private ImageButton mActionFocusSubtract;
	
	private LinearLayout mPTZPopApertureFrame;
	private ImageButton mActionApertureAdd;
	private ImageButton mActionApertureSubtract;
	
	private LinearLayout mPTZPopPresetPointFrame;
	private EditText mPresetPointEdit;
	private Button mActionPresetPointGet;
	private Button mActionPresetPointSet;
	
	/**
	 * After ptzButtonClick, at most one of the zoom, focus, aperture and preset flags is true,
	 * because opening a panel first closes the others. mIsAutoOpen changes only after the device
	 * accepts a command 29, or in closePTZ.
	 */
	private boolean mIsAutoOpen=false;
	private boolean mIsZoomOpen=false;
	private boolean mFocusOpen=false;
	private boolean mApertureOpen=false;
	private boolean mPresetPointOpen=false;
	
	/**
	 * Written by PTZRunnable after each start command (stop flag 0): true on success, false on
	 * failure. openPTZ resets them all to true. They are read through the public getters.
	 */
	private boolean mIsAutoOpenSucc = true;
	private boolean mIsFocalLengthOpenSucc = true;
	private boolean mIsFocusOpenSucc = true;
	private boolean mApertureOpenSucc = true;
	private LandscapeToolbar mLandControlbar;
	
	private TouchLandscapeListener mTouchLandscapeListener;
	
	/**
	 * Last error code read from the SDK by a worker thread. Each posted toast works from its own
	 * local copy.
	 */
	private int mLastErrorCode;
	
	private OnPTZActionListener mOnPTZActionListener;
	
	public static int PTZ_ACTION_START;
	public enum PTZActionEnum
	{
		AUTO,
		FOCAL_LENGTH,
		FOCUS,
		APERTURE,
		PRESERT_POINT
	}
	
	public boolean isApertureOpenSucc() {
		return mApertureOpenSucc;
	}

	public void setApertureOpenSucc(boolean mApertureOpenSucc) {
		this.mApertureOpenSucc = mApertureOpenSucc;
	}

	public boolean isAutoOpenSucc() {
		return mIsAutoOpenSucc;
	}

	public void setAutoOpenSucc(boolean mIsAutoOpenSucc) {
		this.mIsAutoOpenSucc = mIsAutoOpenSucc;
	}

	public boolean isZoomOpenSucc() {
		return mIsFocalLengthOpenSucc;
	}

	public void setZoomOpenSucc(boolean mIsFocalLengthOpenSucc) {
		this.mIsFocalLengthOpenSucc = mIsFocalLengthOpenSucc;
	}

	public boolean isFocusOpenSucc() {
		return mIsFocusOpenSucc;
	}

	public void setFocusOpenSucc(boolean mIsFocusOpenSucc) {
		this.mIsFocusOpenSucc = mIsFocusOpenSucc;
	}


	/**
	 * The activity's layout must already be inflated, since findViews looks up every control by id
	 * and setListener then attaches listeners to them.
	 */
	public PTZManager(RealPlayActivity activity)
	{
		mActivity=activity;
		mHandler =mActivity.getLiveHandler();
		findViews(activity);
		setListener();
	}

	/**
	 * Each id must exist in the current layout with the cast type. A missing view leaves a null
	 * field that setListener then dereferences.
	 */
	private void findViews(Activity activity)
	{
		mPTZControlFrame=(LinearLayout)activity.findViewById(R.id.ptz_frame);
		
		mAutoButton=(ImageButton)activity.findViewById(R.id.ptz_auto);
		mFocalLengthButton=(ImageButton)activity.findViewById(R.id.ptz_focal_length);
		mFocusButton=(ImageButton)activity.findViewById(R.id.ptz_focus);
		mApertureButton=(ImageButton)activity.findViewById(R.id.ptz_aperture);
		mPresetPointButton=(ImageButton)activity.findViewById(R.id.ptz_preset_point);
		
		mPTZPopFrame =(RelativeLayout)activity.findViewById(R.id.ptz_pop_frame);
		mPTZPopPanel =(LinearLayout)activity.findViewById(R.id.ptz_pop_panel);
		
		mPTZPopFocalLengthFrame =(LinearLayout)activity.findViewById(R.id.ptz_pop_focal_length_frame);
		mActionFocalLengthAdd=(ImageButton)activity.findViewById(R.id.ptz_pop_focal_length_add);
		mActionFocalLengthSubtract =(ImageButton)activity.findViewById(R.id.ptz_pop_focal_length_subtract);
		
		mPTZPopFocusFrame=(LinearLayout)activity.findViewById(R.id.ptz_pop_focus_frame);
		mActionFocusAdd=(ImageButton)activity.findViewById(R.id.ptz_pop_focus_add);
		mActionFocusSubtract =(ImageButton)activity.findViewById(R.id.ptz_pop_focus_subtract);
		
		mPTZPopApertureFrame=(LinearLayout)activity.findViewById(R.id.ptz_pop_aperture_frame);
		mActionApertureAdd=(ImageButton)activity.findViewById(R.id.ptz_pop_aperture_add);
		mActionApertureSubtract =(ImageButton)activity.findViewById(R.id.ptz_pop_aperture_subtract);
		
		mPTZPopPresetPointFrame=(LinearLayout)activity.findViewById(R.id.ptz_pop_preset_frame);
		mPresetPointEdit=(EditText)activity.findViewById(R.id.ptz_pop_preset_edit);
		mActionPresetPointGet=(Button)activity.findViewById(R.id.ptz_pop_preset_get);
		mActionPresetPointSet=(Button)activity.findViewById(R.id.ptz_pop_preset_set);
		
		mLandControlbar =(LandscapeToolbar)activity.findViewById(R.id.landscape_liveview_control_frame);
		
	}
	
	public interface OnPTZActionListener
	{
		public void onPTZAction(int defID,int action,int speed);
		void onPTZPresetAction(int defID,int action);
	}

	/**
	 * Maps a pop-up or auto button id to the command code sent to the listener; any other id gives
	 * -1. For example, a press on ptz_pop_focus_add yields 13, which PTZRunnable groups with 14 as
	 * focus.
	 */
	private int getActionIDByViewID(int viewID)
	{
		int action =-1;
		
		switch(viewID){
		case R.id.ptz_auto:
            action = 29; 
            break;
		case R.id.ptz_pop_focal_length_add:
            action = 11;     
            break;
		case R.id.ptz_pop_focal_length_subtract:
            action = 12;      
            break;
		case R.id.ptz_pop_focus_add:
            action = 13;      
            break;
		case R.id.ptz_pop_focus_subtract:
            action = 14;       
            break;
		case R.id.ptz_pop_aperture_add:
            action = 15;        
            break;
		case R.id.ptz_pop_aperture_subtract:
            action = 16;        
            break;
            
		case R.id.ptz_pop_preset_set:
            action = 8;
            break;
		case R.id.ptz_pop_preset_get:
            action = 39;
            break;

        default:
            break;
		}
		
		
		return action;
	}
	
	/**
	 * Static mapping of a position 0 to 7 to a command code, for example 2 gives 22; any other
	 * position gives -1.
	 */
	public static int getActionIdByPosition(int position)
	{
		int action =-1;
		
		switch(position){
		case 0:
		    action = 24; 
			break;
		case 1:
		    action = 28; 
			break;
		case 2:
		    action = 22; 
			break;    
		case 3:
		    action = 27; 
			break;
		case 4:
		    action = 23; 
			break;
		case 5:
		    action = 25; 
			break;
		case 6:
		    action = 21; 
			break;
		case 7:
		    action = 26; 
			break;
		default:
			break;
		}
		
		return action;
	}
	
	/**
	 * Shared by the six pop-up add and subtract buttons. A running auto command is ended before
	 * the new code is sent. Returning false leaves the event unconsumed, so the button still gets
	 * its normal pressed-state handling.
	 */
	private OnTouchListener mOnPTZTouchListener =new OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (GlobalApplication.getInstance().isLandScape()){
				mTouchLandscapeListener.onTouchLandscape();
			}
			
			if (isAutoOpen()){
				doCloseAuto();
			}
			
			int actionID=getActionIDByViewID(v.getId());
			
			// Press starts the action with stop flag 0; release, or a gesture the system cancels
			// (ACTION_CANCEL), sends PTZ_ACTION_END.
			if (event.getAction()==MotionEvent.ACTION_DOWN)
			{
				mOnPTZActionListener.onPTZAction(actionID, 0,DEFAULT_PTZ_SPEED);
			}
			
			if (event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
			{
				mOnPTZActionListener.onPTZAction(actionID,PTZ_ACTION_END,DEFAULT_PTZ_SPEED);
				
			}
			return false;
		}
	};
	
	/**
	 * Shared by the preset get and set buttons. The trimmed text must be a number from 1 to
	 * MAX_PRESET_COUNT. For example, " 12 " sends onPTZPresetAction(8, 12) from the set button,
	 * while "0" or "300" only show the range toast.
	 */
	private OnClickListener mOnPresetClickListener =new OnClickListener(){
		
		@Override
		public void onClick(View v)
		{
			if (GlobalApplication.getInstance().isLandScape()){
				mTouchLandscapeListener.onTouchLandscape();
			}
			
			if (isAutoOpen()){
				doCloseAuto();
			}
			
			int actionID=getActionIDByViewID(v.getId());
			
			boolean hasError=false;
			
			String presetPointStr=mPresetPointEdit.getText().toString().trim();
			
			if (presetPointStr==null||"".equals(presetPointStr))
			{
				hasError=true;
			}
			
			if (hasError)
			{
				CustomToast.makeText(mActivity, R.string.ptz_preset_range,Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				int presetPointIndex=Integer.parseInt(presetPointStr);
				if (presetPointIndex<1||presetPointIndex>MAX_PRESET_COUNT)
				{
					CustomToast.makeText(mActivity, R.string.ptz_preset_range,Toast.LENGTH_SHORT).show();
				}
				else {
					mOnPTZActionListener.onPTZPresetAction(actionID,presetPointIndex);
				}
			}
		}
	};
	
	/**
	 * Closes every pop-up sub-frame, clears its flag, then hides the container. The auto state is
	 * left as it is.
	 */
	private void hideAllPTZAction()
	{
		showZoom(false);
		setZoomOpen(false);
		
		showFocus(false);
		setFocusOpen(false);
		
		showAperture(false);
		setApertureOpen(false);
		
		showPresetPoint(false);
		setPresetPointOpen(false);
		
		hidePTZPopFrame();
	}
	
	/**
	 * A single click listener serves all five portrait buttons, and the landscape bar forwards to
	 * the same ptzButtonClick, so both orientations share one set of open flags.
	 */
	private void setListener()
	{
		OnClickListener clickListener=new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				ptzButtonClick(v);
			}
		};
		
		mAutoButton.setOnClickListener(clickListener);
		mFocalLengthButton.setOnClickListener(clickListener);
		mFocusButton.setOnClickListener(clickListener);
		mApertureButton.setOnClickListener(clickListener);
		mPresetPointButton.setOnClickListener(clickListener);
		
		PTZBarClickListener ptzBarClickListener=new LandscapeToolbar.PTZBarClickListener()
		{
			
			@Override
			public void ptzBarClick(View v)
			{
				ptzButtonClick(v);
			}
		};
		mLandControlbar.setOnPTZBarClickListener(ptzBarClickListener);
		
		// A tap on the pop-up frame's background, outside the controls, dismisses every panel.
		mPTZPopFrame.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				mPTZPopFrame.setVisibility(View.GONE);
				hideAllPTZAction();
			}
		});
		
		mActionFocalLengthAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocalLengthSubtract.setOnTouchListener(mOnPTZTouchListener);
		
		mActionFocusAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionFocusSubtract.setOnTouchListener(mOnPTZTouchListener);
		
		mActionApertureAdd.setOnTouchListener(mOnPTZTouchListener);
		mActionApertureSubtract.setOnTouchListener(mOnPTZTouchListener);
		
		mActionPresetPointGet.setOnClickListener(mOnPresetClickListener);
		mActionPresetPointSet.setOnClickListener(mOnPresetClickListener);
		
	}
	
	/**
	 * Toggles the tapped panel. If it is already open, only that panel closes. Otherwise all
	 * panels close first and the tapped one opens. For example, with zoom open, tapping focus
	 * clears zoom through hideAllPTZAction, then shows focus.
	 */
	private void ptzButtonClick(View v)
	{
		switch(v.getId()){
		//landscape and portrait linked
		case R.id.landscape_liveview_ptz_auto:
		case R.id.ptz_auto:
			if (isAutoOpen()){
				doCloseAuto();
			} else {
				doOpenAuto();
			}
			break;
		case R.id.landscape_liveview_ptz_focal_length:
		case R.id.ptz_focal_length:
			if (isZoomOpen()){
				showZoom(false);
				setZoomOpen(false);
				hidePTZPopFrame();
			}
			else {
				hideAllPTZAction();
				showZoom(true);
				setZoomOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_focus:
		case R.id.ptz_focus:
			if (isFocusOpen()){
				mPTZPopFrame.setVisibility(View.GONE);
				showFocus(false);
				setFocusOpen(false);
				hidePTZPopFrame();
			} else {
				hideAllPTZAction();
				showFocus(true);
				setFocusOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_aperture:
		case R.id.ptz_aperture:
			if (isApertureOpen()){
				mPTZPopFrame.setVisibility(View.GONE);
				showAperture(false);
				setApertureOpen(false);
				hidePTZPopFrame();
			} else {
				hideAllPTZAction();
				showAperture(true);
				setApertureOpen(true);
			}
			break;
		case R.id.landscape_liveview_ptz_preset_point:
		case R.id.ptz_preset_point:
			if (isPresetPointOpen()){
				mPTZPopFrame.setVisibility(View.GONE);
				showPresetPoint(false);
				setPresetPointOpen(false);
			} else {
				hideAllPTZAction();
				showPresetPoint(true);
				setPresetPointOpen(true);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only sends the start request. The auto flag and button selection change in PTZRunnable once
	 * command 29 succeeds.
	 */
	public void doOpenAuto()
	{
		mOnPTZActionListener.onPTZAction(29,0,DEFAULT_PTZ_SPEED);
	}
	
	public void doCloseAuto()
	{
		mOnPTZActionListener.onPTZAction(29,PTZ_ACTION_END,DEFAULT_PTZ_SPEED);
	}
	
	/**
	 * The panel's layout params must be RelativeLayout params for this cast. The dimension is
	 * truncated to whole pixels.
	 */
	public void upDatePopPanelMargin(boolean isLandscape)
	{
	    int bottomMargin=0;
	    if (isLandscape)
	    {
	    	bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.landscape_pop_frame_bottom_margin);
	    } else
	    {
	    	bottomMargin = (int) mActivity.getResources().getDimension(R.dimen.portrait_pop_frame_bottom_margin);
	    }
	    LayoutParams bottomLayoutParams = (LayoutParams) mPTZPopPanel.getLayoutParams();
	    bottomLayoutParams.bottomMargin = bottomMargin;
	}
	
	/**
	 * Hides whichever control bar matches the current orientation, then resets every open flag and
	 * button selection, including auto.
	 */
	public void closePTZ()
	{
		setPTZOpen(false);
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.hidePTZbar();
		} else
		{
			mPTZControlFrame.setVisibility(View.GONE);
		}
		
		mPTZPopFrame.setVisibility(View.GONE);
		
		setApertureOpen(false);
		setAutoOpen(false);
		setZoomOpen(false);
		setFocusOpen(false);
		setPresetPointOpen(false);
		
		showAutoButton(false);
		showZoom(false);
		showFocus(false);
		showAperture(false);
		showPresetPoint(false);		
	}
	
	/**
	 * Success flags are reset to true so that a failure from an earlier session does not carry
	 * over. The pop-up frame starts hidden.
	 */
	public void openPTZ()
	{
		setPTZOpen(true);
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.showPTZControlbar();
		} else
		{
			mPTZControlFrame.setVisibility(View.VISIBLE);
		}
		mPTZPopFrame.setVisibility(View.GONE);
		setApertureOpenSucc(true);
		setAutoOpenSucc(true);
		setZoomOpenSucc(true);
		setFocusOpenSucc(true);
	}

	/**
	 * Each call starts its own thread, so the device call never blocks the UI thread.
	 */
	public void ptzAction(int commandID, int stopFlag, int speed, WindowStruct windowStruct)
	{
		new Thread(new PTZRunnable(commandID,stopFlag,speed,windowStruct)).start();
	}
	
	/**
	 * Runs one PTZControl call. It then records success per command group and, for code 29,
	 * updates the auto UI on the handler.
	 */
	private class PTZRunnable implements Runnable
	{
		private int mCommandID;
		private int mStopFlag;
		private int mSpeed;
		private WindowStruct mStruct;

		public PTZRunnable(int commandID, int stopFlag, int speed, WindowStruct windowStruct)
		{
			mCommandID = commandID;
			mStopFlag = stopFlag;
			mSpeed = speed;
			mStruct = windowStruct;
		}

		@Override
		public void run()
		{
			boolean result = mStruct.getRealPlay().PTZControl(mCommandID, mStopFlag, mSpeed);
			// Success flags change only for start commands. The result of a stop request leaves
			// them untouched.
			if (mStopFlag == 0){
				if (result){
					switch (mCommandID)
					{
					case 29:
						setAutoOpenSucc(true);
						break;
					case 11:
					case 12:
						setZoomOpenSucc(true);
						break;
					case 13:
					case 14:
						setFocusOpenSucc(true);
						break;
					case 15:
					case 16:
						setApertureOpenSucc(true);
						break;
					default:
						break;
					}
				} else {
					// The error code is read right after the failed call so that the message
					// reflects this command; the posted runnable reads this call's copy of it.
					mLastErrorCode=HCNetSDK.getInstance().NET_DVR_GetLastError();
					final int lastErrorCode=mLastErrorCode;
					// Read on the worker thread. The flag is set only once the posted toast
					// actually runs.
					if (!mIsToastRunning){
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							String errorInfo=GlobalApplication.getInstance().getInfoManager().getErrorStringByID(lastErrorCode);
							CustomToast.makeText(mActivity,errorInfo,Toast.LENGTH_SHORT).show();
							mIsToastRunning=true;
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mIsToastRunning=false;
								}
							}, 2000);
						}
					});
					}
					// Codes come in pairs, for example 11 and 12 both mark zoom. Codes outside
					// these groups change no flag.
					switch (mCommandID)
					{
					case 29:
						setAutoOpenSucc(false);
						break;
					case 11:
					case 12:
						setZoomOpenSucc(false);
						break;
					case 13:
					case 14:
						setFocusOpenSucc(false);
						break;
					case 15:
					case 16:
						setApertureOpenSucc(false);
						break;
					default:
						break;
					}
				}
			}
			// Only code 29 drives UI state here. A successful start selects the auto button and
			// sets mIsAutoOpen; a successful stop clears both. On failure, nothing changes.
			if (29 == mCommandID){
				if (result){
					if (mStopFlag==0){
						// Posted because views may only be touched on the UI thread.
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								showAutoButton(true);
							    setAutoOpen(true);
							}
						});
					} else {
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								showAutoButton(false);
							    setAutoOpen(false);
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Runs one preset call off the UI thread. Only codes 8 and 39 reach PTZSetPreset, and any
	 * other code does nothing. Unlike PTZRunnable, every failure is toasted without throttling.
	 */
	private class PTZPresetRunnable implements Runnable
	{
		
		private int mCommandID;
		private int mIndex;
		private WindowStruct mStruct;
		
		public PTZPresetRunnable(int commandID, int index, WindowStruct windowStruct)
		{
			mCommandID = commandID;
			mIndex = index;
			mStruct = windowStruct;
		}
		
		@Override
		public void run()
		{
			if ((39==mCommandID)||(8==mCommandID))
			{
				boolean result=mStruct.getRealPlay().PTZSetPreset(mCommandID, mIndex);
				if (!result)
				{
					mLastErrorCode=HCNetSDK.getInstance().NET_DVR_GetLastError();
					final int lastErrorCode=mLastErrorCode;
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							String errorInfo=GlobalApplication.getInstance().getInfoManager().getErrorStringByID(lastErrorCode);
							CustomToast.makeText(mActivity, errorInfo,Toast.LENGTH_SHORT).show();							
						}
					});
				}
			}
		}
		
	}

	/**
	 * Selects the auto button on the bar that matches the current orientation.
	 */
	public void showAutoButton(boolean isOpen)
	{
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.getAutoButton().setSelected(isOpen);
		} else
		{
			mAutoButton.setSelected(isOpen);
		}
	}
	
	public boolean isPTZOpen()
	{
		return mPTZOpen;
	}

	public void setPTZOpen(boolean isOpen)
	{
		this.mPTZOpen = isOpen;
	}
	
	public boolean isAutoOpen()
	{
		return mIsAutoOpen;
	}

	public void setAutoOpen(boolean isAutoOpen)
	{
		this.mIsAutoOpen = isAutoOpen;
	}
	
	public boolean isZoomOpen()
	{
		return mIsZoomOpen;
	}

	public void setZoomOpen(boolean isZoomOpen)
	{
		this.mIsZoomOpen = isZoomOpen;
	}

	public boolean isFocusOpen()
	{
		return mFocusOpen;
	}

	public void setFocusOpen(boolean focusOpen)
	{
		this.mFocusOpen = focusOpen;
	}

	public boolean isApertureOpen()
	{
		return mApertureOpen;
	}

	public void setApertureOpen(boolean isApertureOpen)
	{
		this.mApertureOpen = isApertureOpen;
	}
	
	public boolean isPresetPointOpen()
	{
		return mPresetPointOpen;
	}

	public void setPresetPointOpen(boolean presetPointOpen)
	{
		this.mPresetPointOpen = presetPointOpen;
	}

	public void showPTZPopFrame()
	{
		mPTZPopFrame.setVisibility(View.VISIBLE);
	}
	
	public void hidePTZPopFrame()
	{
		mPTZPopFrame.setVisibility(View.GONE);
	}
	
	/**
	 * Opening also shows the shared container. Closing hides only this sub-frame, so callers hide
	 * the container separately. The same pattern holds for focus, aperture and preset.
	 */
	public void showZoom(boolean isOpen)
	{
		if (isOpen)
		{
			showPTZPopFrame();
			mPTZPopFocalLengthFrame.setVisibility(View.VISIBLE);
		} else
		{
			mPTZPopFocalLengthFrame.setVisibility(View.GONE);
		}
		
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.getFocalLengthButton().setSelected(isOpen);
		} else
		{
			mFocalLengthButton.setSelected(isOpen);
		}
	}
	
	public void showFocus(boolean isOpen)
	{
		if (isOpen)
		{
			showPTZPopFrame();
			mPTZPopFocusFrame.setVisibility(View.VISIBLE);
		} else
		{
			mPTZPopFocusFrame.setVisibility(View.GONE);
		}
		
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.getFocusButton().setSelected(isOpen);
		} else
		{
			mFocusButton.setSelected(isOpen);
		}
	}
	
	public void showAperture(boolean isOpen)
	{
		if (isOpen)
		{
			showPTZPopFrame();
			mPTZPopApertureFrame.setVisibility(View.VISIBLE);
		} else
		{
			mPTZPopApertureFrame.setVisibility(View.GONE);
		}
		
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.getApertureButton().setSelected(isOpen);
		} else
		{
			mApertureButton.setSelected(isOpen);
		}
	}
	
	/**
	 * The edit field is cleared on each open, so a new entry always starts empty.
	 */
	public void showPresetPoint(boolean isOpen)
	{
		if (isOpen)
		{
			showPTZPopFrame();
			mPTZPopPresetPointFrame.setVisibility(View.VISIBLE);
			mPresetPointEdit.setText("");
		} else {
			mPTZPopPresetPointFrame.setVisibility(View.GONE);
		}
		
		if (GlobalApplication.getInstance().isLandScape())
		{
			mLandControlbar.getPresetPointButton().setSelected(isOpen);
		} else
		{
			mPresetPointButton.setSelected(isOpen);
		}
	}
	
	/**
	 * Must be set before any touch or click, because every handler and doOpenAuto/doCloseAuto call
	 * it directly.
	 */
	public void setOnPTZActionListener(OnPTZActionListener onPTZActionListener)
	{
		this.mOnPTZActionListener = onPTZActionListener;
	}

	/**
	 * Same threading as ptzAction, but for the preset get and set codes.
	 */
	public void ptzPresetAction(int commandID, int index,
			WindowStruct windowStruct)
	{
		new Thread(new PTZPresetRunnable(commandID,index,windowStruct)).start();
	}

	/**
	 * Must be set before any touch in landscape, because both press handlers call it directly
	 * there.
	 */
	public void setTouchLandscapeListener(
			TouchLandscapeListener touchLandscapeListener)
	{
		this.mTouchLandscapeListener = touchLandscapeListener;
	}
	
}
