package com.elvoro.iVMS.exception;

import android.util.Log;

import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Single process-wide bridge from the NetSDK exception callback to any number of app listeners;
 * the SDK callback is registered once, when the instance is first created.
 */
public class SDKExceptionCallBackManager {
	public static String TAG = "SDKExceptionCallBackManager";
	private static SDKExceptionCallBackManager mInstance = null;

	public interface SDKExceptionCallBackListener {
		public void onException(int id, int param, int status);
	}

	private CopyOnWriteArrayList<SDKExceptionCallBackListener> mListenerList = new CopyOnWriteArrayList<SDKExceptionCallBackListener>();

	private SDKExceptionCallBackManager() {
		mListenerList.clear();
		HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(
				new ExceptionCallBack() {

					@Override
					public void fExceptionCallBack(int id, int param, int status) {
						Log.i(TAG, "arg0: " + id);
						// The list is copied on write, so a screen may add or remove its listener
						// while the SDK is delivering an exception.
						for (SDKExceptionCallBackListener listener : mListenerList) {
							listener.onException(id, param, status);
						}

					}
				});
	}

	/**
	 * Lazy creation with no synchronization; two threads calling this first at the same moment
	 * could each build an instance and register the SDK callback twice.
	 */
	public static SDKExceptionCallBackManager getInstance() {
		if (mInstance == null) {
			mInstance = new SDKExceptionCallBackManager();
		}
		return mInstance;
	}

	/**
	 * Duplicates are kept, so the same listener added twice is notified twice. A screen removes
	 * its listener when it is destroyed.
	 */
	public void setCallBackListener(SDKExceptionCallBackListener listener) {
		mListenerList.add(listener);
	}

	public void removeCallBackListener(SDKExceptionCallBackListener listener) {
		mListenerList.remove(listener);
	}
}
