/*
 * Shows a date and time picker panel placed just under a rectangle that the caller supplies,
 * starting from a year, month, day, hour and minute passed in the intent. The picker listeners
 * keep the five working fields up to date. Tapping the backdrop or pressing Back returns them as
 * the activity result, and also saves them as the default search start or stop time, chosen by
 * IS_START_TIME. When the intent lacks the from_playbackchannelactivity flag, the activity closes
 * itself after about 600 ms with no result.
 */
package com.elvoro.iVMS.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.elvoro.iVMS.R;

public class PickerActivity extends Activity{
	private static final String TAG = "PickerActivity";
	/**
	 * Key for an int array read as year, month, day, hour, minute; indexes 0 to 4 are read
	 * whenever the array is non-empty.
	 */
	public static final String PLAYBACK_TIME = "request_time";
	/**
	 * Key for an int array read as x, y, width, height of the anchor rectangle; when the array is
	 * empty the loop never runs and all four stay 0.
	 */
	public static final String LOCATION_POSITION = "postion";
	public static final String IS_START_TIME = "is_start_time";
	/**
	 * Working copy of the chosen date and time, seeded from the intent and then overwritten by the
	 * picker listeners; mMonth is 0-based, as DatePicker reports it.
	 */
	private int mYear = 0;
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;
	
	private boolean mIsStartTime = false;//true:startTime;false:stopTime

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.date_time_picker);
		Intent intent = getIntent();
		int locationX = 0;
		int locationY = 0;
		int width =  0;
		int height = 0;
		
		mIsStartTime = intent.getBooleanExtra(IS_START_TIME, false);
		
		int[] positionTmp = intent.getIntArrayExtra(LOCATION_POSITION);
		for(int i=0; i<positionTmp.length; i++)
		{
			locationX = positionTmp[0];
			locationY = positionTmp[1];
			width = positionTmp[2];
			height = positionTmp[3];
		}	
		int[] pickerTimeStamp = intent.getIntArrayExtra(PLAYBACK_TIME);
		for(int i = 0; i < pickerTimeStamp.length; i++)
		{
			mYear = pickerTimeStamp[0];
			// The incoming month is lowered by 1 for DatePicker, so 3 becomes 2.
			mMonth = pickerTimeStamp[1] - 1;
			mDay = pickerTimeStamp[2];
			mHour = pickerTimeStamp[3];
			mMinute = pickerTimeStamp[4];
		}	
		Log.e(TAG, "mYear: " + mYear + " mMonth: " + mMonth + " mDay: " + mDay 
				+ " mHour: " + mHour + " mMinute: " + mMinute);
		((RelativeLayout)findViewById(R.id.date_time_parent)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap anywhere on the backdrop outside the panel commits the current values and
				// closes.
				backToMainActivity();
			}
		});	
		// The panel sits at the anchor's x, directly below it, and has the same width; for x=20,
		// y=100, height=40 the top margin is 140.
		LinearLayout dateTimeContainer = (LinearLayout)findViewById(R.id.date_time_container);	
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateTimeContainer.getLayoutParams();
		params.leftMargin = locationX;
		params.topMargin = locationY + height;
		params.width = width;
		dateTimeContainer.setLayoutParams(params);
		// swallow clicks so they don't reach the parent and close the picker
		dateTimeContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		TimePicker timePicker = (TimePicker)findViewById(R.id.time_picker);
		// 24-hour mode keeps mHour at 0 to 23, with no AM/PM conversion.
		timePicker.setIs24HourView(true);	
		timePicker.setCurrentHour(mHour);
		timePicker.setCurrentMinute(mMinute);
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				mHour = hourOfDay;
				mMinute = minute;
			}
		});
		DatePicker datePicker = (DatePicker)findViewById(R.id.date_picker);
		datePicker.init(mYear, 
						mMonth, 
						mDay, 
						new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
			}
		});
		// Without this flag, DelayedFinishTask ends the activity after the delay, with no result
		// set and TimeBarShowInfo left unchanged.
		boolean isFromMain = intent.getBooleanExtra("from_playbackchannelactivity", false);
		Log.i("PickerActivity","PickerActivity isFromMain : " + isFromMain);
		if(!isFromMain)
		{
			DelayedFinishTask task = new DelayedFinishTask();
			task.execute(null,null,null);
		}
		// Clears the flag on this instance's own intent object, so a later read of it returns
		// false.
		intent.putExtra("from_playbackchannelactivity", false);
	}
	/**
	 * Sleeps 600 ms off the UI thread, then finishes the activity on the UI thread in
	 * onPostExecute.
	 */
	private class DelayedFinishTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object... arg0) {
			try {
				Thread.sleep(600);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			PickerActivity.this.finish();
		}
	}
	
	/**
	 * Packs the five working values in the PLAYBACK_TIME order, with the month still 0-based. It
	 * returns them under result code 1 together with the start/stop flag and stores them as the
	 * default search start or stop time.
	 */
	private void backToMainActivity()
	{
		int[] pickerTimeStamp = new int[5];
		pickerTimeStamp[0] = mYear;
		pickerTimeStamp[1] = mMonth;
		pickerTimeStamp[2] = mDay;
		pickerTimeStamp[3] = mHour;
		pickerTimeStamp[4] = mMinute;
		
		Log.i(TAG, "backToMainActivity mYear: " + mYear 
				+ " mMonth: " + mMonth 
				+ " mDay: " + mDay 
				+ " mHour: " + mHour);
		
		Intent intent = new Intent();
		intent.putExtra(IS_START_TIME, mIsStartTime);
		intent.putExtra(PLAYBACK_TIME, pickerTimeStamp);  
		setResult(1, intent);
		if(mIsStartTime)
		{
			TimeBarShowInfo.updateDefaultSearchStartCalendar(pickerTimeStamp);
		}
		else
		{
			TimeBarShowInfo.updateDefaultSearchStopCalendar(pickerTimeStamp);
		}
		finish();
	}
	
    /**
     * Back is handled on key-up and commits the values just like a backdrop tap; every other key
     * falls through to the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	backToMainActivity();
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }
}
