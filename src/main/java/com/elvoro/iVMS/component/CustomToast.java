/*
 * Creates toasts centred on the screen from a string resource or text. Each call overwrites the
 * static mToast and returns the new toast without showing it.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast {
	static Toast mToast;

	public static Toast makeText(Context context, int resId, int duration) {
		mToast = Toast.makeText(context, resId, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}

	public static Toast makeText(Context context, CharSequence text, int duration) {
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		return mToast;
	}
}
