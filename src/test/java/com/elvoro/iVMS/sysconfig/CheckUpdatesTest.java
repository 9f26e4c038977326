/*
 * Tests the update check on the settings screen against the MarketSession stub, whose listing each
 * test sets and whose listing is cleared after every test. A small content provider, registered
 * under the gservices authority, answers the android_id lookup. Without that provider, the update
 * row stays disabled. Tapping the row shows a progress dialog first, then either a toast for an
 * error or no new version, or a new-version offer. The tests check the offer's title and message
 * and the update state stored in the "system_config" preferences. The check finishes
 * asynchronously, so the helpers poll the main looper with a ten-second deadline.
 */
package com.elvoro.iVMS.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.gc.android.market.api.MarketSession;

/** Job 36: check for updates. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdatesTest {

	/** The phone's Google services provider, which tells the android_id. */
	public static class GservicesProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// The cursor has key and value columns and gains a row only for each requested key
			// equal to "android_id"; any other key yields no row.
			MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
			for (String key : args) {
				if (key.equals("android_id")) {
					cursor.addRow(new Object[] {key, "3735928559"});
				}
			}
			return cursor;
		}

		/**
		 * The remaining provider operations are not exercised, so they return neutral values.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Opened under the same preference name the app's update state is expected in, so the
	 * assertions see what the check stored.
	 */
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	@After
	public void closeStore() {
		// Clearing the listing makes the store refuse by default. The second test's first check
		// relies on that refusal to get the error toast.
		MarketSession.setListing(null, 0, null, null);
	}

	@Test
	public void newVersionIsOfferedAndCancelIsRemembered() throws Exception {
		// Registered before live view starts so the update row is enabled.
		Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
		RealPlayActivity live = TestApp.startLaterRun();
		// Version code 2 counts as newer, while code 1 yields "no new version" in the other test,
		// so 2 is above the installed code.
		MarketSession.setListing("com.elvoro.iVMS", 2, "2.0", "Faster live view");
		ActivityController<SysConfigActivity> settings = Settings.open(live);
		View row = settings.get().findViewById(R.id.sysconfig_update_layout);
		assertTrue(row.isEnabled());
		// Before any check, the new-version marker is hidden; after the offer appears it becomes
		// visible.
		assertEquals(View.GONE, settings.get().findViewById(R.id.sysconfig_update_new_textview).getVisibility());

		row.performClick();
		AlertDialog offer = waitForOffer();
		assertEquals(live.getString(R.string.update_find_new_version) + "(2.0)", shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().endsWith("Faster live view"));
		// The offer stores the listed code, name and recent changes, which the next start reads
		// without asking the store again.
		assertEquals(2, mPrefs.getInt("update_version_code", 0));
		assertEquals("2.0", mPrefs.getString("update_version", ""));
		assertEquals("Faster live view", mPrefs.getString("update_recent_changes", ""));
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.sysconfig_update_new_textview).getVisibility());
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle(0);
		// Cancel records a flag that keeps the next background check from showing the offer.
		assertTrue(mPrefs.getBoolean("update_set_cancel", false));
		settings.pause().stop().destroy();
		TestApp.exitLive(live);

		// the next start checks in the background and, the offer once cancelled, stays silent
		ShadowAlertDialog.reset();
		ShadowLog.clear();
		live = TestApp.startLaterRun();
		long end = System.currentTimeMillis() + 10000;
		// Polls in 20 ms idles for up to ten seconds, until the CheckUpdates log mentions "2.0",
		// which shows the background check has run.
		while (!ShadowLog.getLogsForTag("CheckUpdates").toString().contains("2.0") && System.currentTimeMillis() < end) {
			TestApp.idle(20);
		}
		assertTrue(ShadowLog.getLogsForTag("CheckUpdates").toString().contains("2.0"));
		// The newer version was found, yet no dialog appeared, because the earlier cancel is
		// remembered.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		TestApp.exitLive(live);
	}

	@Test
	public void checkNeedsProviderAndAnswersStoreErrorsLatestAndUpdate() throws Exception {
		// no Google services provider: the row is disabled
		ActivityController<SysConfigActivity> settings = Robolectric.buildActivity(SysConfigActivity.class).setup();
		// Without the provider, both the row and its label are disabled.
		assertFalse(settings.get().findViewById(R.id.sysconfig_update_layout).isEnabled());
		assertFalse(settings.get().findViewById(R.id.sysconfig_update_textview).isEnabled());
		settings.pause().stop().destroy();

		Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
		settings = Robolectric.buildActivity(SysConfigActivity.class).setup();
		SysConfigActivity screen = settings.get();
		View row = screen.findViewById(R.id.sysconfig_update_layout);
		assertTrue(row.isEnabled());

		// the store refuses, or does not list the app: the error toast
		check(row, R.string.update_update_error);
		MarketSession.setListing("com.example.other", 9, "9.0", "");
		check(row, R.string.update_update_error);

		// the store lists the installed version
		MarketSession.setListing("com.elvoro.iVMS", 1, "1.0", "");
		check(row, R.string.update_no_new_version);
		// When the installed version is current, nothing is stored and the marker stays hidden.
		assertFalse(mPrefs.contains("update_version_code"));
		assertEquals(View.GONE, screen.findViewById(R.id.sysconfig_update_new_textview).getVisibility());

		// Update in the offer opens the store's page and forgets an earlier cancel
		mPrefs.edit().putBoolean("update_set_cancel", true).commit();
		MarketSession.setListing("com.elvoro.iVMS", 3, "3.0", "");
		row.performClick();
		waitForOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(0);
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(CheckUpdates.UPDATE_URI, store.getDataString());
		assertFalse(mPrefs.contains("update_set_cancel"));
		settings.pause().stop().destroy();
	}

	/** Taps the row and waits for the toast the check ends with. */
	private void check(View row, int text) throws Exception {
		// The reset keeps a toast from an earlier check from ending the wait at once.
		ShadowToast.reset();
		row.performClick();
		String expected = row.getContext().getString(text);
		long end = System.currentTimeMillis() + 10000;
		while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
			TestApp.idle(20);
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
		// The latest dialog is the progress dialog, which must be dismissed once the check has
		// answered.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** Waits for the new-version dialog (the progress dialog goes first). */
	private AlertDialog waitForOffer() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		do {
			TestApp.idle(20);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog and appears first, so it is skipped, and only a
			// dialog that is still showing counts as the offer.
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
		} while (System.currentTimeMillis() < end);
		// Reached only when no offer appears within ten seconds.
		throw new AssertionError("no new-version dialog");
	}
}
