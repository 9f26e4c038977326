package com.elvoro.iVMS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.iVMS.devicemanager.DeviceBaseActivity;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.exception.SDKExceptionCallBackManager;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.util.ErrorManager;
import com.hikvision.netsdk.HCNetSDK;

/**
 * Test support: drives the app in Robolectric the way a phone does (launcher activity first,
 * then each activity the app starts), and starts every test as a new process would.
 */
public final class TestApp {

	private TestApp() {
	}

	/**
	 * The app keeps process-wide singletons, and a phone starts each run in a new process.
	 * Robolectric gives every test a new application, so the singletons start anew too.
	 */
	public static void reset() throws Exception {
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		// the last run's device watcher would log out this run's devices a minute on
		Field singleton = GlobalAppManager.class.getDeclaredField("singleton");
		Field devices = GlobalAppManager.class.getDeclaredField("mDeviceManager");
		singleton.setAccessible(true);
		devices.setAccessible(true);
		if (singleton.get(null) != null && devices.get(singleton.get(null)) != null) {
			((DeviceManager) devices.get(singleton.get(null))).stopWatchDeviceThread();
		}
		clear(GlobalAppManager.class, "singleton");
		clear(ErrorManager.class, "mInstance");
		clear(SDKExceptionCallBackManager.class, "mInstance");
		clear(DeviceBaseActivity.class, "mEditDevice");
	}

	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return start(launch);
	}

	/** Starts the launcher activity and follows the app to the first screen it opens after it. */
	public static Activity startApp() throws Exception {
		return follow(launch());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity that {@code from} starts next, and starts it. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		Intent next = waitForNext(from, 10000);
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(next);
	}

	/**
	 * Runs the main looper while the app works in the background, until {@code activity} starts
	 * another activity (its Intent is returned) or the time is up (null).
	 */
	public static Intent waitForNext(Activity activity, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return null;
	}

	/** Lets background work run for {@code millis}, running the main looper meanwhile. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves live view the way a user exits the app: Back, then OK in the exit dialog. */
	public static void exitLive(RealPlayActivity live) throws InterruptedException {
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (!live.isFinishing() && System.currentTimeMillis() < end) {
			idle(20);
		}
		if (!live.isFinishing()) {
			throw new AssertionError("live view did not exit");
		}
	}
}
