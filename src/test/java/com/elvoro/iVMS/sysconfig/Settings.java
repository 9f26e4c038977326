package com.elvoro.iVMS.sysconfig;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;

/** Test support for the settings jobs: reaches the settings screen as a user does. */
final class Settings {

	private Settings() {
	}

	/** Main menu, then Configure. */
	static ActivityController<SysConfigActivity> open(Activity from) {
		from.findViewById(R.id.base_left_button).performClick();
		from.findViewById(R.id.menu_configure).performClick();
		// The menu tap only records the intent; the settings screen is then built with that
		// intent.
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(SysConfigActivity.class, next).setup();
	}

	/** Taps a row of the settings screen and opens the screen it starts, settings going behind it. */
	static <T extends Activity> T openRow(ActivityController<SysConfigActivity> settings, int row) throws Exception {
		settings.get().findViewById(row).performClick();
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		// Settings is paused and stopped as it would be behind the new screen; back() restarts it
		// later.
		settings.pause().stop();
		return TestApp.start(next);
	}

	/** The screen on top has closed: settings comes back to the front. */
	static void back(ActivityController<SysConfigActivity> settings) {
		// Runs the restart and resume callbacks, after which the rows show what the closed screen
		// changed.
		settings.restart().resume();
	}
}
