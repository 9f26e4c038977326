/*
 * Opens live view through TestApp and checks that the first recorded service start is EmptyService
 * and that nothing has been stopped yet. It then leaves live view and expects the next recorded
 * stop to name the same service.
 */
package com.elvoro.iVMS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/** Job 37: EmptyService runs while live view is open. */
@RunWith(RobolectricTestRunner.class)
public class EmptyServiceTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void startsWithLiveViewAndStopsOnExit() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		RealPlayActivity live = TestApp.startLaterRun();
		TestApp.idle(0);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(EmptyService.class.getName(), started.getComponent().getClassName());
		// The package manager returns null for a service it cannot resolve, so a non-null result
		// shows that the started component is declared for the app.
		assertNotNull(app.getPackageManager().resolveService(started, 0));
		assertNull(shadowOf(app).getNextStoppedService());

		TestApp.exitLive(live);
		assertEquals(EmptyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
