/*
 * Binds a surface to a port of the shared PlayM4 player while the surface exists and unbinds it
 * when the surface is destroyed. The player is taken from GlobalAppManager at construction, and
 * the port is supplied later through setPort. Binding happens only in the surface callbacks, so
 * the port must be set before the surface is created. The gesture callbacks never report a gesture
 * as consumed.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import com.elvoro.iVMS.global.GlobalAppManager;

import org.MediaPlayer.PlayM4.Player;

public class CustomSurfaceView extends SurfaceView implements Callback,
		OnGestureListener {
	private String TAG = "CustomSurfaceView";
	private Player mPlaySDK = null;
	private Surface surface = null;
	/**
	 * A value of -1 means no port is bound; while it stays -1, both surface callbacks leave the
	 * player untouched.
	 */
	private int mPort = -1;
	private boolean mIsPlaying = false;

	public CustomSurfaceView(Context context) {
		super(context);
		initSurfaceView();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurfaceView();
	}

	public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initSurfaceView();
	}

	/**
	 * If the shared player is null here, both surface callbacks do nothing.
	 */
	private void initSurfaceView() {
		mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();
		getHolder().addCallback(this);
	}

	/**
	 * Every gesture callback returns false or does nothing, so touches are never consumed here.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setIsPlaying(boolean isPlaying) {
		this.mIsPlaying = isPlaying;
	}
	
	public void setPort(int port) {
		this.mPort = port;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// If setPort is called after this point, the surface is not bound until the next
		// surfaceCreated; a failed bind is only logged.
		surface = holder.getSurface();
		if (-1 != mPort && surface.isValid() && mPlaySDK != null) {
			if (!mPlaySDK.setVideoWindow(mPort, 0, holder)) {
				Log.e(TAG, "Player setVideoWindow failed!");
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (-1 != mPort && holder.getSurface().isValid() && mPlaySDK != null) {
			// A null holder detaches the player's output before the surface goes away.
			if (!mPlaySDK.setVideoWindow(mPort, 0, null)) {
				Log.e(TAG, "Player releaseVideoWindow failed!");
			}
		}
	}
}
