/*
 * Offers a single static vibrate call that takes an activity and a time value.
 */
package com.elvoro.iVMS.util;

import android.app.Activity;

public class VibrateUtil {
	public static void vibrate(final Activity activity, long time) {
	}
}
