/*
 * Contract a wheel view reads: item text by index, how many items there are, and the widest item's
 * character count.
 */
package com.elvoro.iVMS.playback.widgets;

public interface WheelAdapter {
	
	 /**
     * 获取滚轮项
     */
    public String getItem(int index);
    
    /**
     * 获取滚轮总项数
     */
    int getItemsCount();
    
    /**
     * 项的最大长度（显示在项上的字符数）
     */
    int getMaximumLength();
}
