/*
 * Plays back recorded video for a time range from a device through HCNetSDK and decodes it with
 * the PlayM4 Player into a CustomSurfaceView. startPlay gets a device playback handle and
 * registers a data callback. When that callback sees a system header it opens a decoder port on
 * the view, and it feeds every later chunk into that port. Device state (mPlayHandle) and decoder
 * state (mPlayPort) are separate, and -1 marks each as closed. startPlay, stopPlay, pause and
 * resume lock on the instance, but the callback does not.
 */
package com.elvoro.iVMS.playback;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.hikvision.netsdk.PlaybackControlCommand;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.util.ErrorManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

/**
 * 回放
 */
public class PlayBack {
    /**
     * Playback states stored in mPlayStat; the code here sets only STOP, PLAY and PAUSE.
     */
    public static final int STAT_STOP = 0;
    public static final int STAT_PLAY = 1;
    public static final int STAT_PAUSE = 2;
    public static final int STAT_SLOW = 3;
    public static final int STAT_FAST = 4;
    private static final String TAG = "PlayBack";
    /**
     * Stream buffer size passed to openStream: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private static final int PLAYBUF_SIZE = 2 * 1024 * 1024;
    private HCNetSDK mNetSDK = null;
    private Player mPlaySDK = null;

    /**
     * Device playback handle from NET_DVR_PlayBackByTime and decoder port from getPort; -1 means
     * not open, and the two are opened and released separately.
     */
    private int mPlayHandle = -1;
    private int mPlayPort = -1;
    private int mPlayStat = STAT_STOP;

    private CustomSurfaceView mSurfaceView = null;
    private boolean mIsSoundOpen = false;//是否打开声音标志

    private Calendar mOSDTime = new GregorianCalendar();
    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();

