/*
 * Static helpers shared by the viewer's screens. They build snapshot file names and the picture
 * folder, read storage and screen measurements, do touch geometry, convert SDK time structs to
 * Calendar and compose the text shown in a play window. The window-text helpers start from the
 * device name, a hyphen and the channel name, then add a localized suffix from the app's
 * resources. format and pad zero-pad to two digits, and getImageName reuses format for its
 * timestamp.
 */
package com.elvoro.iVMS.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.hikvision.netsdk.NET_DVR_TIME;
import com.elvoro.iVMS.R;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.realplay.WindowStruct;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utility {
	public static final String TAG = "Utility";
	
	/**
	 * Calendar's month is 0-based, hence the +1. format pads only one-digit values, so a
	 * millisecond of 7 becomes 07 but 250 stays 250, and the timestamp length can vary.
	 */
	public static String getImageName(String deviceName, String channelName) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int millis = c.get(Calendar.MILLISECOND);
		String time = String.format("%1$d%2$s%3$s%4$s%5$s%6$s%7$s", year, format(month + 1), format(date),
				format(hour), format(minute), format(second), format(millis));
		
		String name = "MCU_" + deviceName + "_" + channelName + "_" + time;
		return name;
	}
	
	public static String getPicturePath() {
		File sdcard = Environment.getExternalStorageDirectory();
		if (sdcard == null) {
			return null;
		}
		final Resources res = GlobalApplication.getInstance().getResources();
		String appName = "iVMS";
		try {
			appName = res.getString(R.string.app_name);
			appName = appName.trim();
		} catch (NotFoundException e) {
			appName = "iVMS";
		}
		// Gives <storage>/<appName>/Picture; the trim above keeps stray spaces in the resource out
		// of the folder name.
		String path = String.format("%1$s/%2$s/Picture", sdcard.getPath(), appName);
		Log.i(TAG, "PATH: " + path);
		File file = new File(path);
		// The result of mkdirs is not checked, so the path is returned even if the folder could
		// not be made.
		if (file != null && !file.exists()) {
			file.mkdirs();
		}
		
		return path;
	}
	
	public static boolean isTablet(DisplayMetrics dm) {
		double x = Math.pow(dm.widthPixels, 2);
		double y = Math.pow(dm.heightPixels, 2);
		// Pixels divided by dots per inch give the diagonal in inches. 1280x800 at 160 dpi is
		// about 1509/160 = 9.4, a tablet; 480x800 at 240 dpi is about 933/240 = 3.9, not one.
		double diagonal = Math.sqrt(x + y) / dm.densityDpi;
		if (diagonal > 6) {
			return true;
		} else {
			return false;
		}
	}
	
	public static boolean isSDCardViable() {
		boolean isViable = false;
		String sdState = Environment.getExternalStorageState();
		// Only the fully mounted state counts, so a read-only mount returns false.
		if (sdState.equals(Environment.MEDIA_MOUNTED)) {
			isViable = true;
		}
		return isViable;
	}
	
	/**
	 * Euclidean distance between two points given as {x, y}; each array needs at least two
	 * entries. (0,0) and (3,4) give 5.
	 */
	public static float calTwoPointerSpace(float[] xy_one, float[] xy_two) {
		float x = xy_one[0] - xy_two[0];
		float y = xy_one[1] - xy_two[1];
		return (float) Math.sqrt(x * x + y * y);
	}
	
	public static int getStatusbarHeight(Context context) {
		//获得状态栏高度
		int statusBarHeight = 0;
		try {
			// Reads the platform's internal resource id for the status bar height by reflection,
			// then converts it to pixels. Any failure prints the trace and leaves 0.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}
	
	/**
	 * The result is a height in pixels. API 13 uses getRealHeight and later
	 * versions getRawHeight through reflection; on failure it returns 0.
	 */
	public static int getTabletDisplayScreenHeight(Activity activity) {
		int height = 0;
		DisplayMetrics dm = new DisplayMetrics();
		@SuppressWarnings("deprecation")
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		
		// Below API 13 the height comes from the metrics filled above. In the reflective branches
		// a failure leaves 0, not that metrics value.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = dm.heightPixels;
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method method = display.getClass().getMethod("getRealHeight");
				height = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				Method method = display.getClass().getMethod("getRawHeight");
				height = (Integer) method.invoke(display);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return height;
	}
	
	public static boolean isPointerInSpace(int x, int y, int top_x, int top_y, int width, int height) {
		boolean inSpace = false;
		// Strict comparisons exclude the edges: with top_x 0 and width 100, x must be 1 to 99 to
		// count.
		if (x > top_x && x < top_x + width && y > top_y && y < top_y + height) {
			inSpace = true;
		}
		return inSpace;
	}
	
	public static  Calendar netSDKTimeToCalendar(NET_DVR_TIME netSdkTime) {
		int year = netSdkTime.dwYear;
		// The SDK month is 1-based while Calendar's is 0-based, so 12 becomes 11, December. The
		// calendar uses the default time zone.
		int month = netSdkTime.dwMonth - 1;
		int day = netSdkTime.dwDay;
		int hour = netSdkTime.dwHour;
		int minute = netSdkTime.dwMinute;
		int second = netSdkTime.dwSecond;
		Calendar calendar = new GregorianCalendar(year,month,day,hour,minute,second);
		return calendar;
	}
	
	public static String format(int x) {
		String s = "" + x;
		// Adds a leading zero only to one-character strings: 5 gives 05, 123 stays 123, and -5
		// stays -5.
		if(s.length() == 1)
			s = "0" + s;
		return s;
	}
	
	/**
	 * Marks the window's stream setup as successful, then shows device-channel and the text of
	 * resource id in the window's info text. id must name a string resource, or getString throws.
	 */
	public static void updateOSD(WindowStruct selectedWindow, DeviceInfo dev, ChannelInfo vendorChannelInfo, int id) {
		selectedWindow.setStreamConfigSuccess(true);
		StringBuilder configureInfo = new StringBuilder();
		configureInfo.append(dev.getName());
		configureInfo.append("-");
		configureInfo.append(vendorChannelInfo.getName());
		configureInfo.append(" ");
		Resources res = GlobalApplication.getInstance().getResources();
		String str = res.getString(id);
		configureInfo.append(str);
		selectedWindow.getPlayViewItemContainer().getWindowInfoText().setText(configureInfo.toString());
		selectedWindow.getPlayViewItemContainer().getWindowInfoText().requestLayout();
	}
	
	/*
	 * window info text
	 * */
	public static String playBackText(DeviceInfo dev,ChannelInfo channel) {
		StringBuffer playBackText = new StringBuffer();
		playBackText.append(dev.getName());
		playBackText.append("-");
		playBackText.append(channel.getName());
		return playBackText.toString();
	}
	
	/**
	 * get quality info.
	 */
	public static String updateQualityText(DeviceInfo dev, ChannelInfo channel) {
		StringBuffer str = new StringBuffer();
		str.append(dev.getName());
		str.append("-");
		str.append(channel.getName());
		// Level 3 returns here with the custom label. Levels 0, 1 and 2 get clear, balance and
		// fluent, and any other level leaves just device-channel; level 1 for device Cam and
		// channel Ch1 gives Cam-Ch1 (balance text).
		if( channel.getAbilityAndStreamInfo().getCurQualityLevel() == 3){
			//custom
			str.append(" (");
			str.append(GlobalApplication.getInstance().getResources().getString(R.string.live_custom));
			str.append(")");
			return str.toString();
		}
		
		//update window info display
		switch (channel.getAbilityAndStreamInfo().getCurQualityLevel()) {
			case 0:
				str.append(" (");
				str.append(GlobalApplication.getInstance().getResources().getString(R.string.live_clear));
				str.append(")");
				break;
			case 1:
				str.append(" (");
				str.append(GlobalApplication.getInstance().getResources().getString(R.string.live_balance));
				str.append(")");
				break;
			case 2:
				str.append(" (");
				str.append(GlobalApplication.getInstance().getResources().getString(R.string.live_fluent));
				str.append(")");
				break;
			case 3:
				str.append(" (");
				str.append(GlobalApplication.getInstance().getResources().getString(R.string.live_custom));
				str.append(")");
				break;
			default:
				break;
		}
		return str.toString();
	}
	
	public static String updateWindowTextPlayBackFinish(DeviceInfo dev, ChannelInfo channel) {
		final Resources res = GlobalApplication.getInstance().getResources();
		StringBuffer windowInfo = new StringBuffer();
		windowInfo.append(dev.getName());
		windowInfo.append("-");
		windowInfo.append(channel.getName());
		windowInfo.append(" ");
		windowInfo.append(res.getString(R.string.playback_finish));
		return windowInfo.toString();
	}
	
	public static String updateWindowTextStreamConfig(DeviceInfo dev, ChannelInfo channel) {
		final Resources res = GlobalApplication.getInstance().getResources();
		StringBuffer windowInfo = new StringBuffer();
		windowInfo.append(dev.getName());
		windowInfo.append("-");
		windowInfo.append(channel.getName());
		windowInfo.append(" ");
		windowInfo.append(res.getString(R.string.configure_stream));
		return windowInfo.toString();
	}
	
	public static String updateWindowTextStreamConfigFail(DeviceInfo dev, ChannelInfo channel) {
		final Resources res = GlobalApplication.getInstance().getResources();
		StringBuffer windowInfo = new StringBuffer();
		windowInfo.append(dev.getName());
		windowInfo.append("-");
		windowInfo.append(channel.getName());
		// Unlike the other window texts, the failure text is wrapped in brackets, e.g. Cam-Ch1
		// [configure_stream_fail text].
		windowInfo.append(" [");
		windowInfo.append(res.getString(R.string.configure_stream_fail));
		windowInfo.append("]");
		return windowInfo.toString();
	}
	
	/**
	 * A negative value is also below 10, so pad(-3) gives 0-3 while format(-3) gives -3.
	 */
	public static String pad(int c) {
		//如果c小于10，结果为：0 + c，否则为c + “”
		return c >= 10 ? String.valueOf(c) : ("0" + String.valueOf(c));
	}
	
	public static long getSDCardRemainSize() {
		long remainSize = 0;
		File sdcard = Environment.getExternalStorageDirectory();
		// The mount state is not checked here; isSDCardViable is the separate check for that.
		StatFs statf = new StatFs(sdcard.getPath());
		long blockSize = statf.getBlockSize();
		long blocks   = statf.getAvailableBlocks();
		// Both factors are long, so large cards do not overflow: 4096-byte blocks times 1,000,000
		// free blocks is 4,096,000,000 bytes, beyond int range. The unit matches
		// FinalInfo.SDCARD_MINIMUM_CAPACITY, 56 * 1024 * 1024 = 58,720,256 bytes.
		remainSize = blockSize * blocks;//Byte
		return remainSize;
	}
}
