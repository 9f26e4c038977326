package com.elvoro.iVMS.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elvoro.iVMS.playback.FileInfo;
import com.elvoro.iVMS.realplay.TouchLandscapeListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Playback time scale. The time under the marker at the centre is the current time; recorded files
 * show as segments. A horizontal drag moves the scale, and on release the time under the marker
 * goes to the TimePickedCallBack.
 */
public class TimeBar extends View {
	/**
	 * At 80 dp per hour on a density-2 screen, an hour is 160 px, so one pixel is 22.5 seconds.
	 */
	private static final long ONE_HOUR = 60 * 60 * 1000;
	private static final float HOUR_WIDTH_DP = 80;
	/**
	 * Multiplied by mDensity at use, like the other dp values.
	 */
	private static final float TOUCH_SLOP_DP = 4;

	public interface TimePickedCallBack {
		public void onTimePickedCallback(Calendar time);
	}

	private TimePickedCallBack mTimePickedCallBack;
	private TouchLandscapeListener mTouchLandscapeListener;

	/** Copies of the start and stop of each file, in milliseconds. */
	private ArrayList<long[]> mFileList = new ArrayList<long[]>();
	/**
	 * Epoch milliseconds of the time under the centre marker.
	 */
	private long mCurrentTime = System.currentTimeMillis();

	/**
	 * While frozen, touches still report to the landscape listener but neither move the scale nor
	 * pick a time.
	 */
	private boolean mIsFrozen = false;
	/**
	 * True from down to up. setCurrentTime ignores updates during a drag so that playback progress
	 * does not pull the scale away from the finger.
	 */
	private boolean mIsDragging = false;
	/**
	 * Once the slop is passed, every later move scrolls, however small.
	 */
	private boolean mIsMoved = false;
	private float mLastX;

	private float mDensity;
	private float mHourWidth;
	private Paint mLinePaint, mTextPaint, mFilePaint, mMarkerPaint;

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mHourWidth = HOUR_WIDTH_DP * mDensity;

		mLinePaint = new Paint();
		mLinePaint.setColor(Color.LTGRAY);
		mLinePaint.setStrokeWidth(mDensity);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(11 * mDensity);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mFilePaint = new Paint();
		mFilePaint.setColor(Color.rgb(0x3C, 0x9E, 0x4A));
		mMarkerPaint = new Paint();
		mMarkerPaint.setColor(Color.RED);
		mMarkerPaint.setStrokeWidth(2 * mDensity);
		setBackgroundColor(Color.rgb(0x22, 0x22, 0x22));
	}

	public void setTimeBarCallback(TimePickedCallBack callBack) {
		mTimePickedCallBack = callBack;
	}

	public void setOnTouchLandscapeListener(TouchLandscapeListener listener) {
		mTouchLandscapeListener = listener;
	}

	/**
	 * Copies the start and stop of every file, since the list given is cleared by the next search.
	 */
	public void addFileInfoList(List<FileInfo> fileList) {
		for (FileInfo fileInfo : fileList) {
			mFileList.add(new long[] { fileInfo.getStartTime().getTimeInMillis(),
					fileInfo.getStopTime().getTimeInMillis() });
		}
		invalidate();
	}

	public void reset() {
		mFileList.clear();
		invalidate();
	}

	/**
	 * Keeps only the time of the given Calendar. A null time, or any time while the user drags the
	 * scale, is ignored.
	 */
	public void setCurrentTime(Calendar time) {
		if (null == time || mIsDragging) {
			return;
		}
		mCurrentTime = time.getTimeInMillis();
		invalidate();
	}

	public void setFrozen(boolean isFrozen) {
		mIsFrozen = isFrozen;
		// Freezing ends a drag in progress. setCurrentTime then works again, and the release picks
		// nothing because isPicked needs mIsDragging.
		if (isFrozen) {
			mIsDragging = false;
		}
	}

	private float timeToX(long time) {
		// The marker is the centre. With an 800 px width and 160 px per hour, a time 30 minutes
		// ahead lands at 400 + 80 = 480.
		return getWidth() / 2f + (time - mCurrentTime) * mHourWidth / ONE_HOUR;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();

		// Recorded files fill the lower half of the bar.
		for (long[] file : mFileList) {
			// Segments are clipped to the view; a file fully off screen gives right <= left and is
			// skipped.
			float left = Math.max(0, timeToX(file[0]));
			float right = Math.min(width, timeToX(file[1]));
			if (right > left) {
				canvas.drawRect(left, height / 2f, right, height, mFilePaint);
			}
		}

		// An hour tick with its label, and a short tick at each half hour.
		long halfWidthTime = (long) (width / 2f / mHourWidth * ONE_HOUR);
		// Ticks start at the whole hour at or before the left edge, in the default time zone.
		Calendar tick = Calendar.getInstance();
		tick.setTimeInMillis(mCurrentTime - halfWidthTime);
		tick.set(Calendar.MINUTE, 0);
		tick.set(Calendar.SECOND, 0);
		tick.set(Calendar.MILLISECOND, 0);
		// Going one hour past the right edge keeps ticks and labels that are only partly visible.
		long lastTime = mCurrentTime + halfWidthTime + ONE_HOUR;
		while (tick.getTimeInMillis() <= lastTime) {
			float x = timeToX(tick.getTimeInMillis());
			canvas.drawLine(x, height / 2f, x, height, mLinePaint);
			canvas.drawText(String.format("%02d:00", tick.get(Calendar.HOUR_OF_DAY)), x,
					height / 2f - 4 * mDensity, mTextPaint);
			float halfX = x + mHourWidth / 2;
			canvas.drawLine(halfX, height * 3 / 4f, halfX, height, mLinePaint);
			tick.add(Calendar.HOUR_OF_DAY, 1);
		}

		// Drawn last so the marker lies over segments and ticks.
		canvas.drawLine(width / 2f, 0, width / 2f, height, mMarkerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (null != mTouchLandscapeListener) {
			mTouchLandscapeListener.onTouchLandscape();
		}
		if (mIsFrozen) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mIsDragging = true;
			mIsMoved = false;
			mLastX = event.getX();
			// Stops the parent from taking a horizontal drag away from the scale.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - mLastX;
			if (mIsMoved || Math.abs(dx) > TOUCH_SLOP_DP * mDensity) {
				mIsMoved = true;
				// Dragging the scale to the right brings earlier times under the marker.
				mCurrentTime -= (long) (dx * ONE_HOUR / mHourWidth);
				// For example, a 16 px drag at 160 px per hour moves the time back 6 minutes.
				mLastX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled touch, or a tap that did not move, picks nothing.
			boolean isPicked = MotionEvent.ACTION_UP == event.getAction() && mIsDragging && mIsMoved;
			mIsDragging = false;
			mIsMoved = false;
			if (isPicked && null != mTimePickedCallBack) {
				// A new Calendar is made on each pick, so the callback may keep it.
				Calendar pickedTime = Calendar.getInstance();
				pickedTime.setTimeInMillis(mCurrentTime);
				mTimePickedCallBack.onTimePickedCallback(pickedTime);
			}
			break;
		default:
			break;
		}
		return true;
	}
}
