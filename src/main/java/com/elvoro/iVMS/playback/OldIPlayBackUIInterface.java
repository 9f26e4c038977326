/*
 * Callbacks through which the playback controller updates its screen: status, text, progress,
 * refresh button, time bar, found files and picture-capture results.
 */
package com.elvoro.iVMS.playback;

import java.util.Calendar;
import java.util.List;

public interface OldIPlayBackUIInterface {
	void setPlayBackStatus(int playbackStatus);
	void setPlayStatusText(String text);
	void setTimebarFrozen(boolean isFrozen);
	void setSearchFileList(List<FileInfo> fileList);
	void showProgressBar(boolean isShow);
	void showRefreshButton(boolean isShow);
	void setTimeBarCurTime(Calendar curTime);
	void resetTimeBarControl();
	
	void onCapturePictureSucc(String path);
	void onCapturePictureFailed(String str);
}
