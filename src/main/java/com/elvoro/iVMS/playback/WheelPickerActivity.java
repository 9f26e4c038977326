/*
 * Shows a five-wheel year, month, day, hour and minute picker, placed on screen from coordinates
 * the caller passes, and publishes each settled selection. onCreate binds the views, init reads
 * the requested time and placement from the intent, setPickerViews fills the wheels and selects
 * that time, and setListeners wires taps, the back key and scrolling, in that order because each
 * step uses fields the one before it set. When any wheel stops scrolling, the handler clamps the
 * day to the selected month's length and copies the wheel positions into the m* time fields.
 * updateDisplay then writes them to the activity result, to TimeBarShowInfo's start or stop
 * calendar, and to the static PlayBackChannelActivity.
 */
package com.elvoro.iVMS.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.playback.widgets.NumericWheelAdapter;
import com.elvoro.iVMS.playback.widgets.OnWheelChangedListener;
import com.elvoro.iVMS.playback.widgets.OnWheelScrollListener;
import com.elvoro.iVMS.playback.widgets.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WheelPickerActivity extends Activity {

    private static final String TAG = "WheelPickerActivity";
    /**
     * Intent key for the five-int time array, read as {year, month 1-12, day, hour, minute} and
     * written back by updateDisplay with the month as its 0-based wheel index.
     */
    protected static final String PLAYBACK_TIME = "request_time";
    /**
     * Intent key for {left margin, top margin, width, bar height}, which init uses to place the
     * wheel container.
     */
    protected static final String LOCATION_POSITION = "postion";
    protected static final String IS_START_TIME = "is_start_time";
    /**
     * Years shown by mYears, in wheel order, so a year item index maps to a year only through this
     * list.
     */
    private List<Integer> mCurYearList;
    private WheelView mYears;
    private WheelView mMonths;
    private WheelView mDays;
    private WheelView mHours;
    private WheelView mMins;
    private RelativeLayout dateTimeParent;
    private LinearLayout dateTimeContainer;
    // selected year
	private int mYear = 0;
    /**
     * Cached result of the last isLeapYear call; the scroll handler refreshes it from the year
     * wheel before any day clamping.
     */
    private boolean mIsLeapYear;

	/**
	 * The month is a 0-based wheel index (0 is January), while mDay is 1-based, one above its day
	 * wheel item.
	 */
	private int mMonth = 0;
	private int mDay = 0;
	private int mHour = 0;
	private int mMinute = 0;

	// whether the time is for start or stop time
	private boolean mIsStartTime = false;

	// reference to current PlayBackChannelActivity
	protected static PlayBackChannelActivity mPlayBackChannelActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepicker_layout);
		// findViews must run first because init sizes dateTimeContainer, and init must precede
		// setPickerViews, which selects the mYear..mMinute values it reads.
		findViews();
		init();
		setPickerViews();
		setListeners();
	}

	private void backToMainActivity() {
		this.finish();
	}

	// Bind view component
	private void findViews()
	{
		mYears = (WheelView) findViewById(R.id.year_picker_view);
		mMonths = (WheelView) findViewById(R.id.month_picker_view);
		mDays = (WheelView) findViewById(R.id.day_picker_view);
		mHours = (WheelView) findViewById(R.id.hour_picker_view);
		mMins = (WheelView) findViewById(R.id.minute_picker_view);
		dateTimeParent = (RelativeLayout) findViewById(R.id.date_time_parent);
		dateTimeContainer = (LinearLayout) findViewById(R.id.date_time_picker_layout);
	}


	private void init()
	{
		Intent lIntent = getIntent();
		mIsStartTime = lIntent.getBooleanExtra(IS_START_TIME, false);
		int[] tmpArrays = lIntent.getIntArrayExtra(PLAYBACK_TIME);
		// Each pass assigns the same fixed indices, so the array needs at least five entries, and
		// an empty array leaves every field at zero. The month is shifted to 0-based here, so 3
		// becomes item 2.
		for (int i = 0; i < tmpArrays.length; i++)
		{
			mYear = tmpArrays[0];
			mMonth = tmpArrays[1] - 1;
			mDay = tmpArrays[2];
			mHour = tmpArrays[3];
			mMinute = tmpArrays[4];
		}
		int lMarginLeft = 0;
		int lMarginTop = 0;
		int lWidth = 0;
		int lShowBarHeight = 0;
		tmpArrays = lIntent.getIntArrayExtra(LOCATION_POSITION);
		// As above, the placement array needs at least four entries, and an empty one leaves the
		// container at the top-left with zero width.
		for (int i = 0; i < tmpArrays.length; i++)
		{
			lMarginLeft = tmpArrays[0];
			lMarginTop = tmpArrays[1];
			lWidth = tmpArrays[2];
			lShowBarHeight = tmpArrays[3];
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dateTimeContainer.getLayoutParams();
		layoutParams.leftMargin = lMarginLeft;
        // With top 200, bar height 80 and status bar 50, the margin is 280 on a tablet and 230
        // otherwise.
        if (GlobalApplication.getInstance().isTablet()) {
            layoutParams.topMargin = lMarginTop + lShowBarHeight;
        }else{
            layoutParams.topMargin = lMarginTop + lShowBarHeight - GlobalApplication.getInstance().getStatusBarHeight();
        }
		layoutParams.width = lWidth;
		dateTimeContainer.setLayoutParams(layoutParams);
		boolean isFromMain = getIntent().getBooleanExtra("from_playbackchannelactivity", false);
		Log.i(TAG, "WheelPickerActivity isFromMain : " + isFromMain);
		// When not launched from the channel screen, the picker closes itself after the short
		// delay in DelayedFinishTask.
		if (!isFromMain){
			new DelayedFinishTask().execute(null,null,null);
		}
		// Clears the flag on this activity's intent, so later reads of getIntent here see false.
		getIntent().putExtra("from_playbackchannelactivity", false);
	}

	// Check if it's leap year
	private boolean isLeapYear(int year) {
	    // Gregorian rule: year 400 is leap, year 100 is not (divisible by 100 but not 400), year 4
	    // is.
	    if ((year % 400 == 0) || ((year % 4 == 0) && (year % 100 != 0))) {
	        mIsLeapYear = true;
	    } else {
	        mIsLeapYear = false;
	    }
	    return mIsLeapYear;
	}

    // Set listeners
    private void setListeners() {
        // A tap that reaches the parent layout around the wheels closes the picker, keeping
        // whatever result was last set.
        dateTimeParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToMainActivity();
			}
        });

        // Left empty, so nothing happens mid-scroll; all clamping and publishing wait for
        // onScrollingFinished.
        OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        };
        mYears.addChangingListener(wheelChangedListener);
        mMonths.addChangingListener(wheelChangedListener);
        mDays.addChangingListener(wheelChangedListener);
        mHours.addChangingListener(wheelChangedListener);
        mMins.addChangingListener(wheelChangedListener);

        OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Read from the year wheel before branching, so the year branch and every February
                // clamp below test the year now selected.
                mIsLeapYear = isLeapYear(mCurYearList.get(mYears.getCurrentItem()));
                if (wheel.equals(mYears)) {
					// The 29th of February (month item 1, day item 28) in a non-leap year is moved
					// back to the 28th.
					if (1 == mMonths.getCurrentItem()
							&& 28 == mDays.getCurrentItem() && !mIsLeapYear) {
						mDays.setCurrentItem(27, true);
						// The animated clamp leaves item 28 current until its scroll ends, so
						// 28 - 1 + 1 is the 28th, the day the wheel settles on.
						mDay = mDays.getCurrentItem() - 1 + 1;
					}
					mYear = mCurYearList.get(mYears.getCurrentItem());
				} else if (wheel.equals(mMonths)) {
					// Month items 3, 5, 8 and 10 are April, June, September and November, the
					// 30-day months, and item 1 is February; every other month keeps day 31.
					switch (mMonths.getCurrentItem()) {
					case 1:
						// Day item 30 (the 31st) in February becomes the 29th in a leap year and
						// the 28th otherwise. An animated setCurrentItem keeps the old item current
						// until its scroll ends, so each clamp here and below subtracts the items it
						// moves from the old item: mDay is the day the wheel settles on (30 - 2 + 1
						// = 29, 30 - 3 + 1 = 28), and the settled day wheel stores item + 1 again.
						if (30 == mDays.getCurrentItem()) {
							if (mIsLeapYear) {
								mDays.setCurrentItem(28, true);
								mDay = mDays.getCurrentItem() - 2 + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() - 3 + 1;
							}
						} else if (29 == mDays.getCurrentItem()) {
							if (mIsLeapYear) {
								mDays.setCurrentItem(28, true);
								mDay = mDays.getCurrentItem() - 1 + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() - 2 + 1;
							}
						} else if (28 == mDays.getCurrentItem()) {
							if (mIsLeapYear) {
								// In a leap year day item 28 is the valid 29th, so no clamp is
								// needed.
								mDay = mDays.getCurrentItem() + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() -1 + 1;
							}
						}
						break;
					case 3:
					case 5:
					case 8:
					case 10:
						if (30 == mDays.getCurrentItem()) {
							mDays.setCurrentItem(29, true);
							mDay = mDays.getCurrentItem() -1 + 1;
						}
						break;
					case 0:
					case 2:
					case 4:
					case 6:
					case 7:
					case 9:
					case 11:
					default:
						break;
					}
					// When no clamp ran, mDay keeps its value because the day wheel did not move.
					mMonth = mMonths.getCurrentItem();
				} else if (wheel.equals(mDays)) {
					// Applies the same month-length rules as the month branch, but to a day the
					// user just scrolled to.
					if (30 == mDays.getCurrentItem()) {
						if (1 == mMonths.getCurrentItem()) {
							if (mIsLeapYear){
								mDays.setCurrentItem(28, true);
								mDay = mDays.getCurrentItem() - 2 + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() - 3 + 1;
							}
						} else if (3 == mMonths.getCurrentItem()
								|| 5 == mMonths.getCurrentItem()
								|| 8 == mMonths.getCurrentItem()
								|| 10 == mMonths.getCurrentItem()) {
							mDays.setCurrentItem(29, true);
							mDay = mDays.getCurrentItem() - 1 + 1;
						} else {
							// Day item 30 (the 31st) stands in 31-day months.
							mDay = mDays.getCurrentItem() + 1;
						}
					} else if (29 == mDays.getCurrentItem()) {
						if (1 == mMonths.getCurrentItem()) {
							if (mIsLeapYear){
								mDays.setCurrentItem(28, true);
								mDay = mDays.getCurrentItem() - 1 + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() - 2 + 1;
							}
						} else {
							mDay = mDays.getCurrentItem() + 1;
						}
					} else if (28 == mDays.getCurrentItem()) {
						if (1 == mMonths.getCurrentItem()) {
							if (mIsLeapYear){
								mDay = mDays.getCurrentItem() + 1;
							} else {
								mDays.setCurrentItem(27, true);
								mDay = mDays.getCurrentItem() - 1 + 1;
							}
						} else {
							mDay = mDays.getCurrentItem() + 1;
						}
					} else {
						mDay = mDays.getCurrentItem() + 1;
					}
				} else if (wheel.equals(mHours)) {
					// Hour and minute adapters start at 0, so the item index is the value itself.
					mHour = mHours.getCurrentItem();
				} else if (wheel.equals(mMins)) {
					mMinute = mMins.getCurrentItem();
				}

				// Runs after every finished scroll of any wheel, so the whole time is republished
				// each time.
				updateDisplay();

			}
        };
        mYears.addScrollingListener(wheelScrollListener);
        mMonths.addScrollingListener(wheelScrollListener);
        mDays.addScrollingListener(wheelScrollListener);
        mHours.addScrollingListener(wheelScrollListener);
        mMins.addScrollingListener(wheelScrollListener);
    }

	// Build the wheels around the current year and select the requested time
	private void setPickerViews()
	{
		Calendar c = Calendar.getInstance();
		// Get current year
		int curYear = c.get(Calendar.YEAR);
		mIsLeapYear = isLeapYear(curYear);
		// The list runs from curYear - 49 to curYear + 50 inclusive, 100 entries, with the current
		// year at index 49.
		int startYearCounted = 50;
		int stopYearCounted = 50;
		int startYear = curYear - startYearCounted + 1;
		int stopYear = curYear + stopYearCounted;
		mCurYearList = new ArrayList<Integer>();

		for (int i = startYear; i < stopYear + 1; i++)
		{
			mCurYearList.add(i);
		}

		// Only the other four wheels are set cyclic here.
		mYears.setAdapter(new NumericWheelAdapter(mCurYearList));
		mMonths.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        mMonths.setCyclic(true);

        mDays.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        mDays.setCyclic(true);

		mHours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mHours.setCyclic(true);

		mMins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mMins.setCyclic(true);

		// Linear search for the requested year; if mYear lies outside the 100-year range, the loop
		// selects no year item.
		for (int i = 0; i < mCurYearList.size(); i++)
		{
			if (mCurYearList.get(i) == mYear)
			{
				mYears.setCurrentItem(i);
				break;
			}
		}
		mMonths.setCurrentItem(mMonth);
		// The day adapter starts at 1, so day 15 is item 14.
		mDays.setCurrentItem(mDay - 1);
		mHours.setCurrentItem(mHour);
		mMins.setCurrentItem(mMinute);
	}

	private void updateDisplay()
	{
		// The month goes out 0-based, one less than the value init read.
		int[] tmpArray = {mYear, mMonth, mDay, mHour,mMinute};
		Intent dataIntent = new Intent();
		dataIntent.putExtra(IS_START_TIME, mIsStartTime);
		dataIntent.putExtra(PLAYBACK_TIME, tmpArray);
		// Result code 1 with this intent replaces any earlier result, so the caller gets the last
		// settled time.
		this.setResult(1, dataIntent);
		if (mIsStartTime) {
			TimeBarShowInfo.updateDefaultSearchStartCalendar(tmpArray);
		} else {
			TimeBarShowInfo.updateDefaultSearchStopCalendar(tmpArray);
		}
		mPlayBackChannelActivity.updateDisplay();
	}

	/**
	 * Sleeps 600 ms on a background thread, then calls finish from onPostExecute on the UI thread.
	 */
	private class DelayedFinishTask extends AsyncTask {

		@Override
		protected void onPostExecute(Object result) {
			finish();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				Thread.sleep(600);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isDispatched = false;
		// The back key closes the picker and is reported as handled; any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMainActivity();
			isDispatched = true;
		} else {
			isDispatched = super.onKeyUp(keyCode, event);
		}
		return isDispatched;
	}
}
