/*
 * Callback for a refresh request on the play window at an index.
 */
package com.elvoro.iVMS.realplay;

public interface OnRefreshClickListener {
	public void onReFresh(int nIndex);
}
