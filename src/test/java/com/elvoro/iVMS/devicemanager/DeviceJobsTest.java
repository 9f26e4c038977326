/*
 * Runs each device job end to end under Robolectric. Every test starts from a reset app, walks the
 * first-run guide into live view and opens Devices, then adds, views, edits, deletes or starts
 * live on devices through taps and typed text. A Screens stack follows the activities the app
 * starts and finishes. The DeviceSteps helpers do the shared steps and read the app's database.
 * Results are checked three ways: the list rows' text, the global manager's device, favorite and
 * selection lists, and row counts in the database tables.
 */
package com.elvoro.iVMS.devicemanager;

import static com.elvoro.iVMS.devicemanager.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.channelmanager.FavoriteItemInfo;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** The device jobs (jobs.md 5-10), each run from the app's start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	/**
	 * One back stack per test: launch and waitFor push the app's activities onto it, and tearDown
	 * empties it.
	 */
	private final Screens mScreens = new Screens();

	@Before
	public void setUp() throws Exception {
		// Gives every test the same start: after the first run, row 0 is Demo, and the first
		// device a test adds lands at index 1.
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		// Runs even when a test fails, so no screen or live window is left open for the next test.
		mScreens.close();
	}

	@Test
	public void deviceListShowsEveryDeviceWithAddressPortAndChannels() throws Exception {
		mScreens.launch();
		// The first-run guide button leads straight to live view, and the device list is opened
		// from there.
		mScreens.waitFor(GuideActivity.class, 10000).findViewById(R.id.guide_goto1).performClick();
		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);
		DeviceManager manager = GlobalAppManager.getInstance().getDeviceManager();
		// These devices skip the form and go in through the manager, each logged in first. The
		// third argument is the mode, in the order of the rows below: Gate 1 (IP/Domain, empty
		// marker), Hall 0 (Easy DDNS), Store 2 (IP Server).
		for (DeviceInfo device : Arrays.asList(new DeviceInfo("Gate", "", 1, "127.0.0.1", 8002, "operator", "cam2024"),
				new DeviceInfo("Hall", "dvr8000", 0, "127.0.0.1", 80, "admin", "12345"),
				new DeviceInfo("Store", "nvr8001", 2, "127.0.0.1", 7071, "admin", "nvr54321"))) {
			device.login();
			assertTrue(manager.addDevice(device));
		}

		List<String> rows = rows(openDevices(mScreens, live));

		// Demo plus the three added devices, in the order they were added.
		assertEquals(4, rows.size());
		// Only a prefix is checked for Demo, so its channel count is left unchecked.
		assertTrue(rows.get(0), rows.get(0).startsWith("Demo | IP/Domain: 203.0.113.18:8800,  Channels:"));
		assertEquals("Gate | IP/Domain: 127.0.0.1:8002,  Channels:1", rows.get(1));
		// The row format follows the mode: IP/Domain shows address:port, and the DDNS modes add
		// the marker in brackets. The constructor takes no channel count, so 1, 7 and 9 come from
		// each device's login.
		assertEquals("Hall | Easy DDNS: 127.0.0.1:80(dvr8000),  Channels:7", rows.get(2));
		assertEquals("Store | IP Server: 127.0.0.1:7071(nvr8001),  Channels:9", rows.get(3));
	}

	@Test
	public void addDeviceLogsInStoresItAndListsIt() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		list.findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		assertEquals("Add Device", text(edit, R.id.base_navigationbar_title));
		// Mode 1 is IP/Domain, in the option order checked in the next test.
		edit = chooseMode(mScreens, edit, 1);
		assertEquals("IP/Domain", text(edit, R.id.deviceedit_deviceregtype_textview));
		fill(edit, "Yard", "127.0.0.1", "8000", "admin", "12345");

		// save returns only after the device screen has finished logging in, so the channel count
		// below is final.
		DeviceViewActivity view = save(mScreens, edit);

		assertChannels(view, "7");
		DeviceInfo stored = GlobalAppManager.getInstance().getDeviceList().get(1);
		// The 7 channels are stored split as 4 + 2 + 1 across nChannelNum, nIPChannelNum and
		// nZeroChannelNum, with one channelinfo row per channel.
		assertEquals(1, count("deviceinfo", "nDeviceID = ? AND chDeviceName = ? AND chDeviceAddr = ?"
				+ " AND nDevicePort = ? AND nChannelNum = ? AND nIPChannelNum = ? AND nZeroChannelNum = ?",
				stored.getID(), "Yard", "127.0.0.1", 8000, 4, 2, 1));
		assertEquals(7, count("channelinfo", "nDeviceID = ?", stored.getID()));
		// Going back from the device screen lands on the list, which must already show the new
		// row.
		view.findViewById(R.id.base_left_button).performClick();
		assertRow(mScreens.waitFor(DeviceListActivity.class, 5000), "Yard | IP/Domain: 127.0.0.1:8000,  Channels:7");
	}

	@Test
	public void registrationModesResolveTheDeviceThroughDdnsAndLogIn() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		list.findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		// The mode list is opened by hand to check its texts, and that Easy DDNS, the first
		// option, is preselected for a new device.
		edit.findViewById(R.id.deviceedit_deviceregtype_layout).performClick();
		ListView options = mScreens.waitFor(DeviceRegOptionActivity.class, 5000).findViewById(R.id.deviceregister_listview);
		assertEquals(Arrays.asList("Easy DDNS", "IP/Domain", "IP Server"), optionTexts(options));
		assertTrue(options.getChildAt(0).findViewById(R.id.deviceregister_option_button).isSelected());
		options.performItemClick(options.getChildAt(0), 0, 0);
		edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		// Easy DDNS hides the IP/Domain address row, so fillDdns types into the DDNS server and
		// marker fields instead.
		assertEquals(View.GONE, edit.findViewById(R.id.deviceedit_ipdomain_address_row).getVisibility());
		fillDdns(edit, "Hall", "127.0.0.1", "dvr8000", "admin", "12345");
		assertChannels(save(mScreens, edit), "7");
		// top() is the device screen that save returned, and its back button returns to the list.
		mScreens.top().findViewById(R.id.base_left_button).performClick();

		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		list.findViewById(R.id.base_right_button).performClick();
		// the port, cleared in IP/Domain mode, is hidden by IP Server mode and not read
		edit = chooseMode(mScreens, mScreens.waitFor(DeviceEditActivity.class, 5000), 1);
		// An empty string clears the port field, unlike null, which leaves a field as it is.
		fill(edit, null, null, "", null, null);
		edit = chooseMode(mScreens, edit, 2);
		assertEquals("IP Server", text(edit, R.id.deviceedit_deviceregtype_textview));
		fillDdns(edit, "Store", "127.0.0.1", "nvr8001", "admin", "nvr54321");
		assertChannels(save(mScreens, edit), "9");
		mScreens.top().findViewById(R.id.base_left_button).performClick();

		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		// No port was typed for either device, so the ports 80 and 7071 in these rows come from
		// the app, not the form.
		assertRow(list, "Hall | Easy DDNS: 127.0.0.1:80(dvr8000),  Channels:7");
		assertRow(list, "Store | IP Server: 127.0.0.1:7071(nvr8001),  Channels:9");
	}

	@Test
	public void viewIsReadOnlyAndEditSavesAndLogsInAgain() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		// The wrong password makes the first login fail, but the device is still stored, so the
		// edit below can change it.
		addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "wrong");
		mScreens.top().findViewById(R.id.base_left_button).performClick();
		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		// Kept to show that the edit updates this same record rather than adding a new one.
		long yard = GlobalAppManager.getInstance().getDeviceList().get(1).getID();

		DeviceViewActivity view = openRow(mScreens, list, "Yard");
		assertEquals("Device Info", text(view, R.id.base_navigationbar_title));
		// The view screen reuses the edit form's fields, disabled.
		assertFalse(view.findViewById(R.id.deviceedit_devicename_editview).isEnabled());
		assertFalse(view.findViewById(R.id.deviceedit_password_editview).isEnabled());
		view.findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		assertEquals("Edit Device", text(edit, R.id.base_navigationbar_title));
		assertEquals("127.0.0.1", text(edit, R.id.deviceedit_ipdomain_address_editview));
		fill(edit, "Shop", null, null, null, "12345");

		assertChannels(save(mScreens, edit), "7");
		mScreens.top().findViewById(R.id.base_left_button).performClick();
		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		// Still two rows, Demo and the renamed device, not a third.
		assertEquals(2, rows(list).size());
		assertRow(list, "Shop | IP/Domain: 127.0.0.1:8000,  Channels:7");
		// nChannelNum 4 shows that the second login, with the right password, wrote its channel
		// split under the same ID.
		assertEquals(1, count("deviceinfo", "nDeviceID = ? AND chDeviceName = ? AND chDeviceLoginPwd = ?"
				+ " AND nChannelNum = ?", yard, "Shop", "12345", 4));
		assertEquals(7, count("channelinfo", "nDeviceID = ?", yard));
	}

	@Test
	public void deleteRemovesDeviceFromListDatabaseFavoritesAndSelection() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "12345");
		// Start live selects all of Yard's channels; the list is then reopened from live view.
		mScreens.top().findViewById(R.id.deviceedit_startlive_button).performClick();
		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);
		GlobalAppManager global = GlobalAppManager.getInstance();
		long yard = global.getDeviceList().get(1).getID();
		long demo = global.getDeviceList().get(0).getID();
		// Two favorites show how delete treats each: one holds only a Yard channel, the other
		// holds a Yard channel and a Demo channel.
		FavoriteInfo onlyYard = new FavoriteInfo(-1, "Yard only");
		onlyYard.addFavoriteItem(new FavoriteItemInfo(-1, yard, 1, 1, "Yard", "01"));
		FavoriteInfo mixed = new FavoriteInfo(-1, "Mixed");
		mixed.addFavoriteItem(new FavoriteItemInfo(-1, yard, 1, 2, "Yard", "02"));
		mixed.addFavoriteItem(new FavoriteItemInfo(-1, demo, 1, 1, "Demo", "01"));
		assertTrue(global.getFavoriteManager().addFavorite(onlyYard));
		assertTrue(global.getFavoriteManager().addFavorite(mixed));
		// A playback selection on Yard's channel 1 as well, which delete must clear.
		global.setPlayBackSelectedItem(new SelectedItemInfo(yard, 1, 1));
		assertEquals(7, global.getSelectedList().size());

		list = openDevices(mScreens, live);
		// Delete is reached by a long press on the row, which raises the confirm dialog.
		longPressRow(list, rowOf(list, "Yard"));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete device: Yard?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The delete runs from the dialog's click, and idling the main looper lets it finish
		// before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, rows(list).size());
		assertEquals(1, global.getDeviceList().size());
		assertEquals(0, count("deviceinfo", "nDeviceID = ?", yard));
		assertEquals(0, count("channelinfo", "nDeviceID = ?", yard));
		assertEquals(0, count("favoriteiteminfo", "nDeviceID = ?", yard));
		// A favorite left with no items is removed whole, and the mixed one keeps only its Demo
		// item.
		assertEquals(1, global.getFavoriteList().size());
		assertEquals("Mixed", global.getFavoriteList().get(0).getName());
		assertEquals(1, global.getFavoriteList().get(0).getFavoriteItemVector().size());
		assertEquals(0, count("favoriteinfo", "chFavoriteName = ?", "Yard only"));
		assertEquals(1, count("favoriteiteminfo", "nDeviceID = ?", demo));
		// Both selections pointed at Yard, so both are cleared.
		assertTrue(global.getSelectedList().isEmpty());
		assertNull(global.getPlayBackSelectedItem());
	}

	@Test
	public void startLiveSelectsTheDevicesChannelsAndLiveViewOpensThem() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		DeviceViewActivity view = addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "12345");
		// The start-live button shows on the device screen after a successful add.
		assertEquals(View.VISIBLE, view.findViewById(R.id.deviceedit_startlive_button).getVisibility());

		view.findViewById(R.id.deviceedit_startlive_button).performClick();

		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);
		long yard = GlobalAppManager.getInstance().getDeviceList().get(1).getID();
		List<String> selected = new ArrayList<String>();
		for (SelectedItemInfo item : GlobalAppManager.getInstance().getSelectedList()) {
			selected.add(item.getDeviceID() + ":" + item.getChannelType() + ":" + item.getChannelNo());
		}
		// The seven selected channels in order, all on Yard: numbers 1 to 4 of type 1, 33 and 34
		// of type 0, and 1 of type 3.
		assertEquals(Arrays.asList(yard + ":1:1", yard + ":1:2", yard + ":1:3", yard + ":1:4", yard + ":0:33",
				yard + ":0:34", yard + ":3:1"), selected);
		// Gives the live view time to open its windows before they are read.
		TestApp.idle(300);
		List<String> windows = new ArrayList<String>();
		windowTexts(live.findViewById(R.id.liveview_liveviewgroup), windows);
		// Four windows show text although seven channels are selected, and each label starts with
		// the device name and a dash.
		assertEquals(windows.toString(), 4, windows.size());
		for (String text : windows) {
			assertTrue(text, text.startsWith("Yard-"));
		}
	}

	/**
	 * Reads only the children the list has created, in layout order, so all three options must be
	 * on screen.
	 */
	private static List<String> optionTexts(ListView options) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			texts.add(((TextView) options.getChildAt(i).findViewById(R.id.deviceregister_option_textview)).getText()
					.toString());
		}
		return texts;
	}

	/**
	 * Walks the view tree depth first, collecting non-empty live info labels. A hidden view ends
	 * the walk of its whole subtree, so windows that are not shown are not counted.
	 */
	private static void windowTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view.getId() == R.id.liveview_liveinfo_textview && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				windowTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A finger held on the row until the long press fires. */
	private static void longPressRow(DeviceListActivity list, int position) {
		ListView listView = list.findViewById(R.id.devicemanager_device_list);
		View row = listView.getChildAt(position);
		// The touch lands at the row's centre in the ListView's coordinates, since the event is
		// sent to the ListView.
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		listView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper clock past the tap timeout plus the long press timeout, with 100 ms
		// to spare, lets the long press fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(
				ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// The up event carries the same down time, so it ends the same gesture.
		listView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
	}
}
