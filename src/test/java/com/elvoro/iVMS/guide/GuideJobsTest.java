/*
 * Robolectric tests of the first-run guide. Starting the app lands on the guide, whose pager and
 * page indicator are driven by synthetic swipes, and the last page's button hands off to live
 * view. A second test builds the indicator straight from attribute sets. Each test begins with
 * TestApp.reset(), and swipeLeft waits after every gesture so the page has settled before it is
 * checked.
 */
package com.elvoro.iVMS.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.R;
import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.component.PageIndicatorsView;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Job 3: the first-run guide (its settings entry is in sysconfig.SettingsJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class GuideJobsTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void swipeThroughFourPagesThenGoToLiveView() throws Exception {
		GuideActivity guide = (GuideActivity) TestApp.startApp();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		PageIndicatorsView indicator = (PageIndicatorsView) guide.findViewById(R.id.page_indicator);
		// The adapter and the indicator must agree on four pages, with the first dot selected at
		// start.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, indicator.getTotalPage());
		assertTrue(indicator.isSelected(0));

		for (int page = 1; page < 4; page++) {
			swipeLeft(pager);
			assertEquals(page, pager.getCurrentItem());
			assertTrue(indicator.isSelected(page));
			// Only the current dot stays selected: moving on clears the previous one.
			assertTrue(!indicator.isSelected(page - 1));
		}
		// A fifth swipe on the last page leaves the pager at index 3, so it neither wraps nor runs
		// past the end.
		swipeLeft(pager);
		assertEquals(3, pager.getCurrentItem());

		// performClick returns true only when a click listener is set, so this also checks that
		// the button is wired.
		assertTrue(guide.findViewById(R.id.guide_goto4).performClick());
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(RealPlayActivity.class.getName(), next.getComponent().getClassName());
		// The guide finishes as it starts live view.
		assertTrue(guide.isFinishing());
	}

	/**
	 * An indicator laid out with an item drawable shows it on each dot; one laid out multi-select
	 * selects dots one by one.
	 */
	@Test
	public void indicatorTakesItsLayoutsDrawableAndMultiSelectMode() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Attributes are given as strings, as a layout would give them.
		PageIndicatorsView dots = new PageIndicatorsView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.totalPage, "3").addAttribute(R.attr.selectIndex, "1")
				.addAttribute(R.attr.itemDrawable, "@drawable/landscape_pageindicator_selector").build());
		for (int i = 0; i < 3; i++) {
			View dot = dots.getChildAt(i).findViewById(R.id.liveview_pageindicator_item_layout);
			// Each dot's background is created from the itemDrawable resource.
			assertEquals(R.drawable.landscape_pageindicator_selector, shadowOf(dot.getBackground()).getCreatedFromResId());
		}
		assertTrue(dots.isSelected(1));
		PageIndicatorsView many = new PageIndicatorsView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.totalPage, "3").addAttribute(R.attr.multiSelectable, "true").build());
		many.setSelected(2, true);
		assertTrue(many.isSelected(2));
		assertFalse(many.isSelected(0));
	}

	/** A finger drags from the right edge to the left one. */
	private void swipeLeft(ViewPager pager) throws Exception {
		int width = pager.getWidth();
		float y = pager.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// The drag starts at 90% of the width; moves at 10 ms steps reach 0.9 - 8 * 0.1 = 10%, so
		// 80% of the width is covered in 90 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
		for (int step = 1; step <= 8; step++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
					width * (0.9f - step * 0.1f), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
		// The pager gets 400 ms to finish its page scroll before its current item is read.
		TestApp.idle(400);
	}
}
