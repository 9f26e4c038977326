package com.elvoro.iVMS.playback.widgets;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {
	
    /**
     * oldValue and newValue are wheel positions, taken before and after the change.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
