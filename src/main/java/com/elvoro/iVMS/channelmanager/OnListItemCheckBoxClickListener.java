package com.elvoro.iVMS.channelmanager;

/**
 * Reports a checkbox toggle on a list row with its time and remoteChannel values.
 */
public interface OnListItemCheckBoxClickListener {
    public void onCheckBoxClick(boolean isChecked, int time, int remoteChannel);
}
