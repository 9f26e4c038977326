/*
 * Runs the live-view screen end to end under Robolectric, from stored devices to exit. Each test
 * first stores simulated devices and a channel selection with addDevicesAndSelect, then startLive
 * launches the app and builds RealPlayActivity from the intent the launcher hands on. Tests act
 * through touch events sent to the decor view, toolbar clicks and configuration changes. They
 * check window statuses and texts, page indicators, the player's sound port read by reflection,
 * pictures written to external storage and the selection saved in the database. The static sLive
 * controller is shared by startLive, turn and tearDown; a test that destroys the screen itself
 * sets it to null so tearDown skips it.
 */
package com.elvoro.iVMS.realplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.MediaPlayer.PlayM4.Player;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.component.LiveViewGroup;
import com.elvoro.iVMS.component.PageIndicatorsView;
import com.elvoro.iVMS.component.Toolbar;
import com.elvoro.iVMS.database.DBEngine;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.hikvision.netsdk.HCNetSDK;

/**
 * Live view jobs run from the app's start with simulated devices selected: open, windows and
 * pages, stop all, capture, sound, the landscape bar, the live guide and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewJobsTest {

	/**
	 * Device specs in the five-field form addDevicesAndSelect splits on commas: name, address,
	 * port, user, password. The first test expects DVR's windows to play and DEMO's window to show
	 * the connection-failure text.
	 */
	static final String DVR = "dvr,127.0.0.1,8000,admin,12345";
	static final String DEMO = "Demo,203.0.113.18,8800,admin,PASSWORD_PLACEHOLDER";

	@Before
	public void setUp() throws Exception {
		// Every test starts from TestApp.reset, the same call addDevicesAndSelect and the guide
		// test make between their stages.
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		// leaving the screen stops its windows; the test waits for that before the next one
		if (sLive != null) {
			// The guide test calls tearDown itself partway through, so the null check and the
			// reset to null make a second call harmless.
			TestApp.closeLive(sLive);
			sLive = null;
		}
		// After the screen is gone, the device watch thread, the SDK and the media data-source
		// transform set by shutterSoundAndRoom are shut down or cleared so none of them carries
		// into the next test.
		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();
		HCNetSDK.getInstance().NET_DVR_Cleanup();
		DataSource.reset();
	}

	/**
	 * Stores devices ("name,address,port,user,password") and selects the first {@code perDevice}
	 * channels of each, the way the device screen (add) and the channel screen (Start live) do,
	 * then leaves the process so the app starts anew.
	 */
	static void addDevicesAndSelect(int perDevice, String... devices) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Without these two preferences a launch takes the first-run path that the guide test
		// walks; real_play false is the value the guide overlay writes once it is dismissed.
		context.getSharedPreferences("system_config", Context.MODE_PRIVATE).edit()
				.putInt("current_version_code", 1).putBoolean("real_play", false).commit();
		GlobalAppManager global = GlobalAppManager.getInstance();
		global.initDB(context);
		for (String device : devices) {
			// The spec needs exactly five comma-separated fields, so a password holding a comma
			// would shift the port and user; for the DVR spec, f[2] "8000" becomes port 8000.
			String[] f = device.split(",");
			DeviceInfo info = new DeviceInfo(f[0], "", 1, f[1], Integer.parseInt(f[2]), f[3], f[4]);
			// The channel list is read between login and logout, and at most perDevice channels
			// are taken; a device with fewer channels adds them all.
			info.login();
			global.getDeviceManager().addDevice(info);
			List<ChannelInfo> channels = info.getChannelList();
			for (int i = 0; i < channels.size() && i < perDevice; i++) {
				ChannelInfo channel = channels.get(i);
				// Rows are appended in device order and then channel order, and the window order
				// follows the list: with three per device in the first test, windows 0 to 2 are
				// dvr's channels and window 3 is the second device's.
				global.getSelectedList().add(new SelectedItemInfo(info.getID(), channel.getChannelType(), channel.getChannelNo()));
			}
			info.logout();
		}
		// The selection is rebuilt and persisted here, since a later test reads these rows
		// straight from DBEngine. The database is then closed and the watch thread stopped so the
		// next start opens everything afresh.
		global.getSelectedChannelManager().reCreateAllSelected(true);
		global.getDbEngine().closeDB();
		global.getDeviceManager().stopWatchDeviceThread();
		TestApp.reset();
	}

	/** Starts the app (launcher, then live view) and waits until the windows of page 0 settle. */
	static RealPlayActivity startLive() throws Exception {
		// The launcher runs first, and its next intent, waited for up to 10000 ms, is what builds
		// RealPlayActivity, so whatever the launcher put into that intent reaches the screen.
		Intent next = TestApp.waitForNext(TestApp.launch(), 10000);
		// setup() takes the activity through create, start and resume; the controller is kept in
		// sLive for turn, the lifecycle steps in tests and tearDown.
		sLive = Robolectric.buildActivity(RealPlayActivity.class, next).setup();
		TestApp.settle(sLive.get());
		return sLive.get();
	}

	/**
	 * Holds the open live screen's controller, or null when none is open or a test has destroyed
	 * it itself.
	 */
	static ActivityController<RealPlayActivity> sLive;

	/** Turns the screen, as the phone does for an activity that handles the change itself. */
	static void turn(String orientation) {
		// The qualifier is added first so the application's resources report the new orientation.
		// A copy of that configuration is then delivered to the activity, and idling runs the
		// layout work it posts.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		sLive.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WindowStruct window(RealPlayActivity live, int i) throws Exception {
		// The index runs over all windows, not the current page: with six channels in 2x2, index 4
		// is the first window of page 1.
		return TestApp.liveManager(live).getWindowStructList().get(i);
	}

	static String text(WindowStruct w) {
		return w.getPlayViewItemContainer().getWindowInfoText().getText().toString();
	}

	/** The player port whose sound is on (-1 none). */
	static int soundPort() throws Exception {
		// The field is read by reflection from the player singleton; the tests compare it with a
		// window's player port to see which window has the sound.
		Field f = Player.class.getDeclaredField("mSoundPort");
		f.setAccessible(true);
		return f.getInt(Player.getInstance());
	}

	static int[] centre(View view) {
		// Coordinates are taken in the window, the frame the decor view's dispatchTouchEvent uses,
		// and integer division rounds the centre down.
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new int[] { at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2 };
	}

	/** A finger going down at the first point, through the others, and up at the last. */
	static void touch(RealPlayActivity live, int... xy) {
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// last is the index of the final pair's x. With one pair, as tap sends, the loop sends
		// only DOWN and the UP follows at the same point. With five pairs, DOWN goes to pair 0,
		// MOVE to pairs 1 to 4, and UP repeats pair 4.
		int last = xy.length - 2;
		for (int i = 0; i <= last; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Every event shares the same down time, and each one is recycled right after dispatch
			// because nothing keeps it.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
			root.dispatchTouchEvent(event);
			event.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0);
		root.dispatchTouchEvent(up);
		up.recycle();
	}

	static void tap(RealPlayActivity live, WindowStruct w) {
		// Aims at the centre of the window's layout view, the view whose selection state the tests
		// read afterwards.
		int[] c = centre(w.getPlayViewItemContainer().getWindowLayout());
		touch(live, c[0], c[1]);
	}

	/** Lets the looper clock pass the double-tap wait, so the next tap is a new one. */
	static void pause() {
		// 400 ms is past Android's default double-tap timeout of 300 ms, so a pending single tap
		// resolves and the next tap cannot pair with the previous one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	@Test
	// in native graphics, the mode the start command draws its pictures in
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void openPlaysPageZeroAndShowsTheErrorOfADeviceThatCannotBeReached() throws Exception {
		addDevicesAndSelect(3, DVR, DEMO);
		RealPlayActivity live = startLive();

		for (int i = 0; i < 3; i++) {
			WindowStruct w = window(live, i);
			assertEquals(WindowStruct.WindowStatusEnum.PLAYING, w.getWindowStatus());
			// The label in brackets is one of four stream names, for example "dvr-Camera 2
			// (Fluent)" for the second window.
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
		// The status and text are read before settling, so the switch to LOGINING happens within
		// the click; the failure text only returns after the login work is settled.
		assertEquals(WindowStruct.WindowStatusEnum.LOGINING, demo.getWindowStatus());
		assertEquals("Demo " + live.getString(R.string.request_login_device), text(demo));
		TestApp.settle(live);
		assertEquals(error, text(demo));
		assertEquals(View.VISIBLE, refresh.getVisibility());
	}

	/**
	 * A stored selection of a device that is gone (a delete cut short after the device's row): live
	 * view opens, its window stays empty and the other channel plays.
	 */
	@Test
	public void openLeavesEmptyTheWindowOfADeviceThatIsGone() throws Exception {
		addDevicesAndSelect(1, DVR);
		// A row is put in front whose device ID is one more than dvr's. Only one device was
		// stored, so that ID matches none. All rows are rewritten so the stored order puts the
		// missing device in window 0 and dvr's channel in window 1.
		DBEngine db = new DBEngine(RuntimeEnvironment.getApplication());
		db.openDB();
		ArrayList<SelectedItemInfo> rows = new ArrayList<SelectedItemInfo>();
		db.getAllSelected(rows);
		SelectedItemInfo dvr = rows.get(0);
		rows.add(0, new SelectedItemInfo(dvr.getDeviceID() + 1, dvr.getChannelType(), dvr.getChannelNo()));
		db.removeAllSelected();
		db.addAllSelected(rows);
		db.closeDB();
		RealPlayActivity live = startLive();
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 0).getWindowStatus());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());
		assertTrue(text(window(live, 1)), text(window(live, 1)).startsWith("dvr-Camera 1 ("));
	}

	@Test
	public void windowsSelectSwitchLayoutTurnPagesAndDelete() throws Exception {
		// Six channels in 2x2 give two pages: windows 0 to 3 on page 0, windows 4 and 5 on page 1.
		// The sound starts on window 0.
		addDevicesAndSelect(6, DVR);
		RealPlayActivity live = startLive();
		LiveViewGroup group = TestApp.liveManager(live).getLiveViewGroup();
		assertTrue(group.isManyMode());
		assertEquals(window(live, 0).getRealPlay().getPort(), soundPort());

		// tap: window 1 is selected and its sound plays
		tap(live, window(live, 1));
		// The pause lets the single tap resolve before selection and sound are checked; without it
		// the next tap would pair with this one.
		pause();
		TestApp.settle(live);
		assertTrue(window(live, 1).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
		assertFalse(window(live, 0).getPlayViewItemContainer().getWindowLayout().isWindowSelected());
		assertEquals(window(live, 1).getRealPlay().getPort(), soundPort());

		// double tap: 1x1 with window 1 alone, then 2x2 again
		tap(live, window(live, 1));
		tap(live, window(live, 1));
		TestApp.settle(live);
		assertFalse(group.isManyMode());
		assertEquals(1, group.getCurrentPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 0).getWindowStatus());
		pause();
		tap(live, window(live, 1));
		tap(live, window(live, 1));
		TestApp.settle(live);
		assertTrue(group.isManyMode());
		assertEquals(0, group.getCurrentPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 0).getWindowStatus());
		pause();

		// swipe to the left: page 1 plays channels 5 and 6, both page indicators follow
		int[] c = centre(group);
		// The finger moves from 100 px right of centre to 60 px left, in 40 px steps, a 160 px
		// leftward drag that turns to page 1. Page 0's windows stop and both the portrait and
		// landscape indicators select index 1.
		touch(live, c[0] + 100, c[1], c[0] + 60, c[1], c[0] + 20, c[1], c[0] - 20, c[1], c[0] - 60, c[1]);
		TestApp.settle(live);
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
		// Window 4 shows selection row 4, so this is the row the drag should remove.
		SelectedItemInfo removed = GlobalAppManager.getInstance().getSelectedList().get(4);
		int[] w = centre(fifth.getPlayViewItemContainer().getWindowLayout());
		View delete = live.findViewById(R.id.liveview_delete_layout);
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w[0], w[1], 0));
		// The finger climbs in 30 px steps, from 30 px up to 270 px above the centre. The delete
		// area is checked while the finger is still down, and the UP lands 300 px above.
		for (int y = w[1] - 30; y > w[1] - 300; y -= 30) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, w[0], y, 0));
		}
		assertEquals(View.VISIBLE, delete.getVisibility());
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, w[0], w[1] - 300, 0));
		TestApp.settle(live);
		assertEquals(View.GONE, delete.getVisibility());
		assertEquals(5, GlobalAppManager.getInstance().getSelectedList().size());
		assertFalse(GlobalAppManager.getInstance().getSelectedList().contains(removed));
		// After the removal the later channels move down one place, so window 4 now plays what
		// window 5 showed.
		assertEquals(sixth, text(window(live, 4)));
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 4).getWindowStatus());
	}

	/**
	 * A window's start that runs only after the user left live view and deleted its device, another
	 * device staying (the start waits behind other tasks): it finds no channel, fails quietly and the
	 * window stops.
	 */
	@Test
	public void aStartRunAfterItsDeviceWasDeletedStopsTheWindow() throws Exception {
		// Two channels per device put dvr in windows 0 and 1 and the other device in windows 2 and
		// 3. The first double tap leaves window 0 alone in 1x1.
		addDevicesAndSelect(2, DVR, DEMO);
		RealPlayActivity live = startLive();
		tap(live, window(live, 0));
		tap(live, window(live, 0));
		TestApp.settle(live);
		pause();
		CountDownLatch held = new CountDownLatch(1);
		// Blocks AsyncTask's serial executor until the latch is released, so tasks queued after
		// it, such as window 1's start, cannot run yet.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		// back to 2x2: window 1's start waits behind the held task
		tap(live, window(live, 0));
		tap(live, window(live, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Window 1 reports PLAYING although its start has not run, so its status is set before the
		// queued start.
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());
		sLive.pause().stop();
		// dvr is the first stored device; it is removed from the device manager and from the
		// selection while the screen is stopped, and the second device stays.
		long id = GlobalAppManager.getInstance().getDeviceList().get(0).getID();
		GlobalAppManager.getInstance().getDeviceManager().removeDevice(id);
		GlobalAppManager.getInstance().getSelectedChannelManager().deleteDevice(id);
		// Releasing the latch lets the held start run against the deleted device; the test then
		// waits up to 10000 ms for window 1 to fall back to IDLE.
		held.countDown();
		TestApp.until(() -> window(live, 1).getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE, 10000);
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 1).getWindowStatus());
		assertFalse(window(live, 1).getRealPlay().isPlaying());
		// The screen is destroyed here and sLive cleared, so tearDown does not close it a second
		// time.
		sLive.destroy();
		sLive = null;
	}

	/** A swipe the system cancels halfway goes back to its page, in the frames the display draws. */
	@Test
	public void aCancelledSwipeGoesBackToItsPage() throws Exception {
		addDevicesAndSelect(6, DVR);
		RealPlayActivity live = startLive();
		LiveViewGroup group = TestApp.liveManager(live).getLiveViewGroup();
		int[] c = centre(group);
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// Each step is an action and an x offset from the group's centre: DOWN at +100, moves to
		// +60, +20 and -20, then CANCEL at -20, one step per 16 ms frame.
		int[][] steps = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 20},
			{MotionEvent.ACTION_MOVE, -20}, {MotionEvent.ACTION_CANCEL, -20}};
		// The root must already be laid out, since createBitmap rejects a zero width or height.
		Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// t runs from 0 to 384 in 16 ms steps, 25 frames: the first five send the steps and the
		// rest only advance the clock and draw. Drawing each frame gives the scroll back to page 0
		// the frames it advances on.
		for (int t = 0; t < 400; t += 16) {
			if (t / 16 < steps.length) {
				int[] step = steps[t / 16];
				root.dispatchTouchEvent(MotionEvent.obtain(down, down, step[0], c[0] + step[1], c[1], 0));
				// the pages stand partway when the swipe is cancelled
				assertTrue(step[0] != MotionEvent.ACTION_CANCEL || group.getScrollX() > 0);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			root.draw(new Canvas(frame));
		}
		// Once the 400 ms are over, the pages stand fully back at page 0 with no scroll left.
		assertEquals(0, group.getScrollX());
		assertEquals(0, group.getCurrentPage());
	}

	static void toolbar(RealPlayActivity live, Toolbar.ACTION_ENUM action) {
		((Toolbar) live.findViewById(R.id.base_toolbar)).getActionButton(action).performClick();
	}

	/**
	 * The toolbar's items set again start unscrolled: after a scroll by the direction button (the
	 * first items show again), and during one (it stops; three items show); live view's six last.
	 */
	@Test
	public void toolbarItemsSetAgainStartUnscrolled() throws Exception {
		addDevicesAndSelect(1, DVR);
		RealPlayActivity live = startLive();
		Toolbar bar = (Toolbar) live.findViewById(R.id.base_toolbar);
		((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
		pause();
		assertFalse(bar.getActionButton(Toolbar.ACTION_ENUM.CAPTURE_PIC).getGlobalVisibleRect(new Rect()));
		// live view's items are the first six actions; four of them show beside the direction button
		Toolbar.ACTION_ENUM[] actions = Toolbar.ACTION_ENUM.values();
		// The item sets are six, then three, then six again. Each set uses the first count actions
		// with the same drawable, so only the action matters, and at most four of them are checked
		// as visible: six checks actions 0 to 3, three checks 0 to 2.
		int[] counts = {6, 3, 6};
		for (int k = 0; k < counts.length; k++) {
			int count = counts[k];
			ArrayList<Toolbar.ItemData> items = new ArrayList<Toolbar.ItemData>();
			for (int i = 0; i < count; i++) {
				items.add(new Toolbar.ItemData(actions[i], R.drawable.liveview_capturepic_selector));
			}
			bar.setItemsData(items);
			pause();
			for (int i = 0; i < Math.min(count, 4); i++) {
				assertTrue(actions[i].name(), bar.getActionButton(actions[i]).getGlobalVisibleRect(new Rect()));
			}
			if (k == 0) {
				// the next items come before the scroll's first frame
				((ViewGroup) bar.getChildAt(1)).getChildAt(0).performClick();
			}
		}
	}

	/** The shutter sound as a source the host's media player knows, and room on the SD card. */
	static void shutterSoundAndRoom() throws Exception {
		// The transform names every file descriptor "raw/paizhao@offset", giving the shutter
		// sound's data source a stable key. Under that key it is registered with a 300 ms duration
		// and no preparation delay, so the screen's media player can start it.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw/paizhao@" + offset);
		AssetFileDescriptor sound = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.paizhao);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(), sound.getLength()),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		sound.close();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The card is mounted and given 100000 total, free and available blocks, plenty for a
		// picture.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@Test
	public void captureWritesTheJpegWithFlashSoundAndPath() throws Exception {
		addDevicesAndSelect(1, DVR);
		shutterSoundAndRoom();
		RealPlayActivity live = startLive();
		WindowStruct first = window(live, 0);

		// The flash view and the shutter player are checked at once after the click, so both start
		// within it; the media player is read from LiveManager's private field.
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		View flash = first.getPlayViewItemContainer().getFlashImageView();
		assertEquals(View.VISIBLE, flash.getVisibility());
		assertNotNull(flash.getAnimation());
		Field player = LiveManager.class.getDeclaredField("mMediaPlayer");
		player.setAccessible(true);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) player.get(TestApp.liveManager(live))).getState());

		View toast = live.findViewById(R.id.realplay_capturepic_toast_frame);
		// The picture toast appears only when the file is written, so the test waits up to 5000 ms
		// for it.
		TestApp.until(() -> toast.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.VISIBLE, toast.getVisibility());
		String path = ((TextView) toast.findViewById(R.id.capture_pic_toast_txt)).getText().toString();
		File dir = new File(Environment.getExternalStorageDirectory(), "iVMS/Picture");
		File[] files = dir.listFiles();
		assertEquals(1, files.length);
		assertEquals(files[0].getPath(), path);
		// the milliseconds take two digits below 100 (the app pads them to two only)
		assertTrue(path, files[0].getName().matches("MCU_Camera 1_dvr_\\d{16,17}\\.jpeg"));
		BufferedImage picture = ImageIO.read(files[0]);
		Player.MPInteger width = new Player.MPInteger(), height = new Player.MPInteger();
		// The saved JPEG must have the same size as the frame the player reports for the window's
		// port.
		Player.getInstance().getPictureSize(first.getRealPlay().getPort(), width, height);
		assertTrue(width.value > 0);
		assertEquals(width.value, picture.getWidth());
		assertEquals(height.value, picture.getHeight());
		byte[] bytes = Files.readAllBytes(files[0].toPath());
		// 0xD9 is the second byte of the JPEG end-of-image marker, so the file was written to the
		// end.
		assertEquals("the file ends with the picture", (byte) 0xD9, bytes[bytes.length - 1]);

		// without an SD card, or with too little room on it, the code's texts show and nothing is written
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		assertEquals(live.getString(R.string.no_external_storagy), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// One available block less than 56 * 256, which the capture reports as too little room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 56 * 256 - 1);
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		assertEquals(live.getString(R.string.live_sdcard_no_enough_capacity), ShadowToast.getTextOfLatestToast());
		// After the refused captures, the folder still holds only the first picture.
		TestApp.idle(300);
		assertEquals(1, dir.listFiles().length);
	}

	@Test
	public void stopAllStopsEveryWindowAndClearsTheSelection() throws Exception {
		addDevicesAndSelect(2, DVR);
		shutterSoundAndRoom();
		RealPlayActivity live = startLive();
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());

		// STOP_ALL empties the selection as well as stopping playback, so every window goes IDLE,
		// window 1's container is hidden and no port keeps the sound.
		toolbar(live, Toolbar.ACTION_ENUM.STOP_ALL);
		TestApp.settle(live);
		for (WindowStruct w : TestApp.liveManager(live).getWindowStructList()) {
			assertEquals(WindowStruct.WindowStatusEnum.IDLE, w.getWindowStatus());
			assertFalse(w.getRealPlay().isPlaying());
		}
		assertEquals(0, GlobalAppManager.getInstance().getSelectedList().size());
		assertEquals(View.GONE, window(live, 1).getPlayViewItemContainer().getVisibility());
		assertEquals(-1, soundPort());

		// nothing to capture then
		toolbar(live, Toolbar.ACTION_ENUM.CAPTURE_PIC);
		TestApp.idle(300);
		assertEquals(View.GONE, window(live, 0).getPlayViewItemContainer().getFlashImageView().getVisibility());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "iVMS/Picture").exists());
	}

	/** Live view lifts the lock screen while it is shown; leaving it brings the lock screen back. */
	@Test
	public void liveViewLiftsTheLockScreenOnlyWhileItIsShown() throws Exception {
		addDevicesAndSelect(1, DVR);
		RealPlayActivity live = startLive();
		// The lock screen is off while the screen is resumed, back on after pause and stop, and
		// off again after restart and resume.
		assertFalse(TestApp.keyguardEnabled());
		sLive.pause().stop();
		assertTrue(TestApp.keyguardEnabled());
		sLive.restart().resume();
		TestApp.settle(live);
		assertFalse(TestApp.keyguardEnabled());
	}

	@Test
	public void exitAsksThenStopsEverythingSavesTheSelectionClosesTheDatabaseAndCleansUp() throws Exception {
		addDevicesAndSelect(3, DVR);
		RealPlayActivity live = startLive();
		SelectedItemInfo second = GlobalAppManager.getInstance().getSelectedList().get(1);
		// Dragging window 1 up 300 px deletes its channel, leaving two selected before the exit.
		drag(live, window(live, 1), -300);
		TestApp.settle(live);
		assertEquals(2, GlobalAppManager.getInstance().getSelectedList().size());

		// Back asks first; Cancel keeps the app running
		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(live.getString(R.string.logout_app), shadowOf(ask).getMessage());
		// Cancel dismisses the dialog and leaves the activity running with window 0 still playing.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(live.isFinishing());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 0).getWindowStatus());

		live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK the activity finishes within 8000 ms and the process is marked killed within
		// 2000 ms more.
		TestApp.until(() -> live.isFinishing(), 8000);
		assertTrue(live.isFinishing());
		TestApp.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), 2000);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		for (WindowStruct w : TestApp.liveManager(live).getWindowStructList()) {
			assertFalse(w.getRealPlay().isPlaying());
		}
		// isDBOpened is private, so it is reached by reflection to show the exit closed the
		// database.
		java.lang.reflect.Method opened = DBEngine.class.getDeclaredMethod("isDBOpened");
		opened.setAccessible(true);
		assertEquals(false, opened.invoke(GlobalAppManager.getInstance().getDbEngine()));
		int uid = GlobalAppManager.getInstance().getDeviceList().get(0).getUserID();
		// The device still holds a valid user ID, so the failing SDK call below shows that cleanup
		// has run rather than that the ID is bad.
		assertTrue(uid >= 0);
		assertFalse("the SDK was cleaned up", HCNetSDK.getInstance().NET_DVR_GetAlarmOut_V30(uid,
				new com.hikvision.netsdk.NET_DVR_ALARMOUTSTATUS_V30()));
		DBEngine db = new DBEngine(RuntimeEnvironment.getApplication());
		db.openDB();
		ArrayList<SelectedItemInfo> saved = new ArrayList<SelectedItemInfo>();
		db.getAllSelected(saved);
		db.closeDB();
		// The saved rows are the two kept channels; comparing channel number and type is enough
		// here because only one device was stored.
		assertEquals(2, saved.size());
		for (SelectedItemInfo item : saved) {
			assertFalse(item.getChannelNo() == second.getChannelNo() && item.getChannelType() == second.getChannelType());
		}
	}

	@Test
	public void landscapeShowsItsBarThatHidesAfterAboutEightSeconds() throws Exception {
		addDevicesAndSelect(1, DVR);
		shutterSoundAndRoom();
		RealPlayActivity live = startLive();
		View landscape = live.findViewById(R.id.landscape_liveview_pop_frame);
		View navigation = live.findViewById(R.id.base_navigationbar);
		View toolbar = live.findViewById(R.id.base_toolbar);
		View controlbar = live.findViewById(R.id.liveview_controlbar);
		View frame = window(live, 0).getPlayViewItemContainer().findViewById(R.id.liveview_playwindow_frame);
		// The portrait width is recorded so the test can check that landscape widens the frame and
		// portrait restores it exactly.
		int portraitWidth = frame.getLayoutParams().width;
		assertEquals(View.GONE, landscape.getVisibility());

		// Time is counted from just before the turn, so the capture's wait counts toward the 7000
		// ms lower bound on how long the bar shows.
		long turned = System.currentTimeMillis();
		turn("land");
		assertTrue(frame.getLayoutParams().width > portraitWidth);
		assertEquals(View.GONE, navigation.getVisibility());
		assertEquals(View.GONE, toolbar.getVisibility());
		assertEquals(View.GONE, controlbar.getVisibility());
		assertEquals(View.VISIBLE, landscape.getVisibility());

		// its capture button takes a picture as the toolbar's does, while the bar shows
		live.findViewById(R.id.landscape_liveview_capture_button).performClick();
		View toast = live.findViewById(R.id.realplay_capturepic_toast_frame);
		TestApp.until(() -> toast.getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.VISIBLE, toast.getVisibility());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "iVMS/Picture").listFiles().length);

		// about 8 s without a touch hide it; a touch brings it back
		TestApp.until(() -> landscape.getVisibility() == View.GONE, 12000);
		long shown = System.currentTimeMillis() - turned;
		assertEquals(View.GONE, landscape.getVisibility());
		assertTrue("hidden after " + shown + " ms", shown > 7000);
		tap(live, window(live, 0));
		pause();
		assertEquals(View.VISIBLE, landscape.getVisibility());

		// its delete button stops all, as the toolbar's does
		live.findViewById(R.id.landscape_liveview_delete_button).performClick();
		TestApp.settle(live);
		assertEquals(WindowStruct.WindowStatusEnum.IDLE, window(live, 0).getWindowStatus());
		assertEquals(0, GlobalAppManager.getInstance().getSelectedList().size());

		turn("port");
		assertEquals(View.VISIBLE, navigation.getVisibility());
		assertEquals(View.VISIBLE, toolbar.getVisibility());
		assertEquals(View.VISIBLE, controlbar.getVisibility());
		assertEquals(View.GONE, landscape.getVisibility());
		assertEquals(portraitWidth, frame.getLayoutParams().width);
	}

	@Test
	public void liveGuideShowsOnceAndTheUpdateCheckShowsNothingWithoutAStore() throws Exception {
		// first run: the guide screens, then live view with its guide overlay
		android.app.Activity guide = TestApp.startApp();
		guide.findViewById(R.id.guide_goto1).performClick();
		sLive = Robolectric.buildActivity(RealPlayActivity.class, TestApp.waitForNext(guide, 5000)).setup();
		RealPlayActivity live = sLive.get();
		TestApp.settle(live);
		View overlay = live.findViewById(R.id.guide_goto_channel_frame);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// No dialog or toast appears, so the update check stays silent on this host.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, ShadowToast.getLatestToast());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// Dismissing the overlay writes real_play false; the default true in the read makes a
		// missing key fail the check.
		assertFalse(live.getSharedPreferences("system_config", Context.MODE_PRIVATE).getBoolean("real_play", true));
		// The first screen is closed here; the second start keeps the preferences this run wrote,
		// so the overlay stays hidden, and @After closes that second screen.
		tearDown();

		// a later start: no overlay
		TestApp.reset();
		live = startLive();
		assertEquals(View.GONE, live.findViewById(R.id.guide_goto_channel_frame).getVisibility());
	}

	static void swipe(RealPlayActivity live, int dx) throws Exception {
		int[] c = centre(TestApp.liveManager(live).getLiveViewGroup());
		// The drag is split into four equal moves; integer division drops any remainder, so -160
		// moves in -40 px steps, while -162 would also stop at -160.
		int s = dx / 4;
		touch(live, c[0], c[1], c[0] + s, c[1], c[0] + 2 * s, c[1], c[0] + 3 * s, c[1], c[0] + 4 * s, c[1]);
		TestApp.settle(live);
		pause();
	}

	static void drag(RealPlayActivity live, WindowStruct w, int dy) {
		int[] c = centre(w.getPlayViewItemContainer().getWindowLayout());
		View root = live.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, c[0], c[1], 0));
		// Moves go in 30 px steps toward dy: -300 sends ten moves reaching -300, then the UP. A dy
		// that is not a multiple of 30 stops the moves short, and dy 0 sends only DOWN and UP.
		int step = dy > 0 ? 30 : -30;
		for (int y = step; Math.abs(y) <= Math.abs(dy); y += step) {
			root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, c[0], c[1] + y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, c[0], c[1] + dy, 0));
	}

	@Test
	public void aCameraWithoutSubStreamPlaysOnItsMainStream() throws Exception {
		addDevicesAndSelect(1, "ipc,127.0.0.1,8002,operator,cam2024");
		RealPlayActivity live = startLive();
		WindowStruct w = window(live, 0);
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, w.getWindowStatus());
		assertTrue(text(w), text(w).startsWith("ipc-Camera 1 ("));
		// The window plays although the camera has no sub stream, and its stream type is 0.
		assertEquals(0, w.getLivePlayingChannelInfo().getStreamType());
	}

	@Test
	public void oneWindowModeTurnsPagesOneChannelAtATimeAndFillsADeletedWindowWithTheNextChannel() throws Exception {
		addDevicesAndSelect(4, DVR);
		RealPlayActivity live = startLive();
		PageIndicatorsView indicator = (PageIndicatorsView) live.findViewById(R.id.liveview_pageindicator);
		// Four channels fill one 2x2 page; after the double tap each channel is its own page, so
		// there are four.
		assertEquals(1, indicator.getTotalPage());
		tap(live, window(live, 0));
		tap(live, window(live, 0));
		TestApp.settle(live);
		pause();
		assertEquals(4, indicator.getTotalPage());

		// The -160 px swipe moves to page 1, where only window 1 plays and has the sound.
		swipe(live, -160);
		assertEquals(1, indicator.getSelectIndex());
		for (int i = 0; i < 4; i++) {
			assertEquals(i == 1 ? WindowStruct.WindowStatusEnum.PLAYING : WindowStruct.WindowStatusEnum.IDLE, window(live, i).getWindowStatus());
		}
		assertEquals(window(live, 1).getRealPlay().getPort(), soundPort());
		// The channel in selection row 2 is the one expected to take over window 1 once its
		// channel is deleted.
		String third = GlobalAppManager.getInstance().getSelectedList().get(2).getChannelNo() + "";

		drag(live, window(live, 1), -300);
		TestApp.settle(live);
		assertEquals(3, indicator.getTotalPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 1).getWindowStatus());
		assertTrue(text(window(live, 1)), text(window(live, 1)).startsWith("dvr-Camera " + third + " ("));
		assertEquals(window(live, 1).getRealPlay().getPort(), soundPort());

		// deleting the last page's channel goes back to the page before
		drag(live, window(live, 1), -300);
		TestApp.settle(live);
		pause();
		drag(live, window(live, 1), -300);
		TestApp.settle(live);
		assertEquals(1, GlobalAppManager.getInstance().getSelectedList().size());
		assertEquals(1, indicator.getTotalPage());
		assertEquals(0, TestApp.liveManager(live).getLiveViewGroup().getCurrentPage());
		assertEquals(WindowStruct.WindowStatusEnum.PLAYING, window(live, 0).getWindowStatus());
		assertTrue(text(window(live, 0)), text(window(live, 0)).startsWith("dvr-Camera 1 ("));
	}
}
