/*
 * Checks the rules behind the device jobs through the same screens. Each form check refuses the
 * save with its own toast and stores nothing, and the list refuses to add more devices once it
 * holds many. A login failure still stores the device and shows the error on the device screen. An
 * edit that changes the port replaces the device under a new ID, and a save from an edit screen
 * restored without a start shows a failure. Tests use the DeviceSteps helpers over a Screens stack
 * that is reset before and closed after each test.
 */
package com.elvoro.iVMS.devicemanager;

import static com.elvoro.iVMS.devicemanager.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** The rules and error paths the device jobs rest on: form checks, login failures, edits. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRulesTest {

	private final Screens mScreens = new Screens();

	@Before
	public void setUp() throws Exception {
		// A fresh app state for each test, so Demo is the only device until a test adds its own.
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		mScreens.close();
	}

	@Test
	public void formChecksShowTheirTextsAndStoreNothing() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "12345");
		mScreens.top().findViewById(R.id.base_left_button).performClick();
		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		list.findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);

		// A new form opens in Easy DDNS mode, so the first checks use the DDNS fields. Each fill
		// changes only the field under test and keeps the rest from earlier fills.
		fillDdns(edit, "", "127.0.0.1", "dvr8000", "admin", "12345");
		refused(edit, "Device name cannot be empty");
		fillDdns(edit, "Gate", "", null, null, null);
		refused(edit, "Server address cannot be empty");
		fillDdns(edit, null, "127.0.0.1", "", null, null);
		refused(edit, "Device domain cannot be empty");
		// In IP Server mode the same empty field is named a marker instead of a domain.
		edit = chooseMode(mScreens, edit, 2);
		fillDdns(edit, null, "127.0.0.1", "", null, null);
		refused(edit, "Device marker cannot be empty");
		edit = chooseMode(mScreens, edit, 1);
		fill(edit, null, "", "8002", "operator", "cam2024");
		refused(edit, "Device address cannot be empty");
		fill(edit, null, "127.0.0.1", "", null, null);
		refused(edit, "Port cannot be empty");
		// Out of range at both ends; 99999999999 does not fit in an int, yet it gets the same
		// text.
		for (String port : new String[] {"0", "65536", "99999999999"}) {
			fill(edit, null, null, port, null, null);
			refused(edit, "Port must be from 1 to 65535");
		}
		fill(edit, null, null, "8002", "", null);
		refused(edit, "User name cannot be empty");
		// The name clash is reported before the address clash: Gate on 8000 is refused only once
		// the name is no longer Yard.
		fill(edit, "Yard", null, null, "operator", null);
		refused(edit, "Device name already exists");
		fill(edit, "Gate", null, "8000", null, null);
		refused(edit, "The device already exists");
		// The WHERE clause 1 matches every row: Demo and Yard, and nothing from the refused saves.
		assertEquals(2, count("deviceinfo", "1"));

		edit.findViewById(R.id.base_left_button).performClick();
		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		// 2 + 98 = 100 devices, added through the manager; at that count the add button opens no
		// form.
		for (int i = 0; i < 98; i++) {
			assertTrue(GlobalAppManager.getInstance().getDeviceManager()
					.addDevice(new DeviceInfo("More" + i, "", 1, "127.0.0.1", 9000 + i, "admin", "12345")));
		}
		list.findViewById(R.id.base_right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The maximum number of devices has been reached", ShadowToast.getTextOfLatestToast());
		// The same list screen is still on top after a short wait, so no edit screen was started.
		assertSame(list, mScreens.waitFor(DeviceListActivity.class, 200));
	}

	@Test
	public void loginFailuresSaveTheDeviceAndShowTheSdkError() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		// A wrong password still leads to the device screen, showing the error in brackets.
		DeviceViewActivity view = addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "wrong");
		assertError(view, "[Wrong user name or password]");
		view.findViewById(R.id.base_left_button).performClick();

		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		list.findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		fillDdns(edit, "Hall", "127.0.0.1", "nobody", "admin", "12345");
		assertError(save(mScreens, edit), "[The device is not registered with DDNS]");
		mScreens.top().findViewById(R.id.base_left_button).performClick();

		// the prefilled DDNS server, a name that does not resolve here
		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		list.findViewById(R.id.base_right_button).performClick();
		edit = chooseMode(mScreens, mScreens.waitFor(DeviceEditActivity.class, 5000), 0);
		fillDdns(edit, "Gate", null, "dvr8000", "admin", "12345");
		assertError(save(mScreens, edit), "[Failed to resolve the domain]");
		mScreens.top().findViewById(R.id.base_left_button).performClick();

		list = mScreens.waitFor(DeviceListActivity.class, 5000);
		// Both devices whose login failed are listed with 1 channel, and their typed values are
		// stored.
		assertRow(list, "Yard | IP/Domain: 127.0.0.1:8000,  Channels:1");
		assertRow(list, "Hall | Easy DDNS: 127.0.0.1:80(nobody),  Channels:1");
		assertEquals(1, count("deviceinfo", "chDeviceName = ? AND chDeviceLoginPwd = ?", "Yard", "wrong"));
		assertEquals(1, count("deviceinfo", "chDeviceName = ? AND chDDNSMarker = ?", "Hall", "nobody"));
	}

	@Test
	public void editToAnotherAddressReplacesTheDeviceAndDropsItsSelection() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "12345");
		// Start live first, so the device has a selection that the replacing edit must drop.
		mScreens.top().findViewById(R.id.deviceedit_startlive_button).performClick();
		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);
		long oldId = GlobalAppManager.getInstance().getDeviceList().get(1).getID();
		assertEquals(7, GlobalAppManager.getInstance().getSelectedList().size());

		list = openDevices(mScreens, live);
		openRow(mScreens, list, "Yard").findViewById(R.id.base_right_button).performClick();
		DeviceEditActivity edit = mScreens.waitFor(DeviceEditActivity.class, 5000);
		// Port 8000 changes to 8001 with a new password, and the login there reports 9 channels.
		fill(edit, null, null, "8001", null, "nvr54321");
		assertChannels(save(mScreens, edit), "9");

		long newId = GlobalAppManager.getInstance().getDeviceList().get(1).getID();
		// The changed address stores a new record under a new ID at the same list index, and
		// removes the old one with its channels.
		assertNotEquals(oldId, newId);
		assertEquals(2, GlobalAppManager.getInstance().getDeviceList().size());
		assertEquals(0, count("deviceinfo", "nDeviceID = ?", oldId));
		assertEquals(0, count("channelinfo", "nDeviceID = ?", oldId));
		assertEquals(9, count("channelinfo", "nDeviceID = ?", newId));
		assertTrue(GlobalAppManager.getInstance().getSelectedList().isEmpty());
	}

	@Test
	public void savingAnEditBroughtBackInANewProcessShowsAFailure() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		openRow(mScreens, list, "Demo").findViewById(R.id.base_right_button).performClick();
		mScreens.waitFor(DeviceEditActivity.class, 5000);
		// the phone ends the process behind the edit screen (its pause kept the form), then brings
		// the screen back alone: no start has loaded the devices
		mScreens.close();
		// The reset clears the app state as a new process would, and the edit screen is then
		// started alone with a plain intent.
		TestApp.reset();
		mScreens.start(new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class));
		DeviceViewActivity view = save(mScreens, mScreens.waitFor(DeviceEditActivity.class, 5000));
		// Save still reaches the device screen and shows the failure there, leaving the right
		// button usable.
		assertEquals(View.VISIBLE, view.findViewById(R.id.deviceedit_channel_error_editview).getVisibility());
		assertTrue(view.findViewById(R.id.base_right_button).isEnabled());
	}

	/**
	 * Passes only when save raises exactly one new toast with this text and the edit screen stays
	 * on top, not finishing. Comparing against the count taken before the click means earlier
	 * toasts do not matter.
	 */
	private void refused(DeviceEditActivity edit, String text) throws Exception {
		int shown = ShadowToast.shownToastCount();
		edit.findViewById(R.id.base_right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertSame(edit, mScreens.waitFor(DeviceEditActivity.class, 200));
	}

	/**
	 * The device screen after a failed login shows the error text and a channel count of 1.
	 */
	private static void assertError(DeviceViewActivity view, String text) {
		assertEquals(View.VISIBLE, view.findViewById(R.id.deviceedit_channel_error_editview).getVisibility());
		assertEquals(text, text(view, R.id.deviceedit_channel_error_editview));
		assertEquals("1", text(view, R.id.deviceedit_channel_count_editview));
	}
}
