package com.hikvision.netsdk;

/**
 * Command codes for playback control. Values 9 and 11 are skipped, so the codes are not contiguous
 * and must not be treated as an index range.
 */
public class PlaybackControlCommand {

    /**
     * These ints are passed as the control command, so renumbering any of them changes which
     * action is requested.
     */
    public final static int NET_DVR_PLAYSTART = 1;
    //Play the file or the streaming media 1.回放文件或者流媒体//
    public final static int NET_DVR_PLAYSTOP = 2;
    // 2.停止回放文件或者流媒体
    public final static int NET_DVR_PLAYPAUSE = 3;
    // 3.暂停回放文件或者流媒体
    public final static int NET_DVR_PLAYRESTART = 4;
    // 4.回复暂停的回放文件或者流媒体
    public final static int NET_DVR_PLAYFAST = 5;
    // 5.快放回放的文件或者流媒体
    public final static int NET_DVR_PLAYSLOW = 6;
    // 6.慢放回放的文件或者流媒体
    public final static int NET_DVR_PLAYNORMAL = 7;
     //7. 正常速度回放的文件或者流媒体
    public final static int NET_DVR_PLAYSTARTAUDIO = 8;
     // 8.打开声音
    public final static int NET_DVR_PLAYSTOPAUDIO = 10;
     //10. 关闭声音
    public final static int NET_DVR_PLAYSETPOS = 12;
     //12. 改变文件回放的进度


}
