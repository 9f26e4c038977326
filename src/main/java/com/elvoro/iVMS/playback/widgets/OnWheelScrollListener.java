package com.elvoro.iVMS.playback.widgets;

/**
 * 滚轮滚动监听器接口。<br>
 * 当滚轮开始或停止滚动是触发。
 */
public interface OnWheelScrollListener {
	/**
	 * 滚轮开始滚动是回调此函数。
	 */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * 滚轮停止滚动是回调此函数。
     */
    void onScrollingFinished(WheelView wheel);
}
