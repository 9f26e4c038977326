/*
 * Checks live view's main menu: the first opening shows a guide overlay, and a tap on it closes it
 * and stores that it was seen. Then each menu item starts its screen, and from the settings screen
 * the Live item only finishes that screen, starting nothing.
 */
package com.elvoro.iVMS.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.devicemanager.DeviceListActivity;
import com.elvoro.iVMS.playback.PlayBackActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.elvoro.iVMS.sysconfig.SysConfigActivity;

/** Job 4: the main menu of the main screens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void menuShowsGuideOnceAndOpensEachScreen() throws Exception {
		// A first run reaches the guide, and its button leads to live view.
		Activity guide = TestApp.startApp();
		guide.findViewById(R.id.guide_goto1).performClick();
		RealPlayActivity live = TestApp.follow(guide);

		// the first time the menu comes with its guide overlay; a tap on the overlay closes it
		live.findViewById(R.id.base_left_button).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.menu_bar).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.guide_menu_frame).getVisibility());
		live.findViewById(R.id.guide_menu_top).performClick();
		assertEquals(View.GONE, live.findViewById(R.id.guide_menu_frame).getVisibility());
		// The overlay tap stores false under guide_menu, so the guide is not shown again.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("system_config", Context.MODE_PRIVATE)
				.getBoolean("guide_menu", true));

		// assertOpens opens the menu again before each item, since each click starts its screen.
		assertOpens(live, R.id.menu_playback, PlayBackActivity.class);
		assertOpens(live, R.id.menu_devicemanager, DeviceListActivity.class);
		// Only the settings screen is really started, to check its own menu; live view stays open
		// beneath it.
		SysConfigActivity settings = TestApp.start(assertOpens(live, R.id.menu_configure, SysConfigActivity.class));
		assertFalse(live.isFinishing());

		// later the menu has no guide; Live from another screen closes it, back to live view below
		settings.findViewById(R.id.base_left_button).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.menu_bar).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.guide_menu_frame).getVisibility());
		settings.findViewById(R.id.menu_live).performClick();
		assertTrue(settings.isFinishing());
		// Live starts nothing new, so live view below comes back to the front.
		assertNull(shadowOf(settings).getNextStartedActivity());

		// Leaving through the exit dialog ends live view before the next test.
		TestApp.exitLive(live);
	}

	private Intent assertOpens(Activity from, int item, Class<?> screen) {
		from.findViewById(R.id.base_left_button).performClick();
		from.findViewById(item).performClick();
		// The started intent is only recorded by Robolectric, so the caller decides whether to
		// start it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
