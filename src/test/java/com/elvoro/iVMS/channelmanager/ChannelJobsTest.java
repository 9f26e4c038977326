/*
 * Drives live view and the channel screen through Robolectric. Each test resets the app as a new
 * process would, adds simulated devices on a first run and opens the channel screen from live
 * view. It then clicks list rows and group boxes, and checks the global selection, what live
 * view's windows play, toasts, dialogs and database row counts. The row helpers read the list that
 * openChannels stores, so openChannels must come first. backToLive hands the channel screen's
 * result to live view by hand through receiveResult.
 */
package com.elvoro.iVMS.channelmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.devicemanager.ChannelInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.realplay.WindowStruct;

/**
 * Jobs 12-14: choose channels for live view, create and delete favorites, from live view's
 * channel button. Devices: Demo (id 1, offline, one channel) from the first run, then the
 * simulated recorders on ports 8000 (id 2) and 8001 (id 3).
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

	/**
	 * Set by startLive and replaced after the restart in the first test; tearDown closes it with
	 * closeLive so its windows stop before the next test.
	 */
	private ActivityController<RealPlayActivity> live;
	/**
	 * Null until openChannels; backToLive destroys it, so tearDown only closes a screen a test
	 * left open.
	 */
	private ActivityController<ChannelActivity> channels;
	/**
	 * Kept so backToLive can hand the same intent back to live view with the result.
	 */
	private Intent channelsIntent;
	private ExpandableListView list;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new application, and the singletons left from the previous one must go
		// too.
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		// The channel screen is closed before live view, since it sits on top of it.
		if (channels != null && !channels.get().isDestroyed()) {
			channels.pause().stop().destroy();
		}
		if (live != null) {
			TestApp.closeLive(live);
		}
	}

	@Test
	public void chosenChannelsPlayInLiveViewAndComeBackAtTheNextStart() throws Exception {
		startLive(8000, 8001);
		openChannels();
		// After the group row expands, its channels follow at the group's position plus 1, 2 and
		// so on. A second click on the same row lets the channel go again, so the count returns to
		// 0.
		clickRow(position("dev8000")); // expands it
		clickRow(position("dev8000") + 2);
		assertEquals("Start Live View(1)", startButton().getText().toString());
		clickRow(position("dev8000") + 2);
		// The first channel plus dev8001's box with its nine channels gives 1 + 9 = 10.
		clickRow(position("dev8000") + 1);
		clickBox("dev8001");
		assertEquals("Start Live View(10)", startButton().getText().toString());
		startButton().performClick();
		backToLive(Activity.RESULT_OK);
		// Each key is device id, channel type and channel number joined by slashes, in the order
		// of the global selected list.
		String chosen = "2/1/1 3/0/33 3/0/34 3/0/35 3/0/36 3/0/37 3/0/38 3/0/39 3/0/40 3/3/1";
		assertSelected(chosen);
		// assertPlaying compares only as many windows as keys are given, here the first four.
		assertPlaying("2/1/1 3/0/33 3/0/34 3/0/35");

		// the next start reads the selection back and plays it
		TestApp.closeLive(live);
		TestApp.reset();
		// After reset the launcher activity goes straight on to live view, which must read the
		// stored selection back.
		live = Robolectric.buildActivity(RealPlayActivity.class, TestApp.waitForNext(TestApp.launch(), 10000)).setup();
		assertSelected(chosen);
		assertPlaying("2/1/1 3/0/33 3/0/34 3/0/35");
	}

	@Test
	public void selectionStopsAtSixteenAndLeavingWithoutStartRestoresTheEarlierOne() throws Exception {
		startLive(8000, 8001);
		openChannels();
		// The box of a device group selects all its channels at once: seven for dev8000.
		clickBox("dev8000");
		startButton().performClick();
		backToLive(Activity.RESULT_OK);
		String earlier = "2/1/1 2/1/2 2/1/3 2/1/4 2/0/33 2/0/34 2/3/1";
		assertSelected(earlier);

		openChannels();
		clickBox("Demo");
		// Demo's one channel makes 8, still under the limit, so no toast has been shown yet.
		assertNull(ShadowToast.getTextOfLatestToast());
		clickBox("dev8001"); // 8 + 9: only 8 of them fit
		assertEquals("At most 16 channels can be selected", ShadowToast.getTextOfLatestToast());
		assertEquals("Start Live View(16)", startButton().getText().toString());
		ShadowToast.reset();
		clickRow(position("dev8001"));
		// At 16, a further row click is refused with the same toast.
		clickRow(position("dev8001") + 9); // the 17th
		assertEquals("At most 16 channels can be selected", ShadowToast.getTextOfLatestToast());
		assertEquals("Start Live View(16)", startButton().getText().toString());
		clickRow(position("dev8001") + 1); // a chosen one can still be let go
		assertEquals("Start Live View(15)", startButton().getText().toString());
		// The title's right button leaves without starting, so the result is RESULT_CANCELED and
		// the earlier seven channels come back.
		channels.get().getRightButton().performClick();
		backToLive(Activity.RESULT_CANCELED);
		assertSelected(earlier);
		assertPlaying("2/1/1 2/1/2 2/1/3 2/1/4");

		openChannels();
		// dev8000's channels are all chosen, so its box clears them and the count drops to 0.
		clickBox("dev8000");
		assertEquals("Start Live View(0)", startButton().getText().toString());
		startButton().performClick();
		assertEquals("No channel selected", ShadowToast.getTextOfLatestToast());
		// With nothing chosen, Start only shows a toast and the screen stays open.
		assertFalse(channels.get().isFinishing());
		channels.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		channels.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		backToLive(Activity.RESULT_CANCELED);
		assertSelected(earlier);
		// The stored selection table still holds the earlier seven rows after a cancelled visit.
		assertEquals(7, rows("selectedchannel"));
	}

	@Test
	public void favoriteIsCreatedFromTheChosenChannels() throws Exception {
		startLive(8000);
		openChannels();
		clickBox("dev8000");
		createFavorite("Front");
		// A new favorite group is listed at position 0, ahead of the devices; it has one item row
		// for each of the seven channels.
		assertEquals(0, position("Front"));
		assertEquals(1, rows("favoriteinfo"));
		assertEquals(7, rows("favoriteiteminfo"));
		clickBox("dev8000");
		assertEquals("Start Live View(0)", startButton().getText().toString());
		clickBox("Front"); // its box selects its channels
		assertSelected("2/1/1 2/1/2 2/1/3 2/1/4 2/0/33 2/0/34 2/3/1");
	}

	@Test
	public void favoriteNeedsChannelsAFreshNameAndRoom() throws Exception {
		startLive(8000);
		openChannels();
		channels.get().getUnderBarRightButton().performClick();
		// With nothing chosen, the favorite button shows a toast and no name dialog.
		assertEquals("No channel selected", ShadowToast.getTextOfLatestToast());
		assertNull(nameDialog());

		clickBox("dev8000");
		// A name that is only a space is rejected as empty.
		createFavorite(" ");
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Favorite name cannot be empty", shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_POSITIVE);
		// OK on the error dialog brings the name dialog back, and Cancel then dismisses it.
		assertTrue(nameDialog().isShowing()); // asked again
		click(nameDialog(), DialogInterface.BUTTON_NEGATIVE);

		createFavorite("Front");
		createFavorite("Front");
		error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Favorite name already exists", shadowOf(error).getMessage().toString());
		click(error, DialogInterface.BUTTON_POSITIVE);
		click(nameDialog(), DialogInterface.BUTTON_NEGATIVE);

		// Front plus Front 2 to Front 32 makes 32 favorites. The button then refuses a 33rd with a
		// toast before any name dialog, and the row count stays 32.
		for (int i = 2; i <= 32; i++) {
			createFavorite("Front " + i);
		}
		assertEquals(32, rows("favoriteinfo"));
		ShadowToast.reset();
		channels.get().getUnderBarRightButton().performClick();
		assertEquals("The maximum number of favorites has been reached", ShadowToast.getTextOfLatestToast());
		assertEquals(32, rows("favoriteinfo"));
	}

	@Test
	public void favoriteIsDeletedByALongPressOnItsGroup() throws Exception {
		startLive(8000);
		openChannels();
		clickBox("dev8000");
		createFavorite("Front");
		row(position("Front")).performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete favorite: Front?", shadowOf(confirm).getMessage().toString());
		// Cancel keeps the favorite at the top of the list.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, position("Front"));

		row(position("Front")).performLongClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Once deleted, Demo moves up to position 0, and both favorite tables are empty.
		assertEquals(-1, position("Front"));
		assertEquals(0, position("Demo"));
		assertEquals(0, rows("favoriteinfo"));
		assertEquals(0, rows("favoriteiteminfo"));
	}

	@Test
	public void guideOverlaysShowOnce() throws Exception {
		startLive(8000);
		openChannels();
		View checkGuide = channels.get().findViewById(R.id.guide_channel_frame);
		View startGuide = channels.get().findViewById(R.id.guide_start_live_frame);
		// On the first visit the check guide shows; choosing channels swaps it for the start
		// guide, and Start hides that one too.
		assertEquals(View.VISIBLE, checkGuide.getVisibility());
		assertFalse(startGuide.isShown());
		clickBox("dev8000");
		assertFalse(checkGuide.isShown());
		assertTrue(startGuide.isShown());
		startButton().performClick();
		assertFalse(startGuide.isShown());
		backToLive(Activity.RESULT_OK);

		openChannels();
		checkGuide = channels.get().findViewById(R.id.guide_channel_frame);
		startGuide = channels.get().findViewById(R.id.guide_start_live_frame);
		// On a later visit neither guide shows.
		assertFalse(checkGuide.isShown());
		clickBox("dev8000");
		assertFalse(checkGuide.isShown());
		assertFalse(startGuide.isShown());
	}

	/** The underbar's favorite button, then the name and OK in the name dialog. */
	private void createFavorite(String name) throws Exception {
		channels.get().getUnderBarRightButton().performClick();
		AlertDialog dialog = nameDialog();
		assertTrue(dialog != null && dialog.isShowing());
		((EditText) dialog.findViewById(R.id.channel_favorite_nameedit)).setText(name);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// Idling the main looper lets the click's dialog changes happen before the caller looks
		// for dialogs.
		TestApp.idle(20);
	}

	private AlertDialog nameDialog() {
		// The name dialog is found among the shown dialogs by its name field; null means none is
		// showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.channel_favorite_nameedit) != null) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** First run: the guide, the devices added as the device screens add them, then live view. */
	private void startLive(int... ports) throws Exception {
		Activity guide = TestApp.startApp();
		for (int port : ports) {
			// Devices are added while the guide is showing, so live view starts with them. dev8000
			// uses "12345" and every other port "nvr54321".
			TestApp.addDevice("dev" + port, port, "admin", port == 8000 ? "12345" : "nvr54321");
		}
		guide.findViewById(R.id.guide_goto1).performClick();
		// Live view is built from the guide's next intent so the test holds its controller for
		// pause, stop, restart and destroy.
		live = Robolectric.buildActivity(RealPlayActivity.class, TestApp.waitForNext(guide, 5000)).setup();
		// Waiting until logins finish and no window is still starting keeps later clicks from
		// racing live view's start.
		TestApp.settle(live.get());
	}

	/** Live view's channel button opens the channel screen. */
	private void openChannels() throws Exception {
		live.get().getRightButton().performClick();
		channelsIntent = TestApp.waitForNext(live.get(), 5000);
		channels = Robolectric.buildActivity(ChannelActivity.class, channelsIntent).setup();
		// Live view is paused and stopped only after the channel screen is set up, as when one
		// activity covers another.
		live.pause().stop();
		list = channels.get().findViewById(R.id.channel_expandablelistview);
	}

	/** The channel screen has finished: its result goes back to live view, which comes to the front. */
	private void backToLive(int result) throws Exception {
		assertTrue(channels.get().isFinishing());
		assertEquals(result, shadowOf(channels.get()).getResultCode());
		// Android's order is kept: the finishing screen pauses, live view gets the result,
		// restarts and resumes, then the finishing screen stops and is destroyed.
		channels.pause();
		shadowOf(live.get()).receiveResult(channelsIntent, result, null);
		live.restart().resume();
		channels.stop().destroy();
	}

	private Button startButton() {
		return channels.get().getUnderBarCenterButton();
	}

	/** Flat list position of a group (device or favorite). */
	private int position(String group) {
		// Positions are flat list positions that count expanded children too; a missing group
		// gives -1.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof ShowGroupInfo && group.equals(((ShowGroupInfo) item).getName())) {
				return i;
			}
		}
		return -1;
	}

	private View row(int position) throws Exception {
		TestApp.idle(20);
		// Only visible rows have child views, so an off-screen position is scrolled into view
		// first; the child index is then the position minus the first visible one.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
			TestApp.idle(20);
		}
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void clickRow(int position) throws Exception {
		// performItemClick passes the row view, position and id, so the list's click listener runs
		// as it would for a tap.
		list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
	}

	private void clickBox(String group) throws Exception {
		row(position(group)).findViewById(R.id.channel_listitem_state_layout).performClick();
	}

	private static int rows(String table) {
		// The count is read straight from the app's database file, opened read-only.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("database.hik").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private static String key(long device, int type, int no) {
		return device + "/" + type + "/" + no;
	}

	private static void assertSelected(String expected) {
		List<String> keys = new ArrayList<String>();
		for (SelectedItemInfo s : GlobalAppManager.getInstance().getSelectedList()) {
			keys.add(key(s.getDeviceID(), s.getChannelType(), s.getChannelNo()));
		}
		assertEquals(expected, String.join(" ", keys));
	}

	/** Live view's first page plays these channels, window by window. */
	private void assertPlaying(String expected) throws Exception {
		List<WindowStruct> windows = TestApp.liveManager(live.get()).getWindowStructList();
		String playing = null;
		// Checks up to 150 times with 100 ms of idling each, stopping once the windows match. A
		// window with no channel or not playing shows as "-".
		for (int wait = 0; wait < 150 && !expected.equals(playing); wait++) {
			TestApp.idle(100);
			List<String> keys = new ArrayList<String>();
			for (WindowStruct window : windows.subList(0, expected.split(" ").length)) {
				ChannelInfo channel = window.getLivePlayingChannelInfo();
				keys.add(channel == null || !window.getRealPlay().isPlaying() ? "-" : key(channel.getDeviceID(), channel.getChannelType(), channel.getChannelNo()));
			}
			playing = String.join(" ", keys);
		}
		assertEquals(expected, playing);
	}
}
