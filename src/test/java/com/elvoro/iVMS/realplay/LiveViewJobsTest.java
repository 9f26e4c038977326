package com.elvoro.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.MediaPlayer.PlayM4.Player;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.PageIndicatorsView;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.hikvision.netsdk.HCNetSDK;

/** Live view jobs run from the app's start: open, windows and pages. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

	static final String DVR = "dvr,127.0.0.1,8000,admin,12345";
	static final String DEMO = "Demo,203.0.113.18,8800,admin,PASSWORD_PLACEHOLDER";

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}

	/**
	 * Stores devices and selects up to {@code perDevice[i]} channels of each, the way the device
	 * screen (add) and the channel screen (Start live) do, before the app starts.
	 */
	static void addDevicesAndSelect(int perDevice, String... devices) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
				.putInt("current_version_code", 1).putBoolean("real_play", false).commit();
		GlobalAppManager global = GlobalAppManager.getInstance();
		global.initDB(context);
		for (String device : devices) {
			String[] f = device.split(",");
			DeviceInfo info = new DeviceInfo(f[0], "", 1, f[1], Integer.parseInt(f[2]), f[3], f[4]);
			info.login();
			global.getDeviceManager().addDevice(info);
			List<ChannelInfo> channels = info.getChannelList();
			for (int i = 0; i < channels.size() && i < perDevice; i++) {
				ChannelInfo channel = channels.get(i);
				global.getSelectedList().add(new SelectedItemInfo(info.getID(), channel.getChannelType(), channel.getChannelNo()));
			}
			info.logout();
		}
		global.getSelectedChannelManager().reCreateAllSelected(true);
		global.getDbEngine().closeDB();
		global.getDeviceManager().stopWatchDeviceThread();
		TestApp.reset();
	}

	/** Starts the app (launcher, then live view) and waits until the windows of page 0 settle. */
	static RealPlayActivity startLive() throws Exception {
		RealPlayActivity live = (RealPlayActivity) TestApp.startApp();
		settle(live);
		return live;
	}

	/** Runs the app until no window is logging in, starting or stopping (at most 15 s). */
	static void settle(RealPlayActivity live) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		TestApp.idle(300);
		while (System.currentTimeMillis() < end) {
			boolean busy = false;
			for (WindowStruct w : manager(live).getWindowStructList()) {
				WindowStruct.WindowStatusEnum s = w.getWindowStatus();
				busy |= s == WindowStruct.WindowStatusEnum.LOGINING || s == WindowStruct.WindowStatusEnum.REQUEST_PLAYING
						|| s == WindowStruct.WindowStatusEnum.REQUEST_STOPING
						|| (s == WindowStruct.WindowStatusEnum.PLAYING && w.getPlayViewItemContainer().getProgressBar().getVisibility() == View.VISIBLE);
			}
			if (!busy) {
				break;
			}
			TestApp.idle(100);
		}
		TestApp.idle(200);
	}

	static LiveManager manager(RealPlayActivity live) throws Exception {
		Field f = RealPlayActivity.class.getDeclaredField("mLiveManager");
		f.setAccessible(true);
		return (LiveManager) f.get(live);
	}

	static WindowStruct window(RealPlayActivity live, int i) throws Exception {
		return manager(live).getWindowStructList().get(i);
	}

	static String text(WindowStruct w) {
		return w.getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	/** The player port whose sound is on (-1 none). */
	static int soundPort() throws Exception {
		Field f = Player.class.getDeclaredField("mSoundPort");
		f.setAccessible(true);
		return f.getInt(Player.getInstance());
	}

	static int[] centre(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	/** A finger going down at the first point, through the others, and up at the last. */
	static void touch(RealPlayActivity live, int... xy) {
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0);
		root.dispatchTouchEvent(up);
		up.recycle();
	}

	static void tap(RealPlayActivity live, WindowStruct w) {
		int[] c = centre(w.getPlayViewItemContainer().getWindowLayout());
		touch(live, c[0], c[1]);
	}

	/** Lets the looper clock pass the double-tap wait, so the next tap is a new one. */
	static void pause() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	public void openPlaysPageZeroAndShowsTheErrorOfADeviceThatCannotBeReached() throws Exception {
		addDevicesAndSelect(3, DVR, DEMO);
		RealPlayActivity live = startLive();

		for (int i = 0; i < 3; i++) {
			WindowStruct w = window(live, i);
			assertEquals(WindowStruct.WindowStatusEnum.PLAYING, w.getWindowStatus());
			assertTrue(text(w), text(w).matches("dvr-Camera " + (i + 1) + " \\((Clear|Balance|Fluent|Custom)\\)"));
			assertTrue(w.getRealPlay().isPlaying());
		}
		WindowStruct demo = window(live, 3);
		String error = "Demo-01 [" + live.getString(R.string.sdk_netconnectfail_err) + "]";
		assertEquals(error, text(demo));
		View refresh = demo.getPlayViewItemContainer().getRefreshImageView();
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// refresh retries the login of that window, which fails again
		refresh.performClick();
		assertEquals(WindowStruct.WindowStatusEnum.LOGINING, demo.getWindowStatus());
		assertEquals("Demo " + live.getString(R.string.request_login_device), text(demo));
		settle(live);
		assertEquals(error, text(demo));
		assertEquals(View.VISIBLE, refresh.getVisibility());
	}

	@Test
	public void windowsSelectSwitchLayoutTurnPagesAndDelete() throws Exception {
		addDevicesAndSelect(6, DVR);
		RealPlayActivity live = startLive();
		LiveViewGroup group = manager(live).getLiveViewGroup();
		assertTrue(group.isManyMode());
		assertEquals(window(live, 0).getRealPlay().getPort(), soundPort());

		// tap: window 1 is selected and its sound plays
		tap(live, window(live, 1));
		pause();
		settle(live);
		assertTrue(window(live, 1).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
		assertFalse(window(live, 0).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
		assertEquals(window(live, 1).getRealPlay().getPort(), soundPort());

		// double tap: 1x1 with window 1 alone, then 2x2 again
		tap(live, window(live, 1));
		tap(live, window(live, 1));
		settle(live);
		assertFalse(group.isManyMode());
		assertEquals(1, group.getCurrentPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 0).getWindowStatus());
		pause();
		tap(live, window(live, 1));
		tap(live, window(live, 1));
		settle(live);
		assertTrue(group.isManyMode());
		assertEquals(0, group.getCurrentPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 0).getWindowStatus());
		pause();

		// swipe to the left: page 1 plays channels 5 and 6, both page indicators follow
		int[] c = centre(group);
		touch(live, c[0] + 100, c[1], c[0] + 60, c[1], c[0] + 20, c[1], c[0] - 20, c[1], c[0] - 60, c[1]);
		settle(live);
		assertEquals(1, group.getCurrentPage());
		assertEquals(1, ((PageIndicatorsView) live.findViewById(R.id.liveview_pageindicator)).getSelectIndex());
		assertEquals(1, ((PageIndicatorsView) live.findViewById(R.id.landscape_liveview_pageindicator)).getSelectIndex());
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 0).getWindowStatus());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 4).getWindowStatus());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 5).getWindowStatus());
		String sixth = text(window(live, 5));
		pause();

		// drag window 5 up over the delete icon: its channel leaves the selection
		WindowStruct fifth = window(live, 4);
		SelectedItemInfo removed = GlobalAppManager.getInstance().getSelectedList().get(4);
		int[] w = centre(fifth.getPlayViewItemContainer().getWindowLayout());
		View delete = live.findViewById(R.id.liveview_delete_layout);
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w[0], w[1], 0));
		for (int y = w[1] - 30; y > w[1] - 300; y -= 30) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, w[0], y, 0));
		}
		assertEquals(View.VISIBLE, delete.getVisibility());
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, w[0], w[1] - 300, 0));
		settle(live);
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(5, GlobalAppManager.getInstance().getSelectedList().size());
		assertFalse(GlobalAppManager.getInstance().getSelectedList().contains(removed));
		assertEquals(sixth, text(window(live, 4)));
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 4).getWindowStatus());
	}
}
