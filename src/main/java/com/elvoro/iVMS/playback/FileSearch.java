/*
 * Runs a blocking recording search on one device channel through the network SDK and keeps the
 * results for later reads. searchFile first clears earlier results through reset and stores the
 * requested window. It then opens a find handle and polls it for one result at a time until a
 * final status arrives, and closes the handle. Each found file is clipped to the window and added
 * to the list. The earliest clipped start and the latest clipped stop are tracked and read through
 * the getters once the call returns. The last SDK status or error code is kept for callers.
 */
package com.elvoro.iVMS.playback;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.elvoro.iVMS.util.Utility;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FileSearch {
	private static final String TAG = "FileSearch";

	/**
	 * The same list instance is handed out by getFileList, so a later reset or searchFile empties
	 * a list a caller still holds.
	 */
	private List<FileInfo> mFileList = new LinkedList<FileInfo>();
	private Calendar mStartCalendar;
	private Calendar mStopCalendar;
	/**
	 * Earliest clipped start among found files. It is null before any file is found and after
	 * reset; mLastFileEndTime works the same way for the latest clipped stop.
	 */
	private Calendar mFirstFileStartTime;
	private Calendar mLastFileEndTime;
	/**
	 * Holds the last find-next status, or the SDK error code after a failure, and is -1 until the
	 * first search; reset leaves it unchanged.
	 */
	private int mLastInfoCode = -1;
	public int getFileCount(){
		return mFileList.size();
	}
	public List<FileInfo> getFileList(){
		return mFileList;
	}
	public Calendar getFirstFileStartTime(){
		return mFirstFileStartTime;
	}
	public Calendar getLastFileStopTime(){
		return mLastFileEndTime;
	}
	public int getLastInfoCode(){
		return mLastInfoCode;
	}
	
	public Calendar getStartCalendar(){
		return mStartCalendar;
	}
	
	public Calendar getStopCalendar(){
		return mStopCalendar;
	}
	
	public void reset(){
		Log.i(TAG, "clearCalendar");
		mStartCalendar = null;
		mStopCalendar = null;
		mFirstFileStartTime = null;
		mLastFileEndTime = null;
		mFileList.clear();
	}
	
	/**
	 * Blocks the calling thread until the search ends, sleeping 10 ms between "still searching"
	 * polls. Returns true if a file was found or the search ended with "no more files". Returns
	 * false if opening the search fails, if the device reports no file, or on any other status.
	 */
	public boolean searchFile(int userID, int lChannel, Calendar start, Calendar end){
		reset();
		// Stores the caller's Calendar references, not copies, and these are what each result is
		// clipped against.
		mStartCalendar = start;
		mStopCalendar = end;
        
        HCNetSDK netSdk = HCNetSDK.getInstance();
		NET_DVR_FILECOND stuFileCond = new NET_DVR_FILECOND();
		stuFileCond.lChannel = lChannel;
		stuFileCond.dwFileType =  0xFF;
		stuFileCond.dwIsLocked = 255;
		stuFileCond.dwUseCardNo = 0;
		stuFileCond.struStartTime.dwYear = start.get(Calendar.YEAR);
		// Calendar months run 0 to 11 while the SDK time takes 1 to 12, so March (MONTH 2) is sent
		// as 3.
		stuFileCond.struStartTime.dwMonth = start.get(Calendar.MONTH) + 1;
		stuFileCond.struStartTime.dwDay = start.get(Calendar.DAY_OF_MONTH);
		stuFileCond.struStartTime.dwHour = start.get(Calendar.HOUR_OF_DAY);
		stuFileCond.struStartTime.dwMinute = start.get(Calendar.MINUTE);
		stuFileCond.struStartTime.dwSecond = start.get(Calendar.SECOND);
		stuFileCond.struStopTime.dwYear = end.get(Calendar.YEAR);
		stuFileCond.struStopTime.dwMonth = end.get(Calendar.MONTH) + 1;
		stuFileCond.struStopTime.dwDay = end.get(Calendar.DAY_OF_MONTH);
		stuFileCond.struStopTime.dwHour = end.get(Calendar.HOUR_OF_DAY);
		stuFileCond.struStopTime.dwMinute = end.get(Calendar.MINUTE);
		stuFileCond.struStopTime.dwSecond = end.get(Calendar.SECOND);
		Log.i(TAG, "Start Year: " + stuFileCond.struStartTime.dwYear + 
				" Start Month: " + stuFileCond.struStartTime.dwMonth +
				" Start Day: " + stuFileCond.struStartTime.dwDay +
				" Start Hour: " + stuFileCond.struStartTime.dwHour +
				" Start Minute: " + stuFileCond.struStartTime.dwMinute);
		
		Log.i(TAG, "End Year: " + stuFileCond.struStopTime.dwYear + 
				" End Month: " + stuFileCond.struStopTime.dwMonth +
				" End Day:" + stuFileCond.struStopTime.dwDay +
				" End Hour: " + stuFileCond.struStopTime.dwHour + 
				" End Minute: " + stuFileCond.struStopTime.dwMinute);
		
		// A handle of -1 means the search could not be opened, and that case goes to the else
		// branch.
		int lFindHandle = netSdk.NET_DVR_FindFile_V30(userID, stuFileCond);
		if (-1 != lFindHandle){
		    // One data struct is reused for every call; its times are turned into new Calendars
		    // before the next call overwrites them.
		    NET_DVR_FINDDATA_V30 stuFileData = new NET_DVR_FINDDATA_V30();
		    int findFileState = -1;
		    boolean isFindFile = false;//是否找到文件
		    while (true){
		    	findFileState = netSdk.NET_DVR_FindNextFile_V30(lFindHandle, stuFileData);
		    	setLastInfoCode(findFileState);
		    	// 1000: file found, 1001: no file, 1002: still searching, 1003: no more files
		    	if (1000 == findFileState){
		    		Calendar tempStartCal = Utility.netSDKTimeToCalendar(stuFileData.struStartTime);
		    		Calendar tempStopCal = Utility.netSDKTimeToCalendar(stuFileData.struStopTime);
		    		
		    		// Clips the file to the window. For a window of 10:00-11:00, a file recorded
		    		// 09:50-10:20 is stored as 10:00-10:20.
		    		if (tempStartCal.before(mStartCalendar)){
		    			tempStartCal.setTime(mStartCalendar.getTime());
		    		}
		    		
		    		if (tempStopCal.after(mStopCalendar)){
		    			tempStopCal.setTime(mStopCalendar.getTime());
		    		}
		    		
		    		FileInfo tempFileInfo = new FileInfo(stuFileData.byFileType, tempStartCal, tempStopCal);
		    		mFileList.add(tempFileInfo);
		    		isFindFile = true;
		    		if (null == mFirstFileStartTime){
		    			mFirstFileStartTime = tempStartCal;
		    		}else{
		    			if (tempStartCal.before(mFirstFileStartTime)){
		    				mFirstFileStartTime = tempStartCal;
		    			}
		    		}
		    		
		    		if (null == mLastFileEndTime){
		    			mLastFileEndTime = tempStopCal;
		    		}else{
		    			if (tempStopCal.after(mLastFileEndTime)){
		    				mLastFileEndTime = tempStopCal;
		    			}
		    		}
		    	}else if (1002 == findFileState){
		    		try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    	}else if (1001 == findFileState){
		    		break;
		    	}else if(1003 == findFileState){
		    		// The "no more files" status counts as success even if no file was found
		    		// earlier, so true can come back with an empty list.
		    		isFindFile = true;
		    		break;
		    	}else{
		    		Log.e(TAG, "NET_DVR_FindNextFile_V30 failed, error: " + netSdk.NET_DVR_GetLastError());
		    		setLastInfoCode(netSdk.NET_DVR_GetLastError());
		    		break;
		    	}
		    }
		    
            // Reached after every exit from the loop, so the find handle is closed whether the
            // search succeeded or not.
            netSdk.NET_DVR_FindClose_V30(lFindHandle);
            return isFindFile;
		}else{
			Log.e(TAG, "NET_DVR_FindFile_V30 failed, error: " + netSdk.NET_DVR_GetLastError());
			setLastInfoCode(netSdk.NET_DVR_GetLastError());
			return false;
		}
	}
	
	public void setLastInfoCode(int lastInfoCode){
		mLastInfoCode = lastInfoCode;
	}
}
