package com.elvoro.iVMS.playback;

import java.util.Calendar;

/**
 * One recorded file found by FileSearch: its type and its start and stop times. The Calendars are
 * kept as given and never changed here.
 */
public class FileInfo {
	private byte mFileType;
	private Calendar mStartTime;
	private Calendar mStopTime;

	public FileInfo(byte fileType, Calendar start, Calendar stop) {
		mFileType = fileType;
		mStartTime = start;
		mStopTime = stop;
	}

	/**
	 * The stored Calendars themselves are returned, so changing one changes this record too.
	 */
	public Calendar getStartTime() {
		return mStartTime;
	}

	public Calendar getStopTime() {
		return mStopTime;
	}
}
