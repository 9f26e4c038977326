/*
 * Checks that devices, channels, favorites and the selection outlast a restart, and that a
 * version-1 database is upgraded. The first test sets up data through the screens and the global
 * managers, exits live view, resets the process state and launches again. The second writes a
 * version-1 database by hand before the first launch, so the app's helper must upgrade it on open.
 */
package com.elvoro.iVMS.database;

import static com.elvoro.iVMS.devicemanager.DeviceSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.channelmanager.FavoriteInfo;
import com.elvoro.iVMS.channelmanager.FavoriteItemInfo;
import com.elvoro.iVMS.channelmanager.SelectedItemInfo;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.devicemanager.DeviceListActivity;
import com.elvoro.iVMS.devicemanager.Screens;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Job 11: the app's data lasts across restarts, and a version-1 database is upgraded. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * The screens started by the app, which tearDown closes.
	 */
	private final Screens mScreens = new Screens();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@After
	public void tearDown() throws Exception {
		mScreens.close();
	}

	@Test
	public void devicesChannelsFavoritesAndSelectionLastAcrossRestarts() throws Exception {
		DeviceListActivity list = openDevicesOnFirstRun(mScreens);
		addIpDevice(mScreens, list, "Yard", "127.0.0.1", 8000, "admin", "12345");
		mScreens.top().findViewById(R.id.deviceedit_startlive_button).performClick();
		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);
		// Index 0 holds the device the first run already has, so the added device is at index 1.
		long yard = GlobalAppManager.getInstance().getDeviceList().get(1).getID();
		// The favorite is stored through the favorite manager, not the channel screen.
		FavoriteInfo favorite = new FavoriteInfo(-1, "Yard pair");
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, yard, 1, 1, "Yard", "01"));
		favorite.addFavoriteItem(new FavoriteItemInfo(-1, yard, 0, 33, "Yard", "01"));
		assertTrue(GlobalAppManager.getInstance().getFavoriteManager().addFavorite(favorite));
		// Taken before exit so the selection after the restart can be compared in order.
		List<String> selected = selection();
		TestApp.exitLive(live);
		mScreens.close();

		TestApp.reset();
		// After reset the launch goes on to live view; settling waits for the device logins before
		// the checks.
		live = mScreens.launch().waitFor(RealPlayActivity.class, 10000);
		TestApp.settle(live);

		GlobalAppManager global = GlobalAppManager.getInstance();
		assertEquals(2, global.getDeviceList().size());
		DeviceInfo device = global.getDeviceList().get(1);
		assertEquals("Yard", device.getName());
		assertEquals(yard, device.getID());
		// Seven channels are stored for the device and reloaded after the restart.
		assertEquals(7, device.getChannelList().size());
		assertEquals(selected, selection());
		assertEquals(1, global.getFavoriteList().size());
		assertEquals("Yard pair", global.getFavoriteList().get(0).getName());
		assertEquals(2, global.getFavoriteList().get(0).getFavoriteItemVector().size());
		assertEquals("Yard", global.getFavoriteList().get(0).getFavoriteItemVector().get(1).getDeviceName());
		assertRow(openDevices(mScreens, live), "Yard | IP/Domain: 127.0.0.1:8000,  Channels:7");
	}

	@Test
	public void versionOneDatabaseIsUpgradedKeepingItsDevices() throws Exception {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("database.hik");
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE deviceinfo (nDeviceID INTEGER primary key autoincrement, chDeviceName text not null, "
				+ "chDeviceSerialNo text, nRegMode INTEGER, chDeviceAddr text, nDevicePort INTEGER, "
				+ "chDeviceLoginName text, chDeviceLoginPwd text, nChannelNum INTEGER, nDomainID INTEGER, "
				+ "nReserve1 INTEGER, nReserve2 INTEGER, chReserve1 text, chReserve2 text)");
		db.execSQL("CREATE TABLE channelinfo (nDeviceID INTEGER, nChannelNo INTEGER, chChannelName text)");
		db.insert("deviceinfo", null, v1Device("Yard", 0, "127.0.0.1", 8000, "admin", "12345", 4, null));
		db.insert("deviceinfo", null, v1Device("nvr8001", 2, "", 7071, "admin", "nvr54321", 0, "127.0.0.1"));
		// Version 1 makes the app's database helper run its upgrade when it opens the file.
		db.setVersion(1);
		db.close();

		mScreens.launch();
		mScreens.waitFor(GuideActivity.class, 10000).findViewById(R.id.guide_goto1).performClick();
		RealPlayActivity live = mScreens.waitFor(RealPlayActivity.class, 5000);

		List<DeviceInfo> devices = GlobalAppManager.getInstance().getDeviceList();
		assertEquals(2, devices.size());
		long end = System.currentTimeMillis() + 5000;
		// Both upgraded devices must come online within 5 s, or the assertion fails.
		while (!(devices.get(0).isOnLine() && devices.get(1).isOnLine())) {
			assertTrue("upgraded devices log in", System.currentTimeMillis() < end);
			TestApp.idle(20);
		}
		List<String> rows = rows(openDevices(mScreens, live));
		assertEquals(2, rows.size());
		assertEquals("Yard | IP/Domain: 127.0.0.1:8000,  Channels:7", rows.get(0));
		// The rows show 7 and 9 channels, not the stored 4 and 0. The second device's address is
		// the one written to chReserve1.
		assertEquals("nvr8001 | IP Server: 127.0.0.1:7071(nvr8001),  Channels:9", rows.get(1));
		// After the upgrade, the second device's row holds its name in chDDNSMarker and the old
		// chReserve1 value in chDDNSAddress.
		assertEquals(1, count("deviceinfo", "chDDNSMarker = ? AND nRegMode = ? AND chDDNSAddress = ?",
				"nvr8001", 2, "127.0.0.1"));
	}

	private static ContentValues v1Device(String name, int type, String address, int port, String user,
			String password, int channels, String ddnsAddress) {
		// nDeviceID is left to autoincrement, so the rows get ids in insert order; the other
		// reserve columns stay null.
		ContentValues values = new ContentValues();
		values.put("chDeviceName", name);
		values.put("chDeviceSerialNo", "");
		values.put("nRegMode", type);
		values.put("chDeviceAddr", address);
		values.put("nDevicePort", port);
		values.put("chDeviceLoginName", user);
		values.put("chDeviceLoginPwd", password);
		values.put("nChannelNum", channels);
		values.put("chReserve1", ddnsAddress);
		return values;
	}

	private static List<String> selection() {
		List<String> selected = new ArrayList<String>();
		// Device id, channel type and number joined by colons, in list order, so equality also
		// checks the order.
		for (SelectedItemInfo item : GlobalAppManager.getInstance().getSelectedList()) {
			selected.add(item.getDeviceID() + ":" + item.getChannelType() + ":" + item.getChannelNo());
		}
		return selected;
	}
}
