/*
 * Opens help, the new-features guide and about from the settings screen. For each one, it checks
 * that the screen closes with its own button and that settings comes back to the front. A second
 * test builds help directly under a Chinese default locale to check that the asset page follows
 * the language. It then walks back through WebView history with Back key presses and toggles SDK
 * file logging with long presses on the title.
 */
package com.elvoro.iVMS.sysconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.guide.GuideActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;
import com.hikvision.netsdk.HCNetSDK;

/** Jobs 33-35: help, new features and about, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void helpNewFeaturesAndAboutOpenFromSettings() throws Exception {
		RealPlayActivity live = TestApp.startLaterRun();
		ActivityController<SysConfigActivity> settings = Settings.open(live);

		HelpActivity help = Settings.openRow(settings, R.id.sysconfig_help_layout);
		WebView page = (WebView) help.findViewById(R.id.help_webview);
		// Under the default test locale, help loads the English page.
		assertEquals("file:///android_asset/help/index_en.html", shadowOf(page).getLastLoadedUrl());
		help.getLeftButton().performClick();
		assertTrue(help.isFinishing());
		Settings.back(settings);

		GuideActivity guide = Settings.openRow(settings, R.id.sysconfig_new_features_layout);
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(3);
		// Idling lets the page change settle before the button is tapped.
		TestApp.idle(0);
		guide.findViewById(R.id.guide_goto4).performClick();
		assertTrue(guide.isFinishing());
		// Opened from settings, the guide only finishes and starts no other screen.
		assertNull(shadowOf(guide).getNextStartedActivity());
		Settings.back(settings);

		AboutActivity about = Settings.openRow(settings, R.id.sysconfig_about_layout);
		about.getLeftButton().performClick();
		assertTrue(about.isFinishing());
		Settings.back(settings);

		settings.pause().stop().destroy();
		TestApp.exitLive(live);
	}

	@Test
	public void helpFollowsLanguageWalksHistoryAndSwitchesSdkLog() throws Exception {
		Locale locale = Locale.getDefault();
		// The locale only matters while help is set up, so it is restored right afterwards, even
		// if setup throws, to keep other tests unaffected.
		Locale.setDefault(Locale.CHINESE);
		ActivityController<HelpActivity> controller;
		try {
			controller = Robolectric.buildActivity(HelpActivity.class).setup();
		} finally {
			Locale.setDefault(locale);
		}
		HelpActivity help = controller.get();
		WebView page = (WebView) help.findViewById(R.id.help_webview);
		assertEquals("file:///android_asset/help/index_cn.html", shadowOf(page).getLastLoadedUrl());

		// a link in the page opens another page; Back returns to the first, then closes help
		// (Robolectric's WebView keeps as history only the pages a test pushes)
		shadowOf(page).pushEntryToHistory("file:///android_asset/help/index_cn.html");
		shadowOf(page).pushEntryToHistory("file:///android_asset/help/index_cn.html#live");
		// The first Back steps back to the earlier history entry and leaves help open; the second,
		// with no history left, finishes help.
		back(help);
		assertEquals("file:///android_asset/help/index_cn.html", page.getUrl());
		assertFalse(help.isFinishing());
		back(help);
		assertTrue(help.isFinishing());

		// a long press on the title switches the SDK log on, and the next one off
		String logs = Environment.getExternalStorageDirectory().getPath() + "/netsdklog/";
		assertTrue(help.getTitleView().performLongClick());
		// The SDK reports its log setting as a level followed by the directory: 3 after the first
		// long press, 0 after the second, both under the external-storage "netsdklog" folder.
		assertEquals("3 " + logs, HCNetSDK.getInstance().getLogToFile());
		assertTrue(help.getTitleView().performLongClick());
		assertEquals("0 " + logs, HCNetSDK.getInstance().getLogToFile());
		controller.destroy();
	}

	/**
	 * Sends a full Back press, key down followed by key up, as the hardware key would.
	 */
	private static void back(HelpActivity help) {
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
