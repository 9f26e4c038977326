/*
 * Declares a single no-argument callback, onTouchLandscape, for implementers to supply.
 */
package com.elvoro.iVMS.realplay;

public interface TouchLandscapeListener {
	public void onTouchLandscape();
}
