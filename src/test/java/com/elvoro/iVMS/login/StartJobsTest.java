/*
 * Robolectric tests of app start. A first run and a later one are told apart by the
 * "current_version_code" int in the "system_config" preferences. A "password" preference makes the
 * loading screen ask for a password in an AlertDialog. Tests write these preferences before
 * launching and read them afterwards. A wrong or empty entry replaces the prompt with an error
 * dialog, whose OK brings the prompt back empty. The right entry lets loading go on to the guide,
 * and Cancel finishes it with nothing started.
 */
package com.elvoro.iVMS.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.devicemanager.DeviceInfo;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Jobs 1 and 2: the start with and without a startup password. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	/**
	 * The same preference file the app reads and writes, so values seeded here steer the start.
	 */
	private SharedPreferences mPrefs;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		mPrefs = RuntimeEnvironment.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE);
	}

	@Test
	public void firstStartWritesGuidePrefsStoresDemoAndOpensGuide() throws Exception {
		Activity next = TestApp.startApp();

		assertTrue(next instanceof GuideActivity);
		// A first run stores version code 1; the later-run test seeds that same 1 to skip the
		// guide.
		assertEquals(1, mPrefs.getInt("current_version_code", 0));
		assertTrue(mPrefs.getBoolean("real_play", false));
		assertTrue(mPrefs.getBoolean("guide_menu", false));
		assertTrue(mPrefs.getBoolean("check_channel", false));
		assertTrue(mPrefs.getBoolean("start_live", false));
		// The device database holds exactly one device after a first start, named "Demo".
		ArrayList<DeviceInfo> stored = new ArrayList<DeviceInfo>();
		GlobalAppManager.getInstance().getDbEngine().getDeviceList(stored);
		assertEquals(1, stored.size());
		assertEquals("Demo", stored.get(0).getName());
	}

	@Test
	public void laterStartOpensLiveView() throws Exception {
		mPrefs.edit().putInt("current_version_code", 1).commit();

		Activity next = TestApp.startApp();

		assertTrue(next instanceof RealPlayActivity);
		// A later run writes none of the first-run guide flags.
		assertFalse(mPrefs.contains("guide_menu"));
		TestApp.exitLive((RealPlayActivity) next);
	}

	@Test
	public void startupPasswordIsAskedUntilRightAndCancelCloses() throws Exception {
		// The stored value has a trailing space, so only an entry with that same space is
		// accepted.
		mPrefs.edit().putString("password", "4321 ").commit();

		Activity loading = TestApp.launch();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// No activity may start while the prompt is open, even after 2.5 s.
		assertNull(TestApp.waitForNext(loading, 2500));

		// a wrong password, then an empty one: each shows its text, and OK asks again
		enter(ask, "1234");
		assertError(R.string.password_error_wrong_password, ask);
		enter(ask, "");
		assertError(R.string.device_password_null, ask);

		// as typed in the settings, with its trailing space
		enter(ask, "4321 ");
		// No version code is stored here, so the accepted password leads to the guide.
		Intent next = TestApp.waitForNext(loading, 10000);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

		// Cancel closes the app
		Activity again = TestApp.launch();
		AlertDialog askAgain = ShadowAlertDialog.getLatestAlertDialog();
		askAgain.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.idle(0);
		assertTrue(again.isFinishing());
		// Cancel starts nothing.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	private void enter(AlertDialog ask, String password) throws Exception {
		((EditText) ask.findViewById(R.id.password_edit)).setText(password);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pending work runs before the dialogs are inspected.
		TestApp.idle(0);
	}

	private void assertError(int text, AlertDialog ask) throws Exception {
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		// The error is a new dialog, distinct from the prompt, and the prompt is hidden while the
		// error shows.
		assertTrue(error != ask && error.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(text), shadowOf(error).getMessage().toString());
		assertFalse(ask.isShowing());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle(0);
		assertTrue(ask.isShowing());
		// The prompt comes back with its field cleared.
		assertEquals("", ((EditText) ask.findViewById(R.id.password_edit)).getText().toString());
	}
}
