/*
 * Keeps one shared instance that records an error code per calling thread, and turns native SDK
 * error codes into user-facing text from the app's string resources. Code that fails calls
 * setLastError on its own thread, and a later getLastError on that same thread reads the code
 * back; other threads see their own value or 0. getErrorString is static and needs no instance.
 * Known codes map to dedicated strings, and anything else, including a lookup that throws, ends as
 * the generic error_code label followed by a colon and the number.
 */
package com.elvoro.iVMS.util;

import android.content.res.Resources;

import com.hikvision.netsdk.SDKError;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.global.GlobalApplication;

public class ErrorManager {
	
	/**
	 * Created lazily by getInstance; because the getter is synchronized, concurrent first calls
	 * share one object.
	 */
	private static ErrorManager mInstance;
	public static int NO_ERROR = 0;
	/**
	 * Each thread gets its own slot, so a code set on one thread is never seen by getLastError on
	 * another.
	 */
	private ThreadLocal<Integer> mThreadLocal = new ThreadLocal<Integer>();
	
	private ErrorManager() {
	}
	
	public static synchronized ErrorManager getInstance() {
		if (mInstance == null) {
			mInstance = new ErrorManager();
		}
		return mInstance;
	}
	
	public void setLastError(int error) {
		mThreadLocal.set(error);
	}
	
	public int getLastError(){
		Integer error = mThreadLocal.get();
		// An unset slot is null, which is reported as 0, the same value NO_ERROR holds.
		return error == null ? 0 : error.intValue();
	}
	
	public static String getErrorString(final int errorCode) {
		String errorString = null;
		// GlobalApplication.getInstance() must be non-null by the time this runs, or the call
		// fails before any lookup.
		Resources res = GlobalApplication.getInstance().getResources();
		
		switch(errorCode) {
			// Leaves errorString null, so the fallback below still produces the generic text with
			// code 0 rather than returning null.
			case SDKError.NET_DVR_NOERROR:
				break;
			case SDKError.NET_DVR_PASSWORD_ERROR:  // user name or password error
				try {
					errorString = res.getString(R.string.sdk_password_error);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NOENOUGHPRI:  // no permission
				try {
					errorString = res.getString(R.string.sdk_not_enough_permission);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_CHANNEL_ERROR:
				try {
					errorString = res.getString(R.string.sdk_channo_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_OVER_MAXLINK:  // max num of links
				try {
					errorString = res.getString(R.string.sdk_overmaxlink_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NETWORK_FAIL_CONNECT:
				try {
					errorString = res.getString(R.string.sdk_netconnectfail_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NETWORK_SEND_ERROR:
				try {
					errorString = res.getString(R.string.sdk_netsenderr_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NETWORK_RECV_ERROR:
				try {
					errorString = res.getString(R.string.sdk_netrecerr_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NETWORK_RECV_TIMEOUT:
				try {
					errorString = res.getString(R.string.sdk_netrectimeout_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NETWORK_ERRORDATA:
				try {
					errorString = res.getString(R.string.sdk_netdataerr_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_OPERNOPERMIT:  // operation is not permited
				try {
					errorString = res.getString(R.string.sdk_opernopermit_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_COMMANDTIMEOUT:
				try {
					errorString = res.getString(R.string.sdk_dvr_command_timeout);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_NOSUPPORT: // dvr device does not support
				try {
					errorString = res.getString(R.string.sdk_dvrnosupport_err);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_DVRNORESOURCE: // no resource on device
				try {
					errorString = res.getString(R.string.sdk_dvr_no_resource);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_DVRVOICEOPENED: // two-way audio occupied
				try {
					errorString = res.getString(R.string.sdk_two_way_audio_occupied);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_DDNS_DEVOFFLINE:
				try {
					errorString = res.getString(R.string.sdk_ddns_device_offline);
				} catch (Exception e) {
				}
				break;
			case SDKError.NET_DVR_DDNS_INTER_ERROR:
				try {
					errorString = res.getString(R.string.sdk_ddns_inter_error);
				} catch (Exception e) {
				}
				break;
			default:
				// For a label of Error and a code of 17, the format gives Error:17.
				try {
					errorString = String.format("%1$s:%2$d", res.getString(R.string.error_code), errorCode);
				} catch (Exception e) {
				}
				break;
		}
		// Catches every path that left the text null: the no-error case and any lookup above that
		// threw. This call is outside a try, so a missing error_code string throws from here.
		if (errorString == null) {
			errorString = String.format("%1$s:%2$d", res.getString(R.string.error_code), errorCode);
		}
		return errorString;
	}
}
