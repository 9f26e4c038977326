package com.elvoro.iVMS.channelmanager;

/**
 * Reports a checkbox toggle on a list row: whether it is a group row, its group position and the
 * checkbox type at the click.
 */
public interface OnListItemCheckBoxClickListener {
    public void onCheckBoxClick(boolean isParent, int groupPosition, int checkButtonType);
}