    /**
     * Set by stopPlay so the callback's input retry loop stops waiting.
     */
    private boolean mQuitFlag = false;
    private int mPlaybackPos = 0;//current playback position[0, 100]
    /**
     * Cleared when startPlay begins. It is set again on each startPlay failure, or after the
     * system header has been handled, so callers can poll isPlayBackActionFinish before doing
     * other work.
     */
    private boolean mIsPlayBackActionFinish = false;
    private PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack() {
        @Override
        public void fPlayDataCallBack(int handle, int type, byte[] buffer, int size) {
            // type 1: system header
            if (1 == type) {
                // A new system header replaces any decoder port still open from earlier data.
                if (-1 != mPlayPort)//清理已打开的端口
                {
                    closePlayer();
                }

                // The result of openPlayer is not checked, so the finish flag is set even when no
                // port opened; later chunks are then skipped because mPlayPort is -1.
                openPlayer(buffer, size);
                setPlayBackActionFinish(true);
            } else {
                if (-1 != mPlayPort) {
                    int i = 0;
                    // Retries while inputData refuses the chunk, up to 2000 tries 10 ms apart
                    // (about 20 seconds). It stops early on success or when mQuitFlag is set, and
                    // after that the chunk is dropped.
                    for (; i < 2000 && !mQuitFlag; i++) {
                        if (mPlaySDK.inputData(mPlayPort, buffer, size)) {
                            break;
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * create play back instance
     */
    public PlayBack() {
    }

    /**
     * Calendar months are 0-based and the SDK's are 1-based, so March (MONTH 2) becomes dwMonth 3;
     * milliseconds are dropped.
     */
    private NET_DVR_TIME calendarToNetSDKTime(Calendar calendar) {
        NET_DVR_TIME netTime = new NET_DVR_TIME();
        netTime.dwYear = calendar.get(Calendar.YEAR);
        netTime.dwMonth = 1 + calendar.get(Calendar.MONTH);
        netTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netTime.dwMinute = calendar.get(Calendar.MINUTE);
        netTime.dwSecond = calendar.get(Calendar.SECOND);
        return netTime;
    }

    /**
     * Closes the stream before freeing the port; mPlayStat becomes STAT_STOP even when no port was
     * open.
     */
    private void closePlayer() {
        if (-1 != mPlayPort) {
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
            mPlayPort = -1;
        }
        mPlayStat = STAT_STOP;
    }

    /**
     * Acts only when no port is open. Each failed step releases what was already acquired and
     * leaves mPlayPort at -1. On success the port plays into the view's holder and the state
     * becomes STAT_PLAY.
     */
    private boolean openPlayer(byte[] sysHead, int headLen) {
        boolean bRet = false;
        if (-1 == mPlayPort) {
            mPlayPort = mPlaySDK.getPort();
            mSurfaceView.setPort(mPlayPort);

            if (-1 != mPlayPort) {
                if (!mPlaySDK.openStream(mPlayPort, sysHead, headLen, PLAYBUF_SIZE)) {
                    mPlaySDK.freePort(mPlayPort);
                    mPlayPort = -1;
                } else {
                    mPlaySDK.setStreamOpenMode(mPlayPort, 1);

                    if (!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
                        mPlaySDK.closeStream(mPlayPort);
                        mPlaySDK.freePort(mPlayPort);
                        mPlayPort = -1;

                    } else {
                        // Sound is started here, and mIsSoundOpen records whether it started.
                        mIsSoundOpen = mPlaySDK.playSound(mPlayPort);
                        mPlayStat = STAT_PLAY;
                        bRet = true;
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * 抓拍图片
     * file 指定图片名称及路径的文件对象
     */
    public boolean capturePicture(File file) {
        // Returns false when no port is open, when the buffer cannot be allocated, or when the
        // file cannot be opened or written.
        boolean is_success = false;
        if (-1 != mPlayPort) {
            Player.MPInteger width = new Player.MPInteger();
            Player.MPInteger height = new Player.MPInteger();
            Player.MPInteger dataSize = new Player.MPInteger();//实际图片的大小
            mPlaySDK.getPictureSize(mPlayPort, width, height);
            // Buffer estimate of 5 bytes per pixel: 1920 x 1080 gives 10,368,000 bytes. Only
            // dataSize.value bytes, the actual JPEG length, are written.
            int tempDataSize = 5 * width.value * height.value;
            try {
                // 输出JPEG格式，输出时需要指定一个缓冲区
                byte[] jpegData = new byte[tempDataSize];
                mPlaySDK.getJPEG(mPlayPort, jpegData, tempDataSize, dataSize);
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(jpegData, 0, dataSize.value);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    jpegData = null;
                    is_success = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return is_success;
    }

    /**
     * The fields are zeroed first, so a query that fills nothing leaves year 0 and returns null.
     * Otherwise the 1-based month is converted back, and the same mOSDTime instance is returned on
     * every call.
     */
    public Calendar getOSDTime() {
        mPlayBackSystemTime.year = 0;
        mPlayBackSystemTime.month = 0;
        mPlayBackSystemTime.day = 0;
        mPlayBackSystemTime.hour = 0;
        mPlayBackSystemTime.min = 0;
        mPlayBackSystemTime.sec = 0;
        mPlaySDK.getSystemTime(mPlayPort, mPlayBackSystemTime);
        int year = mPlayBackSystemTime.year;
        int month = mPlayBackSystemTime.month;
        int date = mPlayBackSystemTime.day;
        int hour = mPlayBackSystemTime.hour;
        int minute = mPlayBackSystemTime.min;
        int second = mPlayBackSystemTime.sec;
        if (0 == year) {
            return null;
        } else {
            mOSDTime.set(year, month - 1, date, hour, minute, second);

            return mOSDTime;
        }
    }

    public int getPlayBackStatus() {
        return this.mPlayStat;
    }

    public int getPlayPort() {
        return this.mPlayPort;
    }

    /**
     * 获得回放时间轴的位置
     */
    public int getPlaybackPos() {
        // A device value of 99 also moves on to the buffer check. Once mPlaybackPos is 100 neither
        // branch runs, so it stays 100 until startPlay or stopPlay resets it.
        if (mPlaybackPos < 99) {
            int pos = mNetSDK.NET_DVR_GetPlayBackPos(mPlayHandle);
            if (100 == pos)//如果回放完成
            {
                mPlaybackPos = 99;
            } else {
                mPlaybackPos = pos;
            }
        } else if (99 == mPlaybackPos)//如果pos为99，解码缓存里还有数据则一直为99
        {
            //此接口能反映缓冲中数据的多少，为0说明数据已经全部解码完成
            int leftBytes = mPlaySDK.getSourceBufferRemain(mPlayPort);
            Log.i(TAG, "leftBytes" + leftBytes);
            if (0 == leftBytes) {
                mPlaybackPos = 100;
            }
        }

        return mPlaybackPos;
    }

    //以下两个函数用于保证资源清理完毕后，再进行其他功能

    public boolean isPlayBackActionFinish() {
        return mIsPlayBackActionFinish;
    }

    /**
     * True only after the system header has opened a decoder port, not just after startPlay
     * succeeds.
     */
    public boolean isPlaying() {
        return (-1 != mPlayPort);
    }

    public boolean isSoundOpen() {
        return mIsSoundOpen;
    }

    /**
     * Returns true right away if sound is already on; returns false when no port is open or
     * playSound fails.
     */
    public boolean openSound() {
        if (-1 != mPlayPort) {
            if (mIsSoundOpen) {
                return true;
            } else {
                if (mPlaySDK.playSound(mPlayPort)) {
                    mIsSoundOpen = true;
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean pause() {
        boolean bRet = true;
        synchronized (this) {
            // Returns false when no decoder port is open or the state is STOP; if already paused
            // it returns true without calling either SDK.
            if (-1 != mPlayPort && STAT_STOP != mPlayStat) {
                if (STAT_PAUSE != mPlayStat) {
                    // Pauses the local decoder first, then sends control code 3 to the device. If
                    // the device call fails, the decoder is resumed and the state is not changed.
                    mPlaySDK.pause(mPlayPort, 1);//暂停则解码器无数据显示，同时回调函数不再送流数据
                    bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                            PlaybackControlCommand.NET_DVR_PLAYPAUSE, null, 0, null);
                    Log.i(TAG, "pause bRet" + bRet);
                    if (bRet) {
                        mPlayStat = STAT_PAUSE;
                    } else {
                        ErrorManager.getInstance().setLastError(mNetSDK.NET_DVR_GetLastError());
                        mPlaySDK.pause(mPlayPort, 0);
                    }
                }
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    public boolean resume() {
        boolean bRet = true;
        synchronized (this) {
            // If the restart command fails, the decoder has already been unpaused, but mPlayStat
            // stays STAT_PAUSE and false is returned.
            if (-1 != mPlayPort && STAT_STOP != mPlayStat) {
                if (STAT_PAUSE == mPlayStat) {
                    mPlaySDK.pause(mPlayPort, 0);
                    bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                            PlaybackControlCommand.NET_DVR_PLAYRESTART, null, 0, null);
                    Log.i(TAG, "resume bRet" + bRet);
                    if (bRet) {
                        mPlayStat = STAT_PLAY;
                    } else {
                        ErrorManager.getInstance().setLastError(mNetSDK.NET_DVR_GetLastError());
                    }
                }
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    public void setPlayBackActionFinish(boolean is_finish) {
        this.mIsPlayBackActionFinish = is_finish;
    }

    /**
     * Returns true once the device accepts the start command, before any video is decoded, because
     * the port opens later in the callback. Returns false right away while a handle is already
     * open.
     */
    public boolean startPlay(int lUserId, int iChannelNum, Calendar startTime,
                             Calendar stopTime, CustomSurfaceView view) {
        boolean retVal = true;
        synchronized (this) {
            setPlayBackActionFinish(false);
            if (mPlayHandle != -1) {
                setPlayBackActionFinish(true);
                return false;
            }
            mQuitFlag = false;
            this.mSurfaceView = view;
            mNetSDK = HCNetSDK.getInstance();
            mPlaySDK = Player.getInstance();
            NET_DVR_TIME netStartTime = calendarToNetSDKTime(startTime);
            NET_DVR_TIME netStopTime = calendarToNetSDKTime(stopTime);
            mPlayHandle = mNetSDK.NET_DVR_PlayBackByTime(lUserId, iChannelNum, netStartTime,
                    netStopTime);
            if (-1 == mPlayHandle) {
                // Every failure path records the device error code in ErrorManager and sets the
                // finish flag, so pollers do not wait forever.
                ErrorManager.getInstance().setLastError(mNetSDK.NET_DVR_GetLastError());
                setPlayBackActionFinish(true);
                return false;
            } else {
                mNetSDK.NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack);
                retVal = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle,
                        PlaybackControlCommand.NET_DVR_PLAYSTART, null, 0, null);
                if (!retVal) {
                    ErrorManager.getInstance().setLastError(mNetSDK.NET_DVR_GetLastError());
                    // Stopping and resetting the handle after a failed start lets a later
                    // startPlay pass the open-handle check.
                    mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
                    mPlayHandle = -1;
                    setPlayBackActionFinish(true);
                    return false;
                }
                mPlaybackPos = 0;//reset
            }
        }

        return retVal;
    }

    public void stopPlay() {
        synchronized (this) {

            // Set first so that a callback waiting in its input retry loop can exit.
            mQuitFlag = true;

            if (-1 != mPlayHandle) {
                mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
                mPlayHandle = -1;
            }

            if (-1 != mPlayPort) {
                // Sound is stopped before closing the port; stopSound does nothing if sound was
                // never opened.
                stopSound();
                closePlayer();
            }
            mPlaybackPos = 0;//reset
        }
    }

    public void stopSound() {
        // Does nothing without an open port or while sound is off; clearing the flag lets
        // openSound start it again later.
        if (-1 != mPlayPort && mIsSoundOpen) {
            mPlaySDK.stopSound();
            mIsSoundOpen = false;
        }
    }
}
