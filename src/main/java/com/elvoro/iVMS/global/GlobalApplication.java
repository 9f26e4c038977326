/*
 * An Application subclass that stores itself in a static field during onCreate, so getInstance
 * returns null before the framework creates it. Otherwise it is a shared store for screen and
 * layout measurements, device and orientation flags, three padding rectangles, a Handler and a
 * running flag. Other code writes these through the setters and reads them back unchanged; nothing
 * here computes them. Until something sets them, the ints are 0 and the Rects and Handler are
 * null. The InfoManager and the ConnectivityManager are each built on first request and kept for
 * later calls.
 */
package com.elvoro.iVMS.global;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.elvoro.iVMS.info.InfoManager;

public class GlobalApplication extends Application {
	/**
	 * Both flags are set only through the setters; nothing in this class reads them from the
	 * device configuration.
	 */
	private boolean mIsTablet;
	private boolean mIsLandScape;
	/**
	 * Stays false until setProcessRunning(true) is called.
	 */
	private boolean mIsProcessRunning = false;

	private int mControlbarHeight;
	private int mStatusBarHeight;
	private int mToolbarHeight;
	private int mWindowInfoHeight;
	private int mWindowSpace;
	private int mSurfaceViewFramePadding;
	private int mTitlebarHeight;
	private int mLandscapeControlWidth;
	private int mLandscapeControlHeight;
	private int mLiveWindowHeight;
	private int mLiveWindowWidth;
	private int mAllLiveContainerHeight;

	/**
	 * These three Rects are stored by reference, so if a caller changes a Rect after setting it,
	 * the getters return the changed bounds.
	 */
	private Rect mSkatePaddingRect;
	private Rect mLiveWindowPaddingRect;
	private Rect mControlBarPaddingRect;

	/**
	 * Null until setHandler is called; messages go to whichever thread the caller created it on.
	 */
	private Handler mHandler;

	// 定义屏幕宽高度
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Assigned in onCreate, so components created after the Application can reach it through
	 * getInstance.
	 */
	private static GlobalApplication singleton;

	private InfoManager mInfoManager;

	private ConnectivityManager mConnectivityManager;

	public static GlobalApplication getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned after super.onCreate, before any activity or service in this process runs, so
		// they can call getInstance safely.
		singleton = this;
	}

	public Rect getSkateRect() {
		return mSkatePaddingRect;
	}

	public Rect getControlBarRect() {
		return mControlBarPaddingRect;
	}

	public void setSkateRect(Rect skateRect) {
		mSkatePaddingRect = skateRect;
	}

	public void setControlBarRect(Rect controlBarRect) {
		mControlBarPaddingRect = controlBarRect;
	}

	public Rect getLiveRect() {
		return mLiveWindowPaddingRect;
	}

	public void setLiveRect(Rect liveRect) {
		mLiveWindowPaddingRect = liveRect;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		mScreenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		mScreenHeight = screenHeight;
	}

	public boolean isTablet() {
		return mIsTablet;
	}

	public void setIsTablet(boolean isTablet) {
		mIsTablet = isTablet;
	}

	public boolean isLandScape() {
		return mIsLandScape;
	}

	public void setIsLandScape(boolean isLandScape) {
		mIsLandScape = isLandScape;
	}

	public int getStatusBarHeight() {
		return mStatusBarHeight;
	}

	public void setStatusBarHeight(int statusBarHeight) {
		mStatusBarHeight = statusBarHeight;
	}

	public int getToolbarHeight() {
		return mToolbarHeight;
	}

	public void setToolbarHeight(int toolbarHeight) {
		mToolbarHeight = toolbarHeight;
	}

	public int getWindowInfoHeight() {
		return mWindowInfoHeight;
	}

	public void setWindowInfoHeight(int windowInfoHeight) {
		mWindowInfoHeight = windowInfoHeight;
	}

	public int getWindowSpace() {
		return mWindowSpace;
	}

	public void setWindowSpace(int windowSpace) {
		mWindowSpace = windowSpace;
	}

	public int getControlbarHeight() {
		return mControlbarHeight;
	}

	public void setControlbarHeight(int controlbarHeight) {
		mControlbarHeight = controlbarHeight;
	}

	public void setSurfaceFramePadding(int surfaceViewFramePadding) {
		mSurfaceViewFramePadding = surfaceViewFramePadding;
	}

	public int getSurfaceFramePadding() {
		return mSurfaceViewFramePadding;
	}

	public int getTitlebarHeight() {
		return mTitlebarHeight;
	}

	public void setTitlebarHeight(int titlebarHeight) {
		mTitlebarHeight = titlebarHeight;
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public int getLandscapeControlWidth() {
		return mLandscapeControlWidth;
	}

	public void setLandscapeControlWidth(int landscapeControlWidth) {
		mLandscapeControlWidth = landscapeControlWidth;
	}

	public int getLandscapeControlHeight() {
		return mLandscapeControlHeight;
	}

	public void setLandscapeControlHeight(int landscapeControlHeight) {
		mLandscapeControlHeight = landscapeControlHeight;
	}

	public int getLiveWindowHeight() {
		return mLiveWindowHeight;
	}

	public void setLiveWindowHeight(int liveWindowHeight) {
		mLiveWindowHeight = liveWindowHeight;
	}

	public int getLiveWindowWidth() {
		return mLiveWindowWidth;
	}

	public void setLiveWindowWidth(int liveWindowWidth) {
		mLiveWindowWidth = liveWindowWidth;
	}

	/**
	 * Built on the first call with this Application as its context; later calls return the same
	 * object.
	 */
	public InfoManager getInfoManager() {
		if (mInfoManager == null) {
			mInfoManager = new InfoManager(this);
		}
		return mInfoManager;
	}

	/**
	 * The getter and setter names say "window container", but they read and write
	 * mAllLiveContainerHeight.
	 */
	public int getAllWindowContainerHeight() {
		return mAllLiveContainerHeight;
	}

	public void setAllWindowContainerHeight(int allLiveContainerHeight) {
		this.mAllLiveContainerHeight = allLiveContainerHeight;
	}

	public boolean isProcessRunning() {
		return mIsProcessRunning;
	}

	/**
	 * Only a stored flag; this class does nothing else when it changes.
	 */
	public void setProcessRunning(boolean isRunning) {
		mIsProcessRunning = isRunning;
	}

	/**
	 * Looked up once through getSystemService and cached for later calls.
	 */
	public ConnectivityManager getConnectivityManager() {
		if (mConnectivityManager == null) {
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return mConnectivityManager;
	}
}
