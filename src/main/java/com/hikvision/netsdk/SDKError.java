/*
 * Holds integer error codes as public static final int constants: a consecutive run from 0 through
 * 98, then a single value at 150. The class has no methods or state; callers read the fields
 * directly and compare them with an int code. Because each field is a compile-time constant, Java
 * copies its value into every class that uses it. A changed number here takes effect in those
 * classes only after they are recompiled.
 */
package com.hikvision.netsdk;

/*
SDK出错码
*/
public class SDKError {
	/*Common error codes*/
	public static final int  NET_DVR_NOERROR = 0;
	/**
	 * From 1 upward the codes rise by one with no gaps. No two fields may share a value: nothing
	 * here checks for it, and a switch using both as case labels would fail to compile.
	 */
	public static final int  NET_DVR_PASSWORD_ERROR = 1;
	public static final int  NET_DVR_NOENOUGHPRI = 2;
	public static final int  NET_DVR_NOINIT = 3;
	public static final int  NET_DVR_CHANNEL_ERROR = 4;
	public static final int  NET_DVR_OVER_MAXLINK = 5;
	public static final int  NET_DVR_VERSIONNOMATCH = 6;
	/**
	 * Codes 7 through 11 are the run whose names carry the NETWORK prefix; 12 starts a new run.
	 */
	public static final int  NET_DVR_NETWORK_FAIL_CONNECT = 7;
	public static final int  NET_DVR_NETWORK_SEND_ERROR = 8;
	public static final int  NET_DVR_NETWORK_RECV_ERROR = 9;
	public static final int  NET_DVR_NETWORK_RECV_TIMEOUT = 10;
	public static final int  NET_DVR_NETWORK_ERRORDATA = 11;
	public static final int  NET_DVR_ORDER_ERROR = 12;
	public static final int  NET_DVR_OPERNOPERMIT = 13;
	public static final int  NET_DVR_COMMANDTIMEOUT = 14;
	public static final int  NET_DVR_ERRORSERIALPORT = 15;
	public static final int  NET_DVR_ERRORALARMPORT = 16;
	public static final int  NET_DVR_PARAMETER_ERROR = 17;
	public static final int  NET_DVR_CHAN_EXCEPTION = 18;
	/**
	 * Codes 19 through 22 form a run of names about disks; 27 is another disk-related name that
	 * sits outside this run.
	 */
	public static final int  NET_DVR_NODISK = 19;
	public static final int  NET_DVR_ERRORDISKNUM = 20;
	public static final int  NET_DVR_DISK_FULL = 21;
	public static final int  NET_DVR_DISK_ERROR = 22;
	public static final int  NET_DVR_NOSUPPORT = 23;
	public static final int  NET_DVR_BUSY = 24;
	public static final int  NET_DVR_MODIFY_FAIL = 25;
	public static final int  NET_DVR_PASSWORD_FORMAT_ERROR = 26;
	public static final int  NET_DVR_DISK_FORMATING = 27;
	public static final int  NET_DVR_DVRNORESOURCE = 28;
	public static final int  NET_DVR_DVROPRATEFAILED = 29;
	public static final int  NET_DVR_OPENHOSTSOUND_FAIL = 30;
	public static final int  NET_DVR_DVRVOICEOPENED = 31;
	public static final int  NET_DVR_TIMEINPUTERROR = 32;
	public static final int  NET_DVR_NOSPECFILE = 33;
	public static final int  NET_DVR_CREATEFILE_ERROR = 34;
	public static final int  NET_DVR_FILEOPENFAIL = 35;
	public static final int  NET_DVR_OPERNOTFINISH = 36;
	public static final int  NET_DVR_GETPLAYTIMEFAIL = 37;
	public static final int  NET_DVR_PLAYFAIL = 38;
	public static final int  NET_DVR_FILEFORMAT_ERROR = 39;
	public static final int  NET_DVR_DIR_ERROR = 40;
	public static final int  NET_DVR_ALLOC_RESOURCE_ERROR = 41;
	public static final int  NET_DVR_AUDIO_MODE_ERROR = 42;
	public static final int  NET_DVR_NOENOUGH_BUF = 43;
	public static final int  NET_DVR_CREATESOCKET_ERROR = 44;
	public static final int  NET_DVR_SETSOCKET_ERROR = 45;
	/**
	 * 46 and 52 both have names starting with NET_DVR_MAX but are separate codes; callers must
	 * compare against the exact constant they mean.
	 */
	public static final int  NET_DVR_MAX_NUM = 46;
	public static final int  NET_DVR_USERNOTEXIST = 47;
	public static final int  NET_DVR_WRITEFLASHERROR = 48;
	public static final int  NET_DVR_UPGRADEFAIL = 49;
	public static final int  NET_DVR_CARDHAVEINIT = 50;
	public static final int  NET_DVR_PLAYERFAILED = 51;
	public static final int  NET_DVR_MAX_USERNUM = 52;
	public static final int  NET_DVR_GETLOCALIPANDMACFAIL = 53;
	public static final int  NET_DVR_NOENCODEING = 54;
	public static final int  NET_DVR_IPMISMATCH = 55;
	public static final int  NET_DVR_MACMISMATCH = 56;
	public static final int  NET_DVR_UPGRADELANGMISMATCH = 57;
	/**
	 * 58 is a further MAX-prefixed code, separate from 46 and 52.
	 */
	public static final int  NET_DVR_MAX_PLAYERPORT = 58;
	public static final int  NET_DVR_NOSPACEBACKUP = 59;
	public static final int  NET_DVR_NODEVICEBACKUP = 60;
	public static final int  NET_DVR_PICTURE_BITS_ERROR = 61;
	public static final int  NET_DVR_PICTURE_DIMENSION_ERROR = 62;
	public static final int  NET_DVR_PICTURE_SIZ_ERROR = 63;
	public static final int  NET_DVR_LOADPLAYERSDKFAILED = 64;
	public static final int  NET_DVR_LOADPLAYERSDKPROC_ERROR = 65;
	public static final int  NET_DVR_LOADDSSDKFAILED = 66;
	public static final int  NET_DVR_LOADDSSDKPROC_ERROR = 67;
	public static final int  NET_DVR_DSSDK_ERROR = 68;
	public static final int  NET_DVR_VOICEMONOPOLIZE = 69;
	public static final int  NET_DVR_JOINMULTICASTFAILED = 70;
	public static final int  NET_DVR_CREATEDIR_ERROR = 71;
	public static final int  NET_DVR_BINDSOCKET_ERROR = 72;
	public static final int  NET_DVR_SOCKETCLOSE_ERROR = 73;
	public static final int  NET_DVR_USERID_ISUSING = 74;
	public static final int  NET_DVR_SOCKETLISTEN_ERROR = 75;
	public static final int  NET_DVR_PROGRAM_EXCEPTION = 76;
	public static final int  NET_DVR_WRITEFILE_FAILED = 77;
	public static final int  NET_DVR_FORMAT_READONLY = 78;
	public static final int  NET_DVR_WITHSAMEUSERNAME = 79;
	public static final int  NET_DVR_DEVICETYPE_ERROR = 80;
	public static final int  NET_DVR_LANGUAGE_ERROR = 81;
	public static final int  NET_DVR_PARAVERSION_ERROR = 82;
	public static final int  NET_DVR_IPCHAN_NOTALIVE = 83;
	public static final int  NET_DVR_RTSP_SDK_ERROR = 84;
	public static final int  NET_DVR_CONVERT_SDK_ERROR = 85;
	public static final int  NET_DVR_IPC_COUNT_OVERFLOW = 86;
	public static final int  NET_DVR_MAX_ADD_NUM = 87;
	public static final int  NET_DVR_PARAMMODE_ERROR = 88;
	public static final int  NET_DVR_CODESPITTER_OFFLINE = 89;
	public static final int  NET_DVR_BACKUP_COPYING = 90;
	public static final int  NET_DVR_CHAN_NOTSUPPORT = 91;
	public static final int  NET_DVR_CALLINEINVALID = 92;
	public static final int  NET_DVR_CALCANCELCONFLICT = 93;
	public static final int  NET_DVR_CALPOINTOUTRANGE = 94;
	public static final int  NET_DVR_FILTERRECTINVALID = 95;

	/**
	 * The run continues at 96 right after 95, so the block stays consecutive up to 98.
	 */
	public static final int  NET_DVR_DDNS_DEVOFFLINE = 96;
	public static final int  NET_DVR_DDNS_INTER_ERROR = 97;
	/**
	 * 98 is the highest value in the consecutive block; the next constant jumps to 150.
	 */
	public static final int  NET_DVR_FUNCTION_NOT_SUPPORT_OS = 98 ;

	/**
	 * 150 is the only value outside the 0 to 98 run, and no constant here uses 99 through 149.
	 * Code that indexes an array by error number would need 151 slots to reach this one.
	 */
	public static final int NET_DVR_ALIAS_DUPLICATE = 150;
}
