package com.elvoro.iVMS.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds a window's surface and info text. The selected flag is the only record of the current
 * window; a selected window draws a frame over its children.
 */
public class WindowLinearLayout extends LinearLayout {
	/**
	 * In pixels, not dp.
	 */
	private static final int FRAME_WIDTH = 3;

	private boolean mIsWindowSelected = false;
	private Paint mFramePaint;

	public WindowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFramePaint = new Paint();
		mFramePaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(FRAME_WIDTH);
		setWillNotDraw(false);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children so the frame lies over the surface.
		super.dispatchDraw(canvas);
		if (mIsWindowSelected) {
			// A stroke is centred on its path. Insetting by half the width, 1.5 px here, keeps the
			// whole 3 px frame inside the view.
			float half = FRAME_WIDTH / 2f;
			canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mFramePaint);
		}
	}

	public boolean isWindowSelected() {
		return mIsWindowSelected;
	}

	public void setWindowSelected(boolean isSelected) {
		mIsWindowSelected = isSelected;
		invalidate();
	}
}
