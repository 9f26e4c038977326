package com.elvoro.iVMS.devicemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import com.elvoro.iVMS.TestApp;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.login.LoadingActivity;
import com.elvoro.iVMS.realplay.RealPlayActivity;

/**
 * Test support: keeps the activities the app starts as a back stack, the way the phone's task
 * does: a started activity goes on top (the one below pauses and stops), a finished one goes
 * away and the one below starts again, getting the result first when it asked for one.
 */
public final class Screens {

	/**
	 * One screen on the stack. requestCode is -1 when the screen was started without asking for a
	 * result.
	 */
	private static final class Entry {
		final ActivityController<? extends Activity> controller;
		final int requestCode;

		Entry(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final List<Entry> mStack = new ArrayList<Entry>();

	/** Starts the app at its launcher activity. */
	public Screens launch() {
		push(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), LoadingActivity.class), -1);
		return this;
	}

	/** Starts {@code intent}'s activity on top, as the phone does when it brings a screen back in a new process. */
	public Screens start(Intent intent) {
		push(intent, -1);
		return this;
	}

	public Activity top() {
		// Throws on an empty stack.
		return mStack.get(mStack.size() - 1).controller.get();
	}

	/** Follows the app (starting and closing screens) until {@code cls} is on top; fails after the time. */
	public <T extends Activity> T waitFor(Class<T> cls, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		for (;;) {
			// Drains every pending step before looking at the top.
			while (step()) {
			}
			if (!mStack.isEmpty() && cls.isInstance(top())) {
				return cls.cast(top());
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + cls.getSimpleName() + ", at "
						+ (mStack.isEmpty() ? "no screen" : top().getClass().getSimpleName()));
			}
			// Gives background threads time to post their work to the main looper.
			Thread.sleep(20);
		}
	}

	/** Closes every screen still open, top first (live view once its windows stop), and stops the app's device watcher. */
	public void close() throws Exception {
		while (!mStack.isEmpty()) {
			// Closes the top screen first, as the phone would.
			Entry e = mStack.remove(mStack.size() - 1);
			if (e.controller.get() instanceof RealPlayActivity) {
				// Live view closes through TestApp.closeLive instead of the plain lifecycle below.
				TestApp.closeLive(e.controller);
			} else {
				e.controller.pause().stop().destroy();
			}
		}
		// Runs work posted during the closes.
		shadowOf(Looper.getMainLooper()).idle();
		// Stopped last, after every screen is gone.
		GlobalAppManager.getInstance().getDeviceManager().stopWatchDeviceThread();
	}

	private boolean step() {
		// Posted main-thread work runs first, so the starts and finishes it queues are seen.
		shadowOf(Looper.getMainLooper()).idle();
		if (mStack.isEmpty()) {
			return false;
		}
		// Starts are handled before finishes, with one change per call. waitFor loops until no
		// change is left.
		IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
		if (started != null) {
			push(started.intent, started.requestCode);
			return true;
		}
		// A finished screen below the top is already paused and stopped, so it is only destroyed.
		for (int i = mStack.size() - 2; i >= 0; i--) {
			if (mStack.get(i).controller.get().isFinishing()) {
				mStack.remove(i).controller.destroy();
				return true;
			}
		}
		if (top().isFinishing()) {
			Entry gone = mStack.remove(mStack.size() - 1);
			// Paused before the screen below restarts, in the phone's order.
			gone.controller.pause();
			if (!mStack.isEmpty()) {
				Entry below = mStack.get(mStack.size() - 1);
				below.controller.restart();
				// Only a screen started for a result, with a code of 0 or more, sends one back.
				if (gone.requestCode >= 0) {
					// The result reaches the screen below before it resumes.
					shadowOf(below.controller.get()).callOnActivityResult(gone.requestCode,
							shadowOf(gone.controller.get()).getResultCode(),
							shadowOf(gone.controller.get()).getResultIntent());
				}
				below.controller.resume();
			}
			// Stopped and destroyed only after the screen below has resumed.
			gone.controller.stop().destroy();
			return true;
		}
		return false;
	}

	private void push(Intent intent, int requestCode) {
		Entry below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
		if (below != null) {
			// The screen below pauses before the new one is created.
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller;
		try {
			// The class comes from the intent's component, so the intent must name one explicitly.
			controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		mStack.add(new Entry(controller, requestCode));
		// setup creates, starts and resumes the new screen. The screen below stops only after
		// that, as on the phone.
		controller.setup();
		if (below != null) {
			below.controller.stop();
		}
	}
}
