/*
 * Supplies item text for a wheel picker from one of three sources: a day list formatted with a
 * pattern, a year list shown as plain numbers, or a range of whole numbers from a minimum to a
 * maximum. getItem, getItemsCount and getMaximumLength each check the day list first, then the
 * year list, then fall back to the range. A list set by its constructor therefore decides all
 * three answers, and the range fields stay zero in that case.
 */
package com.elvoro.iVMS.playback.widgets;

import java.util.List;

public class NumericWheelAdapter implements WheelAdapter {
  
	private int mMinValue;
	private int mMaxValue;
	private String mFormat;
	private List<Integer> mDayList;
	private List<Integer> mYearList;
	
	public static final int DEFAULT_MAX_VALUE = 9;
	
	private static int DEFAULT_MIN_VALUE = 0;
	
	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	
	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}
	
	
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.mMinValue = minValue;
		this.mMaxValue = maxValue;
		this.mFormat = format;
	}
  
	public NumericWheelAdapter(List<Integer> yearList) {
		mYearList = yearList;
	}
	
	public NumericWheelAdapter(List<Integer> dayList, String format) {
		mDayList = dayList;
		mFormat = format;
	}
  
	@Override
	public String getItem(int position) {
		String text = null;
		int value;
		if (mDayList != null) {
			 // Day entries need a non-null format. Unlike the range branch, the position goes
			 // straight to the list.
			 text =  String.format(mFormat, mDayList.get(position));
		} else if (mYearList != null) {
			text = mYearList.get(position).toString();
		} else {
			// A position outside the range returns null. For example, with the range 1 to 12,
			// position 3 gives value 4.
			if (position >= 0 && position < getItemsCount()) {
				value = mMinValue + position;
				if (mFormat != null) {
					text =  String.format(mFormat, value);
				} else {
					text = Integer.toString(value);
				}
			}
		}
		return text;
	}
  
	@Override
	public int getItemsCount() {
		int count;
		if (mDayList != null) {
			count = mDayList.size();
		} else if (mYearList != null) {
			count = mYearList.size();
		} else {
			// The range is inclusive at both ends, so the default 0 to 9 gives 10 items.
			count = mMaxValue - mMinValue + 1;
		}
		return count;
	}
  
	@Override
	public int getMaximumLength() {
		int len = 0;
		if (mDayList != null) {
			len = 2;
		} else if (mYearList != null) {
			len = 4;
		} else {
			// The width is the digit count of the larger magnitude, plus one for a minus sign when
			// the minimum is negative. For example, -5 to 12 gives 2 + 1 = 3.
			len = Integer.toString(Math.max(Math.abs(mMaxValue),
					Math.abs(mMinValue))).length();
			if (mMinValue < 0) {
				len++;
			}
		}
		return len;
	}
}
