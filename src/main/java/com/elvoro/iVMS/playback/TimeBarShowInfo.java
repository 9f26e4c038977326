/*
 * Keeps the time range used for playback file searches and the time bar's scroll position. The
 * default range is a static start and stop pair shared by every instance, and both slots start out
 * null. setDefaultSearchCalendar therefore has to run before any method reads them. The two update
 * methods edit one end and then move the other so the range stays between one minute and three
 * days. Each instance adds a FileSearch, whose range is used instead of the default when both of
 * its ends are set, and a scroll calendar that starts at the current time.
 */
package com.elvoro.iVMS.playback;

import com.elvoro.iVMS.util.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeBarShowInfo {
    private static final String TAG = "TimeBarShowInfo";

    private final FileSearch mFileSearch;

	private Calendar mScrollCalendar = Calendar.getInstance();
	/**
	 * Index 0 is the search start and index 1 the stop.
	 */
	private static Calendar mDefaultCalendarArray[] = new GregorianCalendar[2];

	// min value 1 min
	public static final long ONE_MINUTE_TIME =  60*1000;
	// max value 3 days
	public static final int PLAYBACK_START_STOP_DAY_SPACE = 3;
	/**
	 * 60,000 ms × 3 × 24 × 60 = 259,200,000 ms, the three-day maximum range.
	 */
	public static final long START_STOP_TIME_SPACE = ONE_MINUTE_TIME * PLAYBACK_START_STOP_DAY_SPACE * 24 * 60;

	public static void initDefaultCalendarArray() {
	}

	public static void initDefaultCalendar(Calendar startCalendar, Calendar stopCalendar) {
		// Copies millisecond values, so the caller's calendars stay separate objects from the
		// shared defaults.
		startCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
		stopCalendar.setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis());
	}

	private static Calendar[] getDefaultCalendarArray() {
		return mDefaultCalendarArray;
	}

	/**
	 * Row 0 is the start and row 1 the stop; columns are year, month, day, hour, minute, with
	 * month shifted to 1 based, so January (0) comes back as 1.
	 */
	public static int[][] getDefaultSearchTime() {
		int[][] timeArray = new int[2][5];
		for (int i = 0; i < 2; i++) {
			timeArray[i][0] = getDefaultCalendarArray()[i].get(Calendar.YEAR);
			timeArray[i][1] = getDefaultCalendarArray()[i].get(Calendar.MONTH) + 1;
			timeArray[i][2] = getDefaultCalendarArray()[i].get(Calendar.DATE);
			timeArray[i][3] = getDefaultCalendarArray()[i].get(Calendar.HOUR_OF_DAY);
			timeArray[i][4] = getDefaultCalendarArray()[i].get(Calendar.MINUTE);
		}
		return timeArray;
	}

	public FileSearch getFileSearch() {
		return mFileSearch;
	}

	public long getScrollTime() {
		return mScrollCalendar.getTimeInMillis();
	}


	public Calendar getSearchFileStartTime() {
		Calendar startCalendar = null;
		// The FileSearch range is used only when both of its ends are set; otherwise the shared
		// default Calendar itself is returned, so a caller that changes it changes the default.
		if (this.getFileSearch().getStartCalendar() != null && this.getFileSearch().getStopCalendar() != null) {
			startCalendar = this.getFileSearch().getStartCalendar();
		} else {
			startCalendar = getDefaultCalendarArray()[0];
		}
		return startCalendar;
	}

	public Calendar getSearchFileStopTime() {
		Calendar stopCalendar = null;
		if (this.getFileSearch().getStartCalendar() != null && this.getFileSearch().getStopCalendar() != null) {
			stopCalendar = this.getFileSearch().getStopCalendar();
		} else {
			stopCalendar = getDefaultCalendarArray()[1];
		}
		return stopCalendar;
	}

	public static void setDefaultSearchCalendar() {
		// Stop becomes now and start becomes the same minute three days earlier with seconds
		// zeroed; a date of 2 minus 3 is rolled back into the previous month by the lenient
		// Calendar.
		getDefaultCalendarArray()[1] = Calendar.getInstance();
		
		int year = getDefaultCalendarArray()[1].get(Calendar.YEAR);
		int month = getDefaultCalendarArray()[1].get(Calendar.MONTH);
		int day = getDefaultCalendarArray()[1].get(Calendar.DATE);
		int hour = getDefaultCalendarArray()[1].get(Calendar.HOUR_OF_DAY);
		int min = getDefaultCalendarArray()[1].get(Calendar.MINUTE);
		
		getDefaultCalendarArray()[1].set(Calendar.MONTH, month);

		getDefaultCalendarArray()[0] = Calendar.getInstance();
		getDefaultCalendarArray()[0].set(year, month, day - PLAYBACK_START_STOP_DAY_SPACE, hour, min, 0);
	}

	/**
	 * Joins the five fields of a getDefaultSearchTime row with '-' between date parts, two spaces,
	 * then ':' between hour and minute, passing every field after the year through Utility.pad.
	 */
	public static String createTimeString(int[] time) {
		return time[0] + "-" + Utility.pad(time[1]) + "-" + Utility.pad(time[2]) + "  " + Utility.pad(time[3]) + ":"
				+ Utility.pad(time[4]);
	}

	/**
	 * Copies the time instead of keeping the caller's object; a null calendar leaves the scroll
	 * position unchanged.
	 */
	public void setScrollCalendarByCallBack(Calendar calendar) {
		if (calendar != null) {
			mScrollCalendar.setTimeInMillis(calendar.getTimeInMillis());
		}
	}

	public void updateDefaultScrollCalendar() {
		mScrollCalendar.setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis());
	}

	/**
	 * timeArray month is passed straight to Calendar.MONTH, so it must already be 0 based, unlike
	 * the output of getDefaultSearchTime.
	 */
	public static void updateDefaultSearchStartCalendar(int[] timeArray) {
		getDefaultCalendarArray()[0].set(Calendar.YEAR, timeArray[0]);
		getDefaultCalendarArray()[0].set(Calendar.MONTH, timeArray[1]);
		getDefaultCalendarArray()[0].set(Calendar.DATE, timeArray[2]);
		getDefaultCalendarArray()[0].set(Calendar.HOUR_OF_DAY, timeArray[3]);
		getDefaultCalendarArray()[0].set(Calendar.MINUTE, timeArray[4]);
		getDefaultCalendarArray()[0].set(Calendar.SECOND, 0);

		// Moves the stop to keep the range in bounds: a start four days before the stop makes the
		// stop start plus three days, and a stop under a minute after the start, or before it,
		// becomes start plus one minute.
		if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE) {
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis()
					+ START_STOP_TIME_SPACE);
		} else if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME) {
			getDefaultCalendarArray()[1].setTimeInMillis(getDefaultCalendarArray()[0].getTimeInMillis()
					+ ONE_MINUTE_TIME);

		}
	}

	public static void updateDefaultSearchStopCalendar(int[] timeArray) {
		getDefaultCalendarArray()[1].set(Calendar.YEAR, timeArray[0]);
		getDefaultCalendarArray()[1].set(Calendar.MONTH, timeArray[1]);
		getDefaultCalendarArray()[1].set(Calendar.DATE, timeArray[2]);
		getDefaultCalendarArray()[1].set(Calendar.HOUR_OF_DAY, timeArray[3]);
		getDefaultCalendarArray()[1].set(Calendar.MINUTE, timeArray[4]);
		getDefaultCalendarArray()[1].set(Calendar.SECOND, 0);

		// Same bounds as for the start, but here the start moves: a stop four days after the start
		// pulls the start to stop minus three days, and a stop under a minute after the start puts
		// the start one minute before it.
		if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() > START_STOP_TIME_SPACE) {
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis()
					- START_STOP_TIME_SPACE);
		} else if (getDefaultCalendarArray()[1].getTimeInMillis() - getDefaultCalendarArray()[0].getTimeInMillis() < ONE_MINUTE_TIME) {
			getDefaultCalendarArray()[0].setTimeInMillis(getDefaultCalendarArray()[1].getTimeInMillis()
					- ONE_MINUTE_TIME);
		}
	}

	public TimeBarShowInfo() {
		// Each instance gets its own FileSearch, while the default range stays shared by all
		// instances.
		mFileSearch = new FileSearch();
	}
}
