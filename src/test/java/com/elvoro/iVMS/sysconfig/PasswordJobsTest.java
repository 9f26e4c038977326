/*
 * Exercises the startup-password screens reached from settings: set, modify and clean. Each screen
 * saves through its right title-bar button. The stored value is read back from the "system_config"
 * preferences under the "password" key. The first test sets a password from live view and checks
 * that the settings rows switch from set to clean with the modify row enabled. It also checks that
 * the next launch stops at a password dialog. The second test walks each screen through its
 * validation toasts before a valid save.
 */
package com.elvoro.iVMS.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.component.BaseActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Job 32: set, modify and clear the startup password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	@Test
	public void setPasswordInSettingsAndNextStartAsksForIt() throws Exception {
		RealPlayActivity live = TestApp.startLaterRun();
		ActivityController<SysConfigActivity> settings = Settings.open(live);
		// With no password stored, the row offers set and the modify row is disabled.
		assertRows(settings, R.string.sysconfig_set_password, false);

		PasswordSetActivity set = Settings.openRow(settings, R.id.sysconfig_password_set_layout);
		type(set, R.id.password_new_edittext, "2468");
		type(set, R.id.password_comfirm_edittext, "2468");
		set.getRightButton().performClick();
		assertTrue(set.isFinishing());
		assertEquals("2468", mPrefs.getString("password", ""));
		Settings.back(settings);
		assertRows(settings, R.string.sysconfig_clean_password, true);
		settings.pause().stop().destroy();
		TestApp.exitLive(live);

		Activity next = TestApp.launch();
		// The next launch asks for the password at once. A null from waitForNext within 2500 ms is
		// taken to mean no further screen started while it asks.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertNull(TestApp.waitForNext(next, 2500));
		// The dialog is answered with its negative button so it is not left showing after the
		// test.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void fieldsAreCheckedBeforeSetModifyOrClear() throws Exception {
		ActivityController<SysConfigActivity> settings = Robolectric.buildActivity(SysConfigActivity.class).setup();

		// set: both fields filled and equal
		PasswordSetActivity set = Settings.openRow(settings, R.id.sysconfig_password_set_layout);
		// An empty field in either position gives the cannot-be-empty toast; only differing filled
		// fields give the no-match toast.
		save(set, R.string.password_error_cannot_null, "", "");
		save(set, R.string.password_error_cannot_null, "13", "");
		save(set, R.string.password_error_not_match, "13", "31");
		assertFalse(set.isFinishing());
		assertFalse(mPrefs.contains("password"));
		// Equal filled fields save the password and close the screen.
		save(set, 0, "13", "13");
		Settings.back(settings);

		// modify: the right old password first, then filled and equal new fields
		PasswordModifyActivity modify = Settings.openRow(settings, R.id.sysconfig_password_cancel_layout);
		// The old password is checked first: a wrong old password with matching new fields reports
		// only the old-password error.
		save(modify, R.string.password_error_old_password_wrong, "31", "57", "57");
		save(modify, R.string.password_error_cannot_null, "13", "", "57");
		save(modify, R.string.password_error_not_match, "13", "57", "75");
		assertFalse(modify.isFinishing());
		assertEquals("13", mPrefs.getString("password", ""));
		save(modify, 0, "13", "57", "57");
		assertEquals("57", mPrefs.getString("password", ""));
		Settings.back(settings);

		// clear: the right password only
		PasswordCleanActivity clean = Settings.openRow(settings, R.id.sysconfig_password_set_layout);
		// An empty entry counts as a wrong password here, not as an empty-field error.
		save(clean, R.string.password_error_wrong_password, "");
		save(clean, R.string.password_error_wrong_password, "13");
		assertEquals("57", mPrefs.getString("password", ""));
		save(clean, 0, "57");
		assertFalse(mPrefs.contains("password"));
		Settings.back(settings);
		// After clearing, the rows return to their no-password state.
		assertRows(settings, R.string.sysconfig_set_password, false);
		settings.pause().stop().destroy();
	}

	/**
	 * The field ids are in typing order: old, new, confirm.
	 */
	private static final int[] FIELDS = {R.id.password_old_edittext, R.id.password_new_edittext,
			R.id.password_comfirm_edittext};

	/** Fills the screen's fields in order and saves; {@code error} 0 means it saves and closes. */
	private void save(BaseActivity screen, int error, String... values) {
		ShadowToast.reset();
		// The set screen has no old-password field, so it starts at index 1. For example, set with
		// "13","13" fills new and confirm, while modify with three values fills all three fields.
		int field = screen instanceof PasswordSetActivity ? 1 : 0;
		for (String value : values) {
			type(screen, FIELDS[field++], value);
		}
		screen.getRightButton().performClick();
		// An error of 0 means a valid save: no toast, and the screen finishes.
		if (error == 0) {
			assertNull(ShadowToast.getLatestToast());
			assertTrue(screen.isFinishing());
		} else {
			// showedToast accepts any toast shown since the reset, not only the latest one.
			assertTrue(ShadowToast.showedToast(screen.getString(error)));
		}
	}

	private static void type(Activity screen, int field, String value) {
		((EditText) screen.findViewById(field)).setText(value);
	}

	/**
	 * Checks the set row's label and whether the modify row and its label are enabled, which
	 * depends on whether a password is stored.
	 */
	private static void assertRows(ActivityController<SysConfigActivity> settings, int setRowText, boolean modify) {
		SysConfigActivity screen = settings.get();
		assertEquals(screen.getString(setRowText),
				((TextView) screen.findViewById(R.id.sysconfig_password_set_textview)).getText().toString());
		assertEquals(modify, screen.findViewById(R.id.sysconfig_password_cancel_layout).isEnabled());
		assertEquals(modify, screen.findViewById(R.id.sysconfig_password_modify_textview).isEnabled());
	}
}
