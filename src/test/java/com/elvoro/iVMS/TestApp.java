package com.elvoro.iVMS;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowKeyguardManager;

import com.elvoro.iVMS.devicemanager.DeviceBaseActivity;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceManager;
import com.elvoro.iVMS.exception.SDKExceptionCallBackManager;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.realplay.LiveManager;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.realplay.WindowStruct;
import com.elvoro.iVMS.realplay.WindowStruct.WindowStatusEnum;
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
		// A new process starts with no SDK state, so what the last run set up is cleaned up first.
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		// the last run's device watcher would log out this run's devices a minute on (a phone's
		// new process has no watcher left over): stopped, it checks once more when it wakes, and
		// that check must not find a minute without device actions
		Field singleton = GlobalAppManager.class.getDeclaredField("singleton");
		Field devices = GlobalAppManager.class.getDeclaredField("mDeviceManager");
		Field lastAction = DeviceManager.class.getDeclaredField("mLastDeviceActionTime");
		singleton.setAccessible(true);
		devices.setAccessible(true);
		lastAction.setAccessible(true);
		// On the first test nothing is left over, so there is no watcher to stop.
		if (singleton.get(null) != null && devices.get(singleton.get(null)) != null) {
			((DeviceManager) devices.get(singleton.get(null))).stopWatchDeviceThread();
			// Long.MAX_VALUE lies after any current time, so the last action never looks a minute
			// old.
			lastAction.setLong(devices.get(singleton.get(null)), Long.MAX_VALUE);
		}
		// Cleared only after the watcher is stopped, since the watcher is reached through this
		// singleton.
		clear(GlobalAppManager.class, "singleton");
		clear(ErrorManager.class, "mInstance");
		clear(SDKExceptionCallBackManager.class, "mInstance");
		clear(DeviceBaseActivity.class, "mEditDevice");
	}

	/**
	 * Nulls a static field by name. A renamed field fails here with NoSuchFieldException rather
	 * than leaving state behind.
	 */
	private static void clear(Class<?> cls, String name) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** A keyguard lock; Robolectric keeps one state for every lock. */
	public static KeyguardManager.KeyguardLock keyguardLock() {
		// Each call makes a new lock, but Robolectric shares one state, so any of them reports the
		// app's.
		return ((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
				.newKeyguardLock("test");
	}

	/** Whether the lock screen is on (no lock of the app's keeps it lifted). */
	public static boolean keyguardEnabled() {
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(keyguardLock())).isEnabled();
	}

	/** Starts the manifest's launcher activity. */
	public static Activity launch() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		// Takes the first launcher match; a manifest with none fails here with an index error.
		launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		return start(launch);
	}

	/** Starts the launcher activity and follows the app to the first screen it opens after it. */
	public static Activity startApp() throws Exception {
		return follow(launch());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must name an explicit class. setup() takes the activity through create, start
		// and resume.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits for the activity that {@code from} starts next, and starts it. */
	public static <T extends Activity> T follow(Activity from) throws Exception {
		// Ten seconds, since the first screen can wait on background work before it moves on.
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
		// Background threads run in real time, so this waits by the clock. The body runs at least
		// once even for 0 ms.
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			// Taking the next started intent consumes it, so a later call sees only later starts.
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
		// One last pass so work posted during the final sleep runs before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper while the app works, until {@code done} holds or the time is up (the caller asserts). */
	public static void until(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// If done already holds, returns at once. A timeout returns silently and leaves the check
		// to the caller.
		while (!done.call() && System.currentTimeMillis() < end) {
			idle(50);
		}
	}

	/** A later start of the app (the guide was seen before): it opens live view. */
	public static RealPlayActivity startLaterRun() throws Exception {
		// A stored version code makes the launcher treat this as a later start. commit() writes it
		// before the launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
				.putInt("current_version_code", 1).commit();
		return (RealPlayActivity) startApp();
	}

	/** Adds a simulated device as the device screens do: log in, then store it with its channels. */
	public static DeviceInfo addDevice(String name, int port, String user, String password) {
		DeviceInfo device = new DeviceInfo(name, "", 1, "127.0.0.1", port, user, password);
		// Logged in before being stored, so it is stored with the channels the login found.
		device.login();
		GlobalAppManager.getInstance().getDeviceManager().addDevice(device);
		return device;
	}

	/** Leaves live view the way a user exits the app: Back, then OK in the exit dialog. */
	public static void exitLive(RealPlayActivity live) throws InterruptedException {
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the Back key's work so the exit dialog exists before it is looked up.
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

	/** Live view's window manager. */
	public static LiveManager liveManager(RealPlayActivity live) throws Exception {
		Field field = RealPlayActivity.class.getDeclaredField("mLiveManager");
		field.setAccessible(true);
		return (LiveManager) field.get(live);
	}

	/**
	 * Runs the app until live view's start has logged in to its devices and no window is logging
	 * in, starting or stopping, three checks in a row (at most 15 s).
	 */
	public static void settle(RealPlayActivity live) throws Exception {
		Field logins = RealPlayActivity.class.getDeclaredField("mIsFinishLogin");
		logins.setAccessible(true);
		long end = System.currentTimeMillis() + 15000;
		// Any busy check sets the count back to 0. At 15 s the loop ends without failing.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			idle(100);
			// mIsFinishLogin false means live view's start is still logging in.
			boolean busy = !logins.getBoolean(live);
			for (WindowStruct w : liveManager(live).getWindowStructList()) {
				WindowStatusEnum s = w.getWindowStatus();
				// A playing window whose progress bar still shows is counted as still starting.
				busy |= s == WindowStatusEnum.LOGINING || s == WindowStatusEnum.REQUEST_PLAYING
						|| s == WindowStatusEnum.REQUEST_STOPING
						|| (s == WindowStatusEnum.PLAYING && w.getPlayViewItemContainer().getProgressBar().getVisibility() == View.VISIBLE);
			}
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/**
	 * Closes live view once its start has settled: it stops (as when the user goes elsewhere, which
	 * stops every window), the test waits for its windows to stop, then it is destroyed and the
	 * device watcher stops. Nothing of it runs on into the next test.
	 */
	public static void closeLive(ActivityController<? extends Activity> controller) throws Exception {
		RealPlayActivity live = (RealPlayActivity) controller.get();
		settle(live);
		// Stopping, not destroying, is what stops every window, so destroy waits until they have
		// stopped.
		controller.pause().stop();
		// One 30 s deadline is shared by all windows, not given to each.
		long end = System.currentTimeMillis() + 30000;
		for (WindowStruct w : liveManager(live).getWindowStructList()) {
			// A window that failed to play counts as stopped too.
			while (w.getWindowStatus() != WindowStatusEnum.IDLE && w.getWindowStatus() != WindowStatusEnum.PLAY_FAIL) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("live view's windows did not stop");
				}
				idle(50);
			}
		}
		controller.destroy();
		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();
	}
}
