/*
 * Collects the steps the device tests repeat, each done as taps and typed text on the app's views.
 * Most steps end by waiting on the Screens stack for the next screen and return the activity then
 * on top. Form helpers change only the fields given, and save waits for the login to finish. The
 * list helpers read rows through the list's adapter, and count queries the app's database file
 * read-only to check what was stored.
 */
package com.elvoro.iVMS.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Test support: the user's steps on the device screens, and a look into the app's database. */
public final class DeviceSteps {

	/**
	 * Static helpers only, so no instances.
	 */
	private DeviceSteps() {
	}

	/** First run of the app: guide, live view, then main menu -> Devices. */
	public static DeviceListActivity openDevicesOnFirstRun(Screens screens) throws Exception {
		screens.launch();
		// The guide gets a 10 s wait, longer than the other steps, because launch goes through the
		// loading screen first.
		screens.waitFor(GuideActivity.class, 10000).findViewById(R.id.guide_goto1).performClick();
		return openDevices(screens, screens.waitFor(RealPlayActivity.class, 5000));
	}

	/** Main menu -> Devices. */
	public static DeviceListActivity openDevices(Screens screens, Activity from) throws Exception {
		// The menu button and the menu item are both found on the same screen.
		from.findViewById(R.id.base_left_button).performClick();
		from.findViewById(R.id.menu_devicemanager).performClick();
		return screens.waitFor(DeviceListActivity.class, 5000);
	}

	/** Taps the row of the registration mode on the edit screen's mode list (0 easy DDNS, 1 IP/domain, 2 IP server). */
	public static DeviceEditActivity chooseMode(Screens screens, DeviceEditActivity edit, int mode) throws Exception {
		edit.findViewById(R.id.deviceedit_deviceregtype_layout).performClick();
		ListView options = screens.waitFor(DeviceRegOptionActivity.class, 5000).findViewById(R.id.deviceregister_listview);
		// The mode index serves as the child, the position and the id, so the options must stay in
		// the order the javadoc gives.
		options.performItemClick(options.getChildAt(mode), mode, mode);
		return screens.waitFor(DeviceEditActivity.class, 5000);
	}

	/** Types into the edit form; null leaves a field as it is. */
	public static void fill(Activity edit, String name, String address, String port, String user, String password) {
		type(edit, R.id.deviceedit_devicename_editview, name);
		type(edit, R.id.deviceedit_ipdomain_address_editview, address);
		// Port is typed as text so tests can give empty or out-of-range values.
		type(edit, R.id.deviceedit_ipdomain_port_editview, port);
		type(edit, R.id.deviceedit_username_editview, user);
		type(edit, R.id.deviceedit_password_editview, password);
	}

	/**
	 * Like fill, for the DDNS modes: the server and marker fields take the place of address and
	 * port, and null skips a field.
	 */
	public static void fillDdns(Activity edit, String name, String server, String marker, String user, String password) {
		type(edit, R.id.deviceedit_devicename_editview, name);
		type(edit, R.id.deviceedit_ddns_address_editview, server);
		type(edit, R.id.deviceedit_ddns_marker_editview, marker);
		type(edit, R.id.deviceedit_username_editview, user);
		type(edit, R.id.deviceedit_password_editview, password);
	}

	public static void type(Activity activity, int id, String text) {
		// An empty string clears the field, while null leaves it untouched.
		if (text != null) {
			((EditText) activity.findViewById(id)).setText(text);
		}
	}

	/** Save on the edit screen, then waits until the device screen has logged in (or failed). */
	public static DeviceViewActivity save(Screens screens, DeviceEditActivity edit) throws Exception {
		edit.findViewById(R.id.base_right_button).performClick();
		DeviceViewActivity view = screens.waitFor(DeviceViewActivity.class, 5000);
		// Login may take up to 10 s beyond the 5 s wait for the screen. The progress frame stays
		// visible until login ends, and the loop fails once that time runs out.
		long end = System.currentTimeMillis() + 10000;
		while (view.findViewById(R.id.deviceedit_progress_frame).getVisibility() == View.VISIBLE) {
			assertTrue("device screen still saving", System.currentTimeMillis() < end);
			// Idles the app 20 ms per turn so the login result can reach the screen.
			TestApp.idle(20);
		}
		return view;
	}

	/** Devices -> Add -> mode -> form -> Save, for an IP/domain device. */
	public static DeviceViewActivity addIpDevice(Screens screens, DeviceListActivity list, String name, String address,
			int port, String user, String password) throws Exception {
		list.findViewById(R.id.base_right_button).performClick();
		// Mode 1 is IP/domain.
		DeviceEditActivity edit = chooseMode(screens, screens.waitFor(DeviceEditActivity.class, 5000), 1);
		fill(edit, name, address, String.valueOf(port), user, password);
		return save(screens, edit);
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list screen's rows as "name | info". */
	public static List<String> rows(DeviceListActivity list) {
		ListView listView = list.findViewById(R.id.devicemanager_device_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Rows are built from the adapter with no recycled view, so every device is read, not
			// only the rows laid out on screen.
			View row = listView.getAdapter().getView(i, null, (ViewGroup) listView);
			rows.add(((TextView) row.findViewById(R.id.devicemanager_device_name)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.devicemanager_device_info)).getText());
		}
		return rows;
	}

	/** Taps the list row of the device named {@code name}. */
	public static DeviceViewActivity openRow(Screens screens, DeviceListActivity list, String name) throws Exception {
		ListView listView = list.findViewById(R.id.devicemanager_device_list);
		int position = rowOf(list, name);
		listView.performItemClick(listView.getChildAt(position), position, position);
		return screens.waitFor(DeviceViewActivity.class, 5000);
	}

	public static int rowOf(DeviceListActivity list, String name) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// Matching on "name |" keeps Yard from matching a row named Yard2.
			if (rows.get(i).startsWith(name + " |")) {
				return i;
			}
		}
		throw new AssertionError("no row " + name + " in " + rows);
	}

	/** Counts rows of the app's database file that match {@code where}. */
	public static int count(String table, String where, Object... args) {
		// Arguments are bound as strings: 8000 becomes "8000", and a long ID becomes its decimal
		// digits.
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = String.valueOf(args[i]);
		}
		// Opens the file for each count, so the check reads what the app wrote to disk rather than
		// its objects in memory.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath("database.hik").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, strings);
			// COUNT(*) returns exactly one row, even when nothing matches.
			c.moveToFirst();
			int n = c.getInt(0);
			c.close();
			return n;
		} finally {
			// Closes the database even when the query fails.
			db.close();
		}
	}

	public static void assertRow(DeviceListActivity list, String expected) {
		assertTrue("row " + expected + " in " + rows(list), rows(list).contains(expected));
	}

	/**
	 * The check for a successful login: the count matches and the error field is gone.
	 */
	public static void assertChannels(DeviceViewActivity view, String count) {
		assertEquals(count, text(view, R.id.deviceedit_channel_count_editview));
		assertEquals(View.GONE, view.findViewById(R.id.deviceedit_channel_error_editview).getVisibility());
	}
}
