/*
 * Shows a three-state check box (ALL, SOME, NO) as a background drawable and remembers the state
 * last applied, so getCheckBoxType reports what is drawn. The state is first read from the
 * CustomCheckBox styled attribute and can later be changed through setCheckBoxType.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvoro.iVMS.R;

public class CheckBoxImageView extends ImageView {
	public static final int ALL = 0;
	public static final int SOME = 1;
	public static final int NO = 2;
	private int mStatus = NO;

	public CheckBoxImageView(Context context) {
		this(context, null);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.customCheckBoxStyle);
	}

	public CheckBoxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomCheckBox, defStyleAttr, 0);
		// An unset state falls back to NO.
		setBackGroundType(typedArray.getInt(R.styleable.CustomCheckBox_state, NO));
		typedArray.recycle();
	}
	
	/**
	 * Keeps mStatus and the background in step; any value other than the three constants, for
	 * example 5, is stored as NO and drawn as the empty box, so mStatus never leaves the three
	 * constants.
	 */
	private void setBackGroundType(int type) {
		switch(type) {
		case ALL:
			mStatus = ALL;
			setBackgroundResource(R.drawable.list_box_full);
			break;
		case SOME:
			mStatus = SOME;
			setBackgroundResource(R.drawable.list_box_half);
			break;
		case NO:
			mStatus = NO;
			setBackgroundResource(R.drawable.list_box_empty);
			break;
		default:
			mStatus = NO;
			setBackgroundResource(R.drawable.list_box_empty);
			break;
		}
	}
	
	public int getCheckBoxType() {
		return mStatus;
	}
	
	/**
	 * Uses the same mapping, so an out-of-range argument reads back as NO.
	 */
	public void setCheckBoxType(int mCheckBoxType) {
		setBackGroundType(mCheckBoxType);
	}
}
