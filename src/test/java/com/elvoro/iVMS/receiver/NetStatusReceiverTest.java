/*
 * Sends two connectivity-change broadcasts and checks what the receiver logs for each one. Before
 * the first broadcast, the shadow connectivity manager reports a connected Wi-Fi network. Before
 * the second, it reports a disconnected one. The test registers no receiver itself, so the logged
 * lines can only come from the app's own registration. The assertion expects exactly one line per
 * broadcast, in order: true, then false.
 */
package com.elvoro.iVMS.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.elvoro.iVMS.TestApp;

/** Job 37: the network change broadcast reaches NetStatusReceiver through its manifest entry. */
@RunWith(RobolectricTestRunner.class)
public class NetStatusReceiverTest {

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void networkChangesAreLogged() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Clearing the mobile entry leaves Wi-Fi as the only network the shadow reports during the
		// first broadcast.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcasts are delivered on the main looper. Idling here runs the receiver before the
		// Wi-Fi state is changed, so the first broadcast sees the connected state and not the
		// later disconnected one.
		shadowOf(Looper.getMainLooper()).idle();

		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
				NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NetStatusReceiver")) {
			logged.add(item.msg);
		}
		// The list comparison checks order as well as content, so the connected line must be
		// logged before the disconnected one.
		assertEquals(List.of("isNetWork() : true", "isNetWork() : false"), logged);
	}
}
