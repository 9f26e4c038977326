package com.elvoro.iVMS.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.MediaPlayer.PlayM4.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.component.Toolbar.ACTION_ENUM;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.global.GlobalApplication;
import com.elvoro.iVMS.info.InfoManager;
import com.elvoro.iVMS.playback.widgets.WheelView;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.util.Utility;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.SDKError;

/**
 * Playback jobs (26-31), run from the app's start: main menu -> Playback, against recordings of
 * the simulated devices (dvr at port 8000, cam at port 8002).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackJobsTest {

	/**
	 * The two spaces match the rows' text. Rows hold whole minutes, so rowTime gives times with
	 * zero seconds.
	 */
	private static final SimpleDateFormat ROW = new SimpleDateFormat("yyyy-MM-dd  HH:mm");

	private RealPlayActivity mLive;
	private ActivityController<PlayBackActivity> mController;
	private PlayBackActivity mPlayBack;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		// the app's own exit paths: leaving playback stops it and its 500 ms poll; then Back and OK
		// in live view
		if (mController != null) {
			// mController is set only after mLive, so mLive is never null here.
			mController.pause().stop().destroy();
			TestApp.exitLive(mLive);
		}
	}

	/** A later start (the guide was seen before) reaches live view; main menu -> Playback. */
	private void openPlayBack() throws Exception {
		mLive = TestApp.startLaterRun();
		TestApp.addDevice("dvr", 8000, "admin", "12345");
		TestApp.addDevice("cam", 8002, "operator", "cam2024");
		playBackFromMenu();
	}

	/** Live view's main menu -> Playback. */
	private void playBackFromMenu() throws Exception {
		mLive.findViewById(R.id.base_left_button).performClick();
		mLive.findViewById(R.id.menu_playback).performClick();
		// The intent the menu started is built into an activity by hand. setup runs it through
		// create, start and resume.
		mController = Robolectric.buildActivity(PlayBackActivity.class, TestApp.waitForNext(mLive, 5000)).setup();
		mPlayBack = mController.get();
	}

	/** Title right button: the channel screen covers playback (which stops). */
	private PlayBackChannelActivity openChannels() throws Exception {
		mPlayBack.getRightButton().performClick();
		Intent intent = TestApp.waitForNext(mPlayBack, 5000);
		// Playback is paused and stopped as if covered by the channel screen. backFrom brings it
		// back.
		mController.pause().stop();
		return TestApp.start(intent);
	}

	/** The channel screen has finished: playback comes back and gets its result. */
	private void backFrom(PlayBackChannelActivity channels) {
		assertTrue(channels.isFinishing());
		// The result arrives between restart and resume, the order in which the platform delivers
		// a result to a returning activity.
		mController.restart();
		shadowOf(mPlayBack).receiveResult(channels.getIntent(), shadowOf(channels).getResultCode(),
				shadowOf(channels).getResultIntent());
		mController.resume();
	}

	private static ExpandableListView list(Activity channels) {
		return (ExpandableListView) channels.findViewById(R.id.channel_expandablelistview);
	}

	private static View row(Activity channels, int position) {
		// getChildAt counts visible rows only, so the adapter position is shifted by the first
		// visible one. A row scrolled out of view gives null.
		return list(channels).getChildAt(position - list(channels).getFirstVisiblePosition());
	}

	private static View tap(Activity channels, int position) {
		ExpandableListView list = list(channels);
		View row = row(channels, position);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// The click's posted work runs before the caller reads the list.
		shadowOf(Looper.getMainLooper()).idle();
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String timeRow(Activity channels, int i) {
		// This reads child i directly, so it only matches adapter position i while the list is
		// scrolled to the top.
		return text(list(channels).getChildAt(i), R.id.playback_start_end_time);
	}

	/** Picks cam (one channel: a tap picks it) and starts playback. */
	private void playCam() throws Exception {
		chooseCam();
		waitForInfo("cam-Camera 1");
	}

	private void chooseCam() throws Exception {
		PlayBackChannelActivity channels = openChannels();
		// Rows 0 and 1 are the start and end times, 2 is dvr and 3 is cam, as long as dvr is
		// closed.
		tap(channels, 3);
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);
	}

	private TextView info() {
		return (TextView) mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_liveinfo_textview);
	}

	private void waitForInfo(String text) throws Exception {
		TestApp.until(() -> info().getText().toString().equals(text), 12000);
		assertEquals(text, info().getText().toString());
	}

	/** Waits for the time bar to follow a playback from this time. */
	private void waitForBar(long from) throws Exception {
		// The 120 s window allows for the bar running on past the seek point before the check sees
		// it.
		TestApp.until(() -> barTime(bar()) >= from && barTime(bar()) < from + 120000, 12000);
		assertTrue(barTime(bar()) - from + " ms", barTime(bar()) >= from && barTime(bar()) < from + 120000);
	}

	private View bar() {
		return mPlayBack.findViewById(R.id.timebar_control);
	}

	private View landscapeBar() {
		return mPlayBack.findViewById(R.id.landscape_timebar_control);
	}

	/** The time under the time bar's marker. */
	private static long barTime(View bar) throws Exception {
		// mCurrentTime and mFileList are read by reflection, so renaming either field in the time
		// bar breaks these tests.
		return (Long) field(bar, "mCurrentTime");
	}

	/** The recorded files the time bar shows, as {start, stop}. */
	@SuppressWarnings("unchecked")
	private static List<long[]> barFiles(View bar) throws Exception {
		return (List<long[]>) field(bar, "mFileList");
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/** Drags a view horizontally from its middle by dx (a time bar: to the left brings later times). */
	private static void drag(View view, float dx) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	private static long rowTime(String row) throws Exception {
		return ROW.parse(row).getTime();
	}

	@Test
	public void choosesOneChannelAndPlaysItsRecordingsFromTheRangeStart() throws Exception {
		openPlayBack();
		PlayBackChannelActivity channels = openChannels();
		ExpandableListView list = list(channels);
		assertEquals(channels.getString(R.string.playback_start_searchtime),
				text(list.getChildAt(0), R.id.playback_start_end_txt));
		assertEquals(channels.getString(R.string.playback_stop_searchtime),
				text(list.getChildAt(1), R.id.playback_start_end_txt));
		assertEquals("dvr", text(list.getChildAt(2), R.id.playback_channel_listitem_text_0));
		assertEquals("cam", text(list.getChildAt(3), R.id.playback_channel_listitem_text_0));
		long rangeStart = rowTime(timeRow(channels, 0));

		// dvr opens with its 7 channels (4 analog, 2 IP, zero channel); its second one is picked
		tap(channels, 2);
		// Start, end, dvr and cam rows, plus dvr's 7 channel rows.
		assertEquals(4 + 7, list.getCount());
		// dvr's channels follow its row at 2, so its second channel is at 4.
		View picked = tap(channels, 4);
		assertEquals("Camera 2", text(picked, R.id.playback_channel_listitem_text_0));
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);

		waitForInfo("dvr-Camera 2");
		// both bars show the recordings of the range and start at the range start
		for (View bar : new View[] {bar(), landscapeBar()}) {
			assertFalse(barFiles(bar).isEmpty());
			// Both values are compared in whole seconds, as the row gives whole minutes.
			assertEquals(rangeStart / 1000, barFiles(bar).get(0)[0] / 1000);
		}
		long first = barTime(bar());
		// Playback must start within a minute after the range start.
		assertTrue(first >= rangeStart && first < rangeStart + 60000);

		// the bars follow the stream time (25x here)
		TestApp.idle(1200);
		long later = barTime(bar());
		// In 1.2 s at 25x the stream moves about 30 s, so more than 10 s must show.
		assertTrue(later > first + 10000);
		assertEquals(later, barTime(landscapeBar()));
	}

	@Test
	public void playbackLiftsTheLockScreenOnlyWhileItIsShown() throws Exception {
		openPlayBack();
		// Robolectric keeps one state for every keyguard lock: live view's own lift is set aside
		TestApp.keyguardLock().reenableKeyguard();
		playCam();
		assertFalse(TestApp.keyguardEnabled());
		// leaving playback brings the lock screen back; the next playback lifts it again
		mController.pause().stop();
		assertTrue(TestApp.keyguardEnabled());
		mController.restart().resume();
		playCam();
		assertFalse(TestApp.keyguardEnabled());
	}

	@Test
	public void startWithoutChannelAndOneChannelAcrossDevices() throws Exception {
		openPlayBack();
		PlayBackChannelActivity channels = openChannels();
		channels.getUnderBarCenterButton().performClick();
		assertFalse(channels.isFinishing());
		assertEquals(channels.getString(R.string.channel_no_selected), ShadowToast.getTextOfLatestToast());

		// the radio box of dvr picks its first channel; cam, with one channel, is picked by a tap
		ExpandableListView list = list(channels);
		list.getChildAt(2).findViewById(R.id.playback_channel_listitem_state_imageview).performClick();
		tap(channels, 2);
		// With dvr open, row 3 is dvr's first channel, picked by its group's radio box, and cam
		// moves to 3 + 7.
		assertEquals(R.drawable.list_radiobox_full, radio(channels, 3));
		tap(channels, 3 + 7);
		tap(channels, 2);
		// With dvr closed again, row 3 is cam. Picking cam must have cleared dvr's choice.
		assertEquals(R.drawable.list_radiobox_empty, radio(channels, 2));
		assertEquals(R.drawable.list_radiobox_full, radio(channels, 3));
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);
		waitForInfo("cam-Camera 1");
	}

	@Test
	public void startWithAChannelNoLongerListedAsksForAChannel() throws Exception {
		openPlayBack();
		PlayBackChannelActivity channels = openChannels();
		tap(channels, 3);
		// cam's channel goes from its list (a login rebuilds the list) while its choice is stored
		GlobalAppManager.getInstance().getDeviceList().get(1).getChannelList().clear();
		channels.getUnderBarCenterButton().performClick();
		assertFalse(channels.isFinishing());
		assertEquals(channels.getString(R.string.channel_no_selected), ShadowToast.getTextOfLatestToast());
	}

	private static int radio(Activity channels, int position) {
		return shadowOf(row(channels, position).findViewById(R.id.playback_channel_listitem_state_imageview).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void wheelsSetTheTimesKeepingTheDayInTheMonthAndTheRange() throws Exception {
		openPlayBack();
		PlayBackChannelActivity channels = openChannels();
		Calendar start = new GregorianCalendar();
		start.setTimeInMillis(rowTime(timeRow(channels, 0)));
		// The first leap year after the start's year, so 29 February exists in it.
		int leap = start.get(Calendar.YEAR) + 1;
		while (!new GregorianCalendar().isLeapYear(leap)) {
			leap++;
		}

		WheelPickerActivity picker = openPicker(channels, 0);
		WheelView year = (WheelView) picker.findViewById(R.id.year_picker_view);
		WheelView month = (WheelView) picker.findViewById(R.id.month_picker_view);
		WheelView day = (WheelView) picker.findViewById(R.id.day_picker_view);
		// a later start moves the end to 1 minute after it
		turn(year, leap - start.get(Calendar.YEAR));
		start.set(Calendar.YEAR, leap);
		assertEquals(ROW.format(start.getTime()), timeRow(channels, 0));
		// The end is exactly 60 000 ms after the start.
		assertEquals(rowTime(timeRow(channels, 0)) + 60000, rowTime(timeRow(channels, 1)));

		// the 31st in February becomes the 29th in a leap year, then the 28th in a common one
		turn(month, -month.getCurrentItem());
		turn(day, 30 - day.getCurrentItem());
		assertEquals(leap + "-01-31", timeRow(channels, 0).substring(0, 10));
		turn(month, 1);
		assertEquals(leap + "-02-29", timeRow(channels, 0).substring(0, 10));
		turn(year, 1);
		assertEquals((leap + 1) + "-02-28", timeRow(channels, 0).substring(0, 10));
		closePicker(channels, picker);

		// a later end moves the start to 3 days before it
		picker = openPicker(channels, 1);
		turn((WheelView) picker.findViewById(R.id.year_picker_view), 1);
		closePicker(channels, picker);
		assertEquals((leap + 2) + "-02-28", timeRow(channels, 1).substring(0, 10));
		// Three days is 259 200 000 ms.
		assertEquals(rowTime(timeRow(channels, 1)) - 3 * 24 * 3600000L, rowTime(timeRow(channels, 0)));

		// with the list scrolled to show the end row first, the wheels still set the end
		tap(channels, 2);
		// Row 0 scrolls out of view, so row() and the picker must go by adapter position.
		list(channels).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(channels).getFirstVisiblePosition());
		Calendar end = new GregorianCalendar();
		end.setTimeInMillis(rowTime(text(row(channels, 1), R.id.playback_start_end_time)));
		picker = openPicker(channels, 1);
		turn((WheelView) picker.findViewById(R.id.minute_picker_view), 1);
		closePicker(channels, picker);
		// The expected minute wraps without carrying into the hour, e.g. 59 becomes 00 in the same
		// hour.
		end.set(Calendar.MINUTE, (end.get(Calendar.MINUTE) + 1) % 60);
		assertEquals(ROW.format(end.getTime()), text(row(channels, 1), R.id.playback_start_end_time));
	}

	private static WheelPickerActivity openPicker(PlayBackChannelActivity channels, int row) throws Exception {
		tap(channels, row);
		return (WheelPickerActivity) TestApp.follow(channels);
	}

	/** A tap outside the wheels closes the picker; the channel screen gets its result. */
	private static void closePicker(PlayBackChannelActivity channels, WheelPickerActivity picker) {
		picker.findViewById(R.id.date_time_parent).performClick();
		assertTrue(picker.isFinishing());
		shadowOf(channels).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	/** Drags the wheel by whole items (positive: later items come to the middle) and lets it settle. */
	private static void turn(WheelView wheel, int items) {
		// One item is 36 dp, so at density 2 three items is 216 px. Moving the finger up brings
		// later items to the middle.
		float move = items * 36 * wheel.getResources().getDisplayMetrics().density;
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, y - move, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - move, 0));
		// Two seconds let the wheel settle on an item and report it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pausesResumesAndCapturesAPicture() throws Exception {
		openPlayBack();
		playCam();

		View pause = mPlayBack.getToolbar().getActionButton(ACTION_ENUM.PLAY_PAUSE);
		pause.performClick();
		waitForInfo("cam-Camera 1 " + mPlayBack.getString(R.string.playback_pauseing));
		assertTrue(pause.isSelected());
		TestApp.idle(600);
		long paused = barTime(bar());
		TestApp.idle(1000);
		assertEquals(paused, barTime(bar()));
		pause.performClick();
		waitForInfo("cam-Camera 1");
		assertFalse(pause.isSelected());
		TestApp.idle(1000);
		assertTrue(barTime(bar()) > paused);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Capture needs mounted external storage with free space. All 100000 blocks are registered
		// as free and available.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The shadow media player only prepares data sources that have media info. This gives the
		// shutter sound's descriptor a fixed key, so the info below (300 ms long, no prepare
		// delay) is found.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw/paizhao@" + offset);
		AssetFileDescriptor sound = mPlayBack.getResources().openRawResourceFd(R.raw.paizhao);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getFileDescriptor(), sound.getStartOffset(),
				sound.getLength()), new ShadowMediaPlayer.MediaInfo(300, 0));
		mPlayBack.getToolbar().getActionButton(ACTION_ENUM.CAPTURE_PIC).performClick();
		View toast = mPlayBack.findViewById(R.id.playback_capturepic_toast_frame);
		TestApp.until(() -> toast.getVisibility() == View.VISIBLE, 12000);
		String path = text(toast, R.id.capture_pic_toast_txt);
		// The file name holds the channel name, then the device name, then a number.
		assertTrue(path, path.matches(Utility.getPicturePath() + "/MCU_Camera 1_cam_\\d+\\.jpeg"));
		byte[] jpeg = Files.readAllBytes(new File(path).toPath());
		// A JPEG starts with FF D8, and a complete one ends with FF D9.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		assertEquals("the file ends with the picture", 0xFFD9, (jpeg[jpeg.length - 2] & 0xFF) << 8 | jpeg[jpeg.length - 1] & 0xFF);
		// the toast's 3 s countdown holds back no pause
		pause.performClick();
		waitForInfo("cam-Camera 1 " + mPlayBack.getString(R.string.playback_pauseing));
		assertEquals("paused while the toast shows", View.VISIBLE, toast.getVisibility());
	}

	@Test
	public void seekPlaysFromTheMarkerWithinTheRecordingsUpToTheEnd() throws Exception {
		openPlayBack();
		playCam();
		long rangeStart = barFiles(bar()).get(0)[0];
		long rangeEnd = barFiles(bar()).get(barFiles(bar()).size() - 1)[1];

		// about two hours later
		drag(bar(), -bar().getWidth() / 2f);
		long picked = barTime(bar());
		assertTrue(picked > rangeStart + 3600000);
		waitForBar(picked);

		// before the recordings: from their start
		drag(bar(), 100000);
		waitForBar(rangeStart);

		// after the recordings: from 5 s before their end, and then the end shows
		drag(bar(), -100000);
		waitForInfo("cam-Camera 1 " + mPlayBack.getString(R.string.playback_finish));
		// Playback restarts 5 s before the end. The bounds leave 1 s of slack on each side.
		assertTrue(barTime(bar()) - rangeEnd + " ms", barTime(bar()) > rangeEnd - 6000 && barTime(bar()) < rangeEnd + 1000);
	}

	@Test
	public void stopsByToolbarByDraggingTheWindowUpAndWhenTheLinkDrops() throws Exception {
		openPlayBack();
		playCam();
		mPlayBack.getToolbar().getActionButton(ACTION_ENUM.STOP_ALL).performClick();
		// The info text of a stopped window is a single space.
		waitForInfo(" ");
		assertStopped();

		playCam();
		View window = mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_surface_infotext_layout);
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		float x = at[0] + window.getWidth() / 2f, y = at[1] + window.getHeight() / 2f;
		View group = mPlayBack.findViewById(R.id.playback_view_group);
		long t = SystemClock.uptimeMillis();
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		// A 100 px drag up shows the delete area. Releasing 2000 px up, past it, stops playback
		// and hides the area.
		assertEquals(View.VISIBLE, mPlayBack.findViewById(R.id.playback_delete_layout).getVisibility());
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y - 2000, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 2000, 0));
		assertEquals(View.GONE, mPlayBack.findViewById(R.id.playback_delete_layout).getVisibility());
		waitForInfo(" ");
		assertStopped();

		// the SDK's playback exception (the link to cam drops) stops playback with one toast, also
		// when an earlier playback screen was left
		mController.pause().stop().destroy();
		playBackFromMenu();
		playCam();
		int toasts = ShadowToast.shownToastCount();
		// 8002 is cam's port.
		HCNetSDK.getInstance().dropLink(8002);
		waitForInfo(" ");
		assertEquals(mPlayBack.getString(R.string.playback_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertStopped();
	}

	private void assertStopped() throws Exception {
		assertFalse(mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_surfaceview).isShown());
		assertTrue(barFiles(bar()).isEmpty());
		assertTrue(barFiles(landscapeBar()).isEmpty());
		// A stopped window's marker must stay put for a second.
		long time = barTime(bar());
		TestApp.idle(1000);
		assertEquals(time, barTime(bar()));
	}

	@Test
	public void failedSearchesShowTheirErrorAndRefreshSearchesAgain() throws Exception {
		openPlayBack();
		// a year back: no recordings
		PlayBackChannelActivity channels = openChannels();
		WheelPickerActivity picker = openPicker(channels, 0);
		// A year back there are no recordings, so the search fails.
		turn((WheelView) picker.findViewById(R.id.year_picker_view), -1);
		closePicker(channels, picker);
		tap(channels, 3);
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);
		waitForInfo("cam-Camera 1 [" + mPlayBack.getString(R.string.search_playback_file_fail) + "]");
		View refresh = mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_refresh_imageview);
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// refresh, while it shows, searches the same range again
		refresh.performClick();
		// Refresh hides as soon as the search starts and shows again when the search fails.
		assertEquals(View.INVISIBLE, refresh.getVisibility());
		TestApp.until(() -> refresh.getVisibility() == View.VISIBLE, 12000);
		waitForInfo("cam-Camera 1 [" + mPlayBack.getString(R.string.search_playback_file_fail) + "]");

		// the end a year later (the start follows to 3 days before it): Start plays
		channels = openChannels();
		picker = openPicker(channels, 1);
		turn((WheelView) picker.findViewById(R.id.year_picker_view), 1);
		closePicker(channels, picker);
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);
		waitForInfo("cam-Camera 1");
		assertFalse(refresh.isShown());
		assertFalse(barFiles(bar()).isEmpty());

		// nvr's zero channel, whose search the device refuses: the device's error
		TestApp.addDevice("nvr", 8001, "admin", "nvr54321");
		channels = openChannels();
		// nvr, added third, is row 4. Its zero channel is its last of 9, and is scrolled into view
		// so that row() can find it.
		tap(channels, 4);
		list(channels).setSelection(4 + 9);
		shadowOf(Looper.getMainLooper()).idle();
		tap(channels, 4 + 9);
		channels.getUnderBarCenterButton().performClick();
		backFrom(channels);
		waitForInfo("nvr-" + mPlayBack.getString(R.string.channel_zero) + " ["
				+ GlobalApplication.getInstance().getInfoManager().getErrorStringByID(SDKError.NET_DVR_CHANNEL_ERROR) + "]");
	}

	@Test
	public void aStartWhoseStreamNeverPlaysShowsItsErrorAndRefreshPlays() throws Exception {
		openPlayBack();
		// every decoder port is taken: the stream comes but no player opens for it
		List<Integer> taken = new ArrayList<Integer>();
		// getPort returns -1 once no port is free, so the loop takes them all.
		for (int port; (port = Player.getInstance().getPort()) != -1;) {
			taken.add(port);
		}
		// The ports are freed even when the wait fails, so that refresh below can open a player.
		try {
			chooseCam();
			waitForInfo("cam-Camera 1 [" + GlobalApplication.getInstance().getInfoManager()
					.getErrorStringByID(InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL) + "]");
		} finally {
			for (int port : taken) {
				Player.getInstance().freePort(port);
			}
		}
		View refresh = mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_refresh_imageview);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		waitForInfo("cam-Camera 1");
	}

	@Test
	public void landscapeBarWithItsTimeBarPausesSeeksHidesAndStops() throws Exception {
		openPlayBack();
		playCam();

		rotate("+land");
		View frame = mPlayBack.findViewById(R.id.playback_landscape_pop_frame);
		assertEquals(View.VISIBLE, frame.getVisibility());
		assertEquals(View.GONE, mPlayBack.findViewById(R.id.playback_controlbar).getVisibility());
		assertTrue(landscapeBar().isShown());
		assertFalse(barFiles(landscapeBar()).isEmpty());

		View pause = mPlayBack.findViewById(R.id.playback_landscape_pause_play_button);
		press(pause);
		waitForInfo("cam-Camera 1 " + mPlayBack.getString(R.string.playback_pauseing));
		assertEquals("paused while the bar shows", View.VISIBLE, frame.getVisibility());
		assertTrue(pause.isSelected());
		assertTrue(mPlayBack.getToolbar().getActionButton(ACTION_ENUM.PLAY_PAUSE).isSelected());
		press(pause);
		waitForInfo("cam-Camera 1");
		assertFalse(pause.isSelected());

		// seeking with the landscape time bar, about an hour later
		drag(landscapeBar(), -landscapeBar().getWidth() / 4f);
		long picked = barTime(landscapeBar());
		TestApp.until(() -> barTime(bar()) >= picked && barTime(bar()) < picked + 120000, 12000);
		assertTrue(barTime(landscapeBar()) >= picked && barTime(landscapeBar()) < picked + 120000);

		// about 8 s after the last touch the bar hides; a touch on the video shows it again
		TestApp.until(() -> frame.getVisibility() == View.GONE, 12000);
		assertEquals(View.GONE, frame.getVisibility());
		View window = mPlayBack.findViewById(R.id.playback_view_item).findViewById(R.id.liveview_surface_infotext_layout);
		int[] at = new int[2];
		window.getLocationOnScreen(at);
		View group = mPlayBack.findViewById(R.id.playback_view_group);
		long t = SystemClock.uptimeMillis();
		// The touch lands 10 px inside the window's top-left corner.
		group.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		group.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		assertEquals(View.VISIBLE, frame.getVisibility());

		press(mPlayBack.findViewById(R.id.playback_landscape_delete_all_button));
		waitForInfo(" ");
		assertStopped();

		rotate("+port");
		assertEquals(View.GONE, frame.getVisibility());
		assertEquals(View.VISIBLE, mPlayBack.findViewById(R.id.playback_controlbar).getVisibility());
	}

	/** Turns the phone; playback handles the change itself (configChanges in the manifest). */
	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Playback handles the change itself, so it is called directly rather than recreating the
		// activity.
		mPlayBack.onConfigurationChanged(mPlayBack.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap on a landscape bar button: the bar finds the button under the touch itself. */
	private void press(View button) {
		View toolbar = mPlayBack.findViewById(R.id.playback_landscape_toolbar);
		int[] at = new int[2];
		int[] origin = new int[2];
		button.getLocationInWindow(at);
		toolbar.getLocationInWindow(origin);
		float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// ACTION_DOWN is 0 and ACTION_UP is 1, so the finger goes down at t and lifts at t +
			// 50.
			MotionEvent event = MotionEvent.obtain(t, t + 50 * action, action, x, y, 0);
			// The event is given in the toolbar's own coordinates, as the toolbar finds the button
			// by position.
			event.setLocation(x - origin[0], y - origin[1]);
			toolbar.dispatchTouchEvent(event);
		}
	}
}
