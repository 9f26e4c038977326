/*
 * Stand-in for the network SDK that talks to recorders and cameras (outside code, not available
 * here). It opens no socket: it plays the devices listed in simulated-devices.csv, all at
 * 127.0.0.1, and answers from that table and from what the app asked; any other address is
 * unreachable. A failure keeps its error code (SDKError's, or the codes the app checks) for
 * NET_DVR_GetLastError, per thread. Settings the app changes last as long as the process.
 * Stream packets, read by the Player stand-in (big-endian): the header (data type 1) is "SIMH",
 * int width, int height; stream data (type 2) is "SIMD", long stream time in ms since 1970.
 * Live view and playback send a packet every 40 ms from their own thread; playback runs through
 * the asked range at 25 times real speed.
 */
package com.hikvision.netsdk;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HCNetSDK {
	public static final int NET_DVR_GET_IPPARACFG_V40 = 3001;
	public static final int NET_DVR_GET_PICCFG_V30 = 3002;
	private static final int GET_COMPRESSCFG = 1040, SET_COMPRESSCFG = 1041, GET_ZEROCHANCFG = 1102;
	private static final int LIVE = 0, PLAYBACK = 1, TALK = 2;
	private static final int PERIOD = 40, PLAYBACK_STEP = 1000;
	private static final long HOUR = 3600000L, RECORDED = 72 * HOUR;
	// frame rates by index, and StreamPara's bitrate table (kbps by index)
	private static final int[] FPS = {1, 2, 4, 6, 8, 10, 12, 15, 16, 18, 20, 22, 25};
	private static final int[] KBPS = {0, 16, 32, 48, 64, 80, 96, 128, 160, 192, 224, 256, 320, 384, 448,
			512, 640, 768, 896, 1024, 1280, 1536, 1792, 2048, 3072, 4096, 8192, 16384};
	// every simulated channel's streams; the sub stream only where the table says so
	private static final Res[] MAIN = {new Res(3, "704*576", 12, 11, 23), new Res(19, "1280*720", 12, 15, 25),
			new Res(27, "1920*1080", 12, 19, 26)};
	private static final Res[] SUB = {new Res(1, "352*288", 7, 2, 17), new Res(2, "176*144", 7, 1, 13)};

	private static HCNetSDK sInstance;
	private final List<Device> mDevices = new ArrayList<Device>();
	private final Map<Integer, Device> mLogins = new HashMap<Integer, Device>();
	private final Map<Integer, Stream> mStreams = new HashMap<Integer, Stream>();
	private final Map<Integer, Find> mFinds = new HashMap<Integer, Find>();
	private final ThreadLocal<Integer> mLastError = ThreadLocal.withInitial(() -> 0);
	private ExceptionCallBack mExceptionCallBack;
	private String mLogToFile;
	private int mNextId;

	private HCNetSDK() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				HCNetSDK.class.getResourceAsStream("simulated-devices.csv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					mDevices.add(new Device(line.split(",")));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized HCNetSDK getInstance() {
		if (sInstance == null) {
			sInstance = new HCNetSDK();
		}
		return sInstance;
	}

	/**
	 * Returns true without any setup and no other method here checks it, whereas the SDK's
	 * NET_DVR_Init prepares its environment and calls made before it fail.
	 */
	public boolean NET_DVR_Init() {
		return true;
	}

	public boolean NET_DVR_Cleanup() {
		List<Stream> ended;
		synchronized (this) {
			ended = new ArrayList<Stream>(mStreams.values());
			mStreams.clear();
			mFinds.clear();
			mLogins.clear();
		}
		for (Stream s : ended) {
			s.end();
		}
		return true;
	}

	/**
	 * Both paths are ignored in this stub, whereas the SDK reads its simulated ability files from
	 * the given folder.
	 */
	public boolean NET_DVR_SetSimAbilityPath(String abilityPath, String sdCardPath) {
		return true;
	}

	/**
	 * The configuration is ignored in this stub, whereas the SDK applies the local settings that
	 * cfg carries.
	 */
	public boolean NET_DVR_SetSDKLocalConfig(NET_DVR_SDKLOCAL_CFG cfg) {
		return true;
	}

	public synchronized boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
		// Only the level and folder are kept as text for getLogToFile, no log file is written and
		// autoDelete is ignored, unlike the SDK, which writes its logs into dir.
		mLogToFile = level + " " + dir;
		return true;
	}

	/** Test hook: the log level and folder last set ("level dir"). */
	public synchronized String getLogToFile() {
		return mLogToFile;
	}

	public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
		mExceptionCallBack = callBack;
		return true;
	}

	public int NET_DVR_GetLastError() {
		return mLastError.get();
	}

	public synchronized int NET_DVR_Login_V30(String ip, int port, String user, String password,
			NET_DVR_DEVICEINFO_V30 info) {
		for (Device d : mDevices) {
			if (d.address.equals(ip) && d.port == port) {
				if (!d.user.equals(user) || !d.password.equals(password)) {
					return failed(SDKError.NET_DVR_PASSWORD_ERROR);
				}
				// Only the channel, start channel, zero channel and alarm output counts are
				// filled, whereas the SDK also reports the serial number, device type and other
				// device facts.
				info.byChanNum = (byte) d.analog;
				info.byStartChan = (byte) d.start;
				info.byZeroChanNum = (byte) d.zero;
				info.byAlarmOutPortNum = (byte) d.alarmOut.length;
				mLogins.put(mNextId, d);
				return mNextId++;
			}
		}
		return failed(SDKError.NET_DVR_NETWORK_FAIL_CONNECT);
	}

	public boolean NET_DVR_Logout_V30(int userID) {
		List<Stream> ended = new ArrayList<Stream>();
		synchronized (this) {
			if (mLogins.remove(userID) == null) {
				return fail(SDKError.NET_DVR_USERNOTEXIST);
			}
			for (Iterator<Stream> it = mStreams.values().iterator(); it.hasNext();) {
				Stream s = it.next();
				if (s.uid == userID) {
					ended.add(s);
					it.remove();
				}
			}
		}
		for (Stream s : ended) {
			s.end();
		}
		return true;
	}

	/** The DDNS server is simulated at 127.0.0.1; the marker comes as name or as serial number. */
	public synchronized boolean NET_DVR_GetDVRIPByResolveSvr_EX(String server, short serverPort, String name,
			short nameLen, String serial, short serialLen, NET_DVR_RESOLVE_DEVICEINFO out) {
		if (!"127.0.0.1".equals(server)) {
			return fail(SDKError.NET_DVR_NETWORK_FAIL_CONNECT);
		}
		String marker = nameLen > 0 ? name.substring(0, nameLen) : serialLen > 0 ? serial.substring(0, serialLen) : "";
		for (Device d : mDevices) {
			if (d.marker.equals(marker)) {
				byte[] ip = d.address.getBytes(StandardCharsets.US_ASCII);
				Arrays.fill(out.sGetIP, (byte) 0);
				System.arraycopy(ip, 0, out.sGetIP, 0, ip.length);
				out.dwPort = d.port;
				return true;
			}
		}
		return fail(SDKError.NET_DVR_DDNS_DEVOFFLINE);
	}

	public synchronized boolean NET_DVR_GetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		if (command == NET_DVR_GET_IPPARACFG_V40 && cfg instanceof NET_DVR_IPPARACFG_V40) {
			if (d.ip == 0) {
				return fail(SDKError.NET_DVR_NOSUPPORT);
			}
			NET_DVR_IPPARACFG_V40 ipCfg = (NET_DVR_IPPARACFG_V40) cfg;
			Arrays.fill(ipCfg.byAnalogChanEnable, 0, d.analog, (byte) 1);
			ipCfg.dwDChanNum = d.ip;
			ipCfg.dwStartDChan = d.ipStart;
			for (int i = 0; i < d.ip; i++) {
				ipCfg.struIPChanInfo[i].byEnable = 1;
			}
			return true;
		}
		if (command == GET_ZEROCHANCFG && cfg instanceof NET_DVR_ZEROCHANCFG) {
			if (d.zero == 0 || channel != 1) {
				return fail(d.zero == 0 ? SDKError.NET_DVR_NOSUPPORT : SDKError.NET_DVR_CHANNEL_ERROR);
			}
			((NET_DVR_ZEROCHANCFG) cfg).byEnable = 1;
			return true;
		}
		Channel c = d.channel(channel);
		if (c == null) {
			return fail(SDKError.NET_DVR_CHANNEL_ERROR);
		}
		if (command == NET_DVR_GET_PICCFG_V30 && cfg instanceof NET_DVR_PICCFG_V30) {
			byte[] name = ("Camera " + channel).getBytes(StandardCharsets.US_ASCII);
			byte[] sName = ((NET_DVR_PICCFG_V30) cfg).sChanName;
			Arrays.fill(sName, (byte) 0);
			System.arraycopy(name, 0, sName, 0, name.length);
			return true;
		}
		if (command == GET_COMPRESSCFG && cfg instanceof NET_DVR_COMPRESSIONCFG_V30) {
			copy(c.main, ((NET_DVR_COMPRESSIONCFG_V30) cfg).struMainStream);
			copy(c.sub, ((NET_DVR_COMPRESSIONCFG_V30) cfg).struSubStream);
			return true;
		}
		return fail(SDKError.NET_DVR_PARAMETER_ERROR);
	}

	/** Takes compression settings that the channel's streams list; a device without sub stream keeps none. */
	public synchronized boolean NET_DVR_SetDVRConfig(int userID, int command, int channel, NET_DVR_CONFIG cfg) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		if (command != SET_COMPRESSCFG || !(cfg instanceof NET_DVR_COMPRESSIONCFG_V30)) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		Channel c = d.channel(channel);
		if (c == null) {
			return fail(SDKError.NET_DVR_CHANNEL_ERROR);
		}
		NET_DVR_COMPRESSIONCFG_V30 set = (NET_DVR_COMPRESSIONCFG_V30) cfg;
		if (!allowed(set.struMainStream, MAIN) || d.sub && !allowed(set.struSubStream, SUB)) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		copy(set.struMainStream, c.main);
		if (d.sub) {
			copy(set.struSubStream, c.sub);
		}
		return true;
	}

	/**
	 * Ability 8 for the request {@code <AudioVideoCompressInfo><VideoChannelNumber>N</VideoChannelNumber>
	 * </AudioVideoCompressInfo>}: the channel's streams as XML (UTF-8, zero terminated), each
	 * {@code <MainStream>} / {@code <SubStream>} a list of {@code <Resolution index name minBitrate maxBitrate>}
	 * holding {@code <FrameRate index value name/>} and {@code <Bitrate index value name/>} (StreamPara's
	 * indexes, kbps). Error 1001 when out is too small.
	 */
	public synchronized boolean NET_DVR_GetXMLAbility(int userID, int abilityType, byte[] in, int inLen, byte[] out,
			int outLen, INT_PTR retLen) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		String request = new String(in, 0, inLen, StandardCharsets.UTF_8);
		int a = request.indexOf("<VideoChannelNumber>"), b = request.indexOf("</VideoChannelNumber>");
		if (abilityType != 8 || a < 0 || b < a) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		int channel;
		try {
			channel = Integer.parseInt(request.substring(a + 20, b).trim());
		} catch (NumberFormatException e) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		if (d.channel(channel) == null) {
			return fail(SDKError.NET_DVR_CHANNEL_ERROR);
		}
		StringBuilder xml = new StringBuilder("<AudioVideoCompressInfo><VideoChannelNumber>").append(channel)
				.append("</VideoChannelNumber>");
		appendStream(xml, "MainStream", MAIN);
		if (d.sub) {
			appendStream(xml, "SubStream", SUB);
		}
		byte[] bytes = xml.append("</AudioVideoCompressInfo>").toString().getBytes(StandardCharsets.UTF_8);
		if (bytes.length >= outLen) {
			return fail(1001);
		}
		System.arraycopy(bytes, 0, out, 0, bytes.length);
		out[bytes.length] = 0;
		return true;
	}

	/** lLinkMode 0x80000000 asks for the sub stream; a device without one refuses it with 23. */
	public int NET_DVR_RealPlay_V30(int userID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack,
			boolean blocked) {
		// Any nonzero lLinkMode counts as the sub stream here, whereas in the SDK only the top bit
		// picks the sub stream and the low bits choose the transport; blocked is ignored.
		return startLive(userID, clientInfo.lChannel, clientInfo.lLinkMode != 0, false, callBack);
	}

	public int NET_DVR_ZeroStartPlay(int userID, NET_DVR_CLIENTINFO clientInfo, RealPlayCallBack callBack,
			boolean blocked) {
		return startLive(userID, clientInfo.lChannel, false, true, callBack);
	}

	private synchronized int startLive(int userID, int channel, boolean sub, boolean zero, RealPlayCallBack callBack) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return failed(SDKError.NET_DVR_USERNOTEXIST);
		}
		String size = MAIN[0].name;
		if (zero) {
			if (d.zero == 0 || channel != 1) {
				return failed(d.zero == 0 ? SDKError.NET_DVR_NOSUPPORT : SDKError.NET_DVR_CHANNEL_ERROR);
			}
		} else {
			Channel c = d.channel(channel);
			if (c == null) {
				return failed(SDKError.NET_DVR_CHANNEL_ERROR);
			}
			if (sub && !d.sub) {
				return failed(SDKError.NET_DVR_NOSUPPORT);
			}
			size = sub ? name(c.sub, SUB) : name(c.main, MAIN);
		}
		Stream s = new Stream(LIVE, userID, d, zero ? -1 : channel, size);
		s.live = callBack;
		s.start();
		return s.handle;
	}

	public boolean NET_DVR_StopRealPlay(int realHandle) {
		return stop(realHandle, LIVE);
	}

	/** Commands 11-16 and 21-29, stop 0 (start) or 1, reach the channel's PTZ log. */
	public synchronized boolean NET_DVR_PTZControlWithSpeed(int realHandle, int command, int stop, int speed) {
		Channel c = ptzChannel(realHandle);
		if (c == null) {
			return false;
		}
		// Commands outside 11-16 and 21-29 are refused here, though the SDK also accepts others,
		// such as light (2) and wiper (3).
		if (!(command >= 11 && command <= 16 || command >= 21 && command <= 29) || (stop != 0 && stop != 1)) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		c.ptzLog.add("ptz " + command + " " + stop + " " + speed);
		return true;
	}

	/** Command 8 sets preset 1..256, 39 goes to a preset that was set. */
	public synchronized boolean NET_DVR_PTZPreset(int realHandle, int command, int preset) {
		Channel c = ptzChannel(realHandle);
		if (c == null) {
			return false;
		}
		// Only set (8) and go to (39) are taken; clearing a preset (9), which the SDK accepts,
		// fails here as a parameter error.
		if (preset < 1 || preset > 256 || (command != 8 && command != 39) || (command == 39 && !c.presets[preset])) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		c.presets[preset] = true;
		c.ptzLog.add("preset " + command + " " + preset);
		return true;
	}

	private Channel ptzChannel(int realHandle) {
		Stream s = mStreams.get(realHandle);
		if (s == null || s.kind != LIVE) {
			fail(SDKError.NET_DVR_PARAMETER_ERROR);
			return null;
		}
		if (s.channel < 0) {
			fail(SDKError.NET_DVR_NOSUPPORT);
			return null;
		}
		return s.dev.channel(s.channel);
	}

	public synchronized boolean NET_DVR_SetAlarmOut(int userID, int output, int state) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		// In the SDK an output of 0x00ff switches all analog outputs at once; here it is an
		// ordinary index and fails unless the device lists more than 255 outputs.
		if (output < 0 || output >= d.alarmOut.length || (state != 0 && state != 1)) {
			return fail(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		d.alarmOut[output] = (byte) state;
		return true;
	}

	public synchronized boolean NET_DVR_GetAlarmOut_V30(int userID, NET_DVR_ALARMOUTSTATUS_V30 status) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		System.arraycopy(d.alarmOut, 0, status.Output, 0, d.alarmOut.length);
		return true;
	}

	/** Every channel records continuous one-hour files, from 72 hours back up to now. */
	public synchronized int NET_DVR_FindFile_V30(int userID, NET_DVR_FILECOND cond) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return failed(SDKError.NET_DVR_USERNOTEXIST);
		}
		if (d.channel(cond.lChannel) == null) {
			return failed(SDKError.NET_DVR_CHANNEL_ERROR);
		}
		mFinds.put(mNextId, new Find(recordings(millis(cond.struStartTime), millis(cond.struStopTime))));
		return mNextId++;
	}

	/** 1000 a file, 1003 no more files, 1001 none at all. */
	public synchronized int NET_DVR_FindNextFile_V30(int findHandle, NET_DVR_FINDDATA_V30 data) {
		Find f = mFinds.get(findHandle);
		if (f == null) {
			return failed(SDKError.NET_DVR_PARAMETER_ERROR);
		}
		// The file list is complete as soon as the search opens, so 1002 (still searching), which
		// the SDK may answer while its search runs, never comes from this stub.
		if (f.next == f.files.size()) {
			return f.files.isEmpty() ? 1001 : 1003;
		}
		// Only the start and stop times and the file type are filled; no file name or size is set,
		// unlike the SDK, which reports both for each file.
		long[] file = f.files.get(f.next++);
		time(file[0], data.struStartTime);
		time(file[1], data.struStopTime);
		data.byFileType = 0;
		return 1000;
	}

	public synchronized boolean NET_DVR_FindClose_V30(int findHandle) {
		return mFinds.remove(findHandle) != null || fail(SDKError.NET_DVR_PARAMETER_ERROR);
	}

	public synchronized int NET_DVR_PlayBackByTime(int userID, int channel, NET_DVR_TIME start, NET_DVR_TIME stop) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return failed(SDKError.NET_DVR_USERNOTEXIST);
		}
		Channel c = d.channel(channel);
		if (c == null) {
			return failed(SDKError.NET_DVR_CHANNEL_ERROR);
		}
		List<long[]> files = recordings(millis(start), millis(stop));
		if (files.isEmpty()) {
			return failed(SDKError.NET_DVR_NOSPECFILE);
		}
		Stream s = new Stream(PLAYBACK, userID, d, channel, name(c.main, MAIN));
		s.begin = s.time = Math.max(millis(start), files.get(0)[0]);
		s.end = Math.min(millis(stop), files.get(files.size() - 1)[1]);
		return s.handle;
	}

	public synchronized boolean NET_DVR_SetPlayDataCallBack(int playHandle, PlaybackCallBack callBack) {
		Stream s = stream(playHandle, PLAYBACK);
		if (s != null) {
			s.play = callBack;
		}
		return s != null;
	}

	/** 1 starts sending, 3 pauses, 4 resumes. */
	public synchronized boolean NET_DVR_PlayBackControl_V40(int playHandle, int code, byte[] in, int inLen,
			INT_PTR out) {
		Stream s = stream(playHandle, PLAYBACK);
		if (s == null) {
			return false;
		}
		// Only start (1), pause (3) and resume (4) work and in and out are never read; the SDK's
		// other codes, such as fast or slow play, fail here with NET_DVR_NOSUPPORT.
		if (code == 1) {
			s.start();
		} else if (code == 3 || code == 4) {
			s.paused = code == 3;
		} else {
			return fail(SDKError.NET_DVR_NOSUPPORT);
		}
		return true;
	}

	/** 0..100 from the stream time, 100 once all was sent, 200 after the link dropped. */
	public synchronized int NET_DVR_GetPlayBackPos(int playHandle) {
		Stream s = stream(playHandle, PLAYBACK);
		if (s == null) {
			return -1;
		}
		if (s.dropped) {
			return 200;
		}
		return s.finished ? 100 : (int) ((s.time - s.begin) * 100 / Math.max(1, s.end - s.begin));
	}

	public boolean NET_DVR_StopPlayBack(int playHandle) {
		return stop(playHandle, PLAYBACK);
	}

	/** One talk a device at a time (29 while one runs); the device echoes what it gets. */
	public synchronized int NET_DVR_StartVoiceCom_MR_V30(int userID, int mode, VoiceDataCallBack callBack) {
		// The second argument is never read, whereas in the SDK it picks the device's voice
		// channel for the talk.
		Device d = mLogins.get(userID);
		if (d == null) {
			return failed(SDKError.NET_DVR_USERNOTEXIST);
		}
		for (Stream s : mStreams.values()) {
			if (s.kind == TALK && s.dev == d) {
				return failed(SDKError.NET_DVR_DVROPRATEFAILED);
			}
		}
		Stream s = new Stream(TALK, userID, d, 0, null);
		s.voice = callBack;
		return s.handle;
	}

	public boolean NET_DVR_VoiceComSendData(int voiceHandle, byte[] data, int size) {
		Stream s;
		synchronized (this) {
			s = stream(voiceHandle, TALK);
			if (s == null) {
				return false;
			}
			if (s.dropped) {
				return fail(SDKError.NET_DVR_NETWORK_SEND_ERROR);
			}
			s.dev.voiceIn.write(data, 0, size);
		}
		if (s.voice != null) {
			s.voice.fVoiceDataCallBack(1, Arrays.copyOf(data, size), size, 1);
		}
		return true;
	}

	public boolean NET_DVR_StopVoiceCom(int voiceHandle) {
		return stop(voiceHandle, TALK);
	}

	public synchronized boolean NET_DVR_GetCurrentAudioCompress(int userID, NET_DVR_COMPRESSION_AUDIO audio) {
		Device d = mLogins.get(userID);
		if (d == null) {
			return fail(SDKError.NET_DVR_USERNOTEXIST);
		}
		audio.byAudioEncType = (byte) d.audio;
		return true;
	}

	/**
	 * Test hook: the link to the device at this port drops. Its running voice talks and playbacks
	 * end (playback position 200, sending voice fails) and the exception callback gets, on the
	 * caller's thread, 0x8001 (voice talk) or 0x8010 (playback) for each.
	 */
	public void dropLink(int port) {
		List<Stream> dropped = new ArrayList<Stream>();
		ExceptionCallBack callBack;
		synchronized (this) {
			callBack = mExceptionCallBack;
			for (Stream s : mStreams.values()) {
				if (s.dev.port == port && s.kind != LIVE && !s.dropped && !s.finished) {
					s.dropped = true;
					dropped.add(s);
				}
			}
		}
		for (Stream s : dropped) {
			s.end();
			if (callBack != null) {
				callBack.fExceptionCallBack(s.kind == TALK ? 0x8001 : 0x8010, s.uid, s.handle);
			}
		}
	}

	/** Test hook: the PTZ commands ("ptz cmd stop speed") and presets ("preset cmd index") a channel got. */
	public synchronized List<String> getPTZLog(int port, int channel) {
		for (Device d : mDevices) {
			if (d.port == port && d.channel(channel) != null) {
				return new ArrayList<String>(d.channel(channel).ptzLog);
			}
		}
		return new ArrayList<String>();
	}

	/** Test hook: all voice talk audio the device at this port received. */
	public synchronized byte[] getVoiceDataReceived(int port) {
		for (Device d : mDevices) {
			if (d.port == port) {
				return d.voiceIn.toByteArray();
			}
		}
		return new byte[0];
	}

	private boolean stop(int handle, int kind) {
		Stream s;
		synchronized (this) {
			s = stream(handle, kind);
			if (s == null) {
				return false;
			}
			mStreams.remove(handle);
		}
		s.end();
		return true;
	}

	private Stream stream(int handle, int kind) {
		Stream s = mStreams.get(handle);
		if (s == null || s.kind != kind) {
			fail(SDKError.NET_DVR_PARAMETER_ERROR);
			return null;
		}
		return s;
	}

	private boolean fail(int error) {
		mLastError.set(error);
		return false;
	}

	private int failed(int error) {
		mLastError.set(error);
		return -1;
	}

	private static List<long[]> recordings(long from, long to) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now - RECORDED);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		List<long[]> files = new ArrayList<long[]>();
		for (long start = c.getTimeInMillis(); start < now; start += HOUR) {
			long end = Math.min(start + HOUR, now);
			if (start < to && end > from) {
				files.add(new long[] {start, end});
			}
		}
		return files;
	}

	private static long millis(NET_DVR_TIME t) {
		return new GregorianCalendar(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond)
				.getTimeInMillis();
	}

	private static void time(long millis, NET_DVR_TIME t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		t.dwYear = c.get(Calendar.YEAR);
		t.dwMonth = c.get(Calendar.MONTH) + 1;
		t.dwDay = c.get(Calendar.DAY_OF_MONTH);
		t.dwHour = c.get(Calendar.HOUR_OF_DAY);
		t.dwMinute = c.get(Calendar.MINUTE);
		t.dwSecond = c.get(Calendar.SECOND);
	}

	private static NET_DVR_COMPRESSION_INFO_V30 info(int resolution, int frameRate, int bitrate) {
		NET_DVR_COMPRESSION_INFO_V30 info = new NET_DVR_COMPRESSION_INFO_V30();
		info.dwResolution = resolution;
		info.dwVideoFrameRate = frameRate;
		info.dwVideoBitrate = bitrate;
		return info;
	}

	private static void copy(NET_DVR_COMPRESSION_INFO_V30 from, NET_DVR_COMPRESSION_INFO_V30 to) {
		to.dwResolution = from.dwResolution;
		to.dwVideoFrameRate = from.dwVideoFrameRate;
		to.dwVideoBitrate = from.dwVideoBitrate;
	}

	/** A listed resolution, one of its frame rates, and a bitrate (index or 0x80000000|kbps*1024) in its range. */
	private static boolean allowed(NET_DVR_COMPRESSION_INFO_V30 s, Res[] stream) {
		int rate = s.dwVideoBitrate;
		int kbps = (rate & 0x80000000) != 0 ? (rate & 0x7FFFFFFF) / 1024 : rate < KBPS.length ? KBPS[rate] : -1;
		for (Res r : stream) {
			if (r.index == s.dwResolution) {
				return s.dwVideoFrameRate >= 0 && s.dwVideoFrameRate <= r.maxFps
						&& kbps >= KBPS[r.minRate] && kbps <= KBPS[r.maxRate];
			}
		}
		return false;
	}

	private static String name(NET_DVR_COMPRESSION_INFO_V30 s, Res[] stream) {
		for (Res r : stream) {
			if (r.index == s.dwResolution) {
				return r.name;
			}
		}
		return stream[0].name;
	}

	private static void appendStream(StringBuilder xml, String tag, Res[] stream) {
		xml.append('<').append(tag).append('>');
		for (Res r : stream) {
			xml.append("<Resolution index=\"").append(r.index).append("\" name=\"").append(r.name)
					.append("\" minBitrate=\"").append(KBPS[r.minRate]).append("\" maxBitrate=\"")
					.append(KBPS[r.maxRate]).append("\">");
			for (int f = 0; f <= r.maxFps; f++) {
				xml.append("<FrameRate index=\"").append(f).append("\" value=\"").append(FPS[f])
						.append("\" name=\"").append(FPS[f]).append("\"/>");
			}
			for (int b = r.minRate; b <= r.maxRate; b++) {
				xml.append("<Bitrate index=\"").append(b).append("\" value=\"").append(KBPS[b])
						.append("\" name=\"").append(KBPS[b]).append("K\"/>");
			}
			xml.append("</Resolution>");
		}
		xml.append("</").append(tag).append('>');
	}

	/** A resolution of a stream: frame-rate indexes 0..maxFps, bitrate indexes minRate..maxRate. */
	private static class Res {
		final int index, maxFps, minRate, maxRate;
		final String name;

		Res(int index, String name, int maxFps, int minRate, int maxRate) {
			this.index = index;
			this.name = name;
			this.maxFps = maxFps;
			this.minRate = minRate;
			this.maxRate = maxRate;
		}
	}

	/** A row of the devices table, with the state the app may change. */
	private static class Device {
		final String address, user, password, marker;
		final int port, analog, start, ip, ipStart, zero, audio;
		final boolean sub;
		final byte[] alarmOut;
		final Map<Integer, Channel> channels = new HashMap<Integer, Channel>();
		final ByteArrayOutputStream voiceIn = new ByteArrayOutputStream();

		Device(String[] f) {
			address = f[0].trim();
			port = Integer.parseInt(f[1].trim());
			user = f[2].trim();
			password = f[3].trim();
			analog = Integer.parseInt(f[4].trim());
			start = Integer.parseInt(f[5].trim());
			ip = Integer.parseInt(f[6].trim());
			ipStart = Integer.parseInt(f[7].trim());
			zero = Integer.parseInt(f[8].trim());
			alarmOut = new byte[Integer.parseInt(f[9].trim())];
			audio = Integer.parseInt(f[10].trim());
			marker = f[11].trim();
			sub = "1".equals(f[12].trim());
		}

		Channel channel(int ch) {
			if (!(ch >= start && ch < start + analog || ch >= ipStart && ch < ipStart + ip)) {
				return null;
			}
			Channel c = channels.get(ch);
			if (c == null) {
				c = new Channel(sub);
				channels.put(ch, c);
			}
			return c;
		}
	}

	private static class Channel {
		final NET_DVR_COMPRESSION_INFO_V30 main = info(19, 12, 23), sub;
		final boolean[] presets = new boolean[257];
		final List<String> ptzLog = new ArrayList<String>();

		Channel(boolean hasSub) {
			sub = hasSub ? info(1, 7, 13) : new NET_DVR_COMPRESSION_INFO_V30();
		}
	}

	private static class Find {
		final List<long[]> files;
		int next;

		Find(List<long[]> files) {
			this.files = files;
		}
	}

	/** A live view, playback or voice talk; live view and playback send packets from a thread. */
	private class Stream implements Runnable {
		final int handle, kind, uid, channel;
		final Device dev;
		final int width, height;
		volatile RealPlayCallBack live;
		volatile PlaybackCallBack play;
		volatile VoiceDataCallBack voice;
		volatile boolean running, paused, dropped, finished;
		volatile long time;
		long begin, end;
		Thread thread;

		Stream(int kind, int uid, Device dev, int channel, String size) {
			this.handle = mNextId++;
			this.kind = kind;
			this.uid = uid;
			this.dev = dev;
			this.channel = channel;
			int x = size == null ? -1 : size.indexOf('*');
			width = x < 0 ? 0 : Integer.parseInt(size.substring(0, x));
			height = x < 0 ? 0 : Integer.parseInt(size.substring(x + 1));
			mStreams.put(handle, this);
		}

		void start() {
			if (thread == null) {
				running = true;
				thread = new Thread(this, "HCNetSDK stream " + handle);
				thread.setDaemon(true);
				thread.start();
			}
		}

		void end() {
			running = false;
			if (thread != null && thread != Thread.currentThread()) {
				try {
					thread.join(2000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void run() {
			sleep();
			if (running) {
				send(1, ByteBuffer.allocate(12).put("SIMH".getBytes(StandardCharsets.US_ASCII))
						.putInt(width).putInt(height).array());
			}
			while (running) {
				if (!paused) {
					send(2, ByteBuffer.allocate(12).put("SIMD".getBytes(StandardCharsets.US_ASCII))
							.putLong(kind == LIVE ? System.currentTimeMillis() : time).array());
					if (kind == PLAYBACK) {
						if (time >= end) {
							finished = true;
							return;
						}
						time = Math.min(time + PLAYBACK_STEP, end);
					}
				}
				sleep();
			}
		}

		private void send(int dataType, byte[] packet) {
			RealPlayCallBack liveCallBack = live;
			PlaybackCallBack playCallBack = play;
			if (liveCallBack != null) {
				liveCallBack.fRealDataCallBack(handle, dataType, packet, packet.length);
			} else if (playCallBack != null) {
				playCallBack.fPlayDataCallBack(handle, dataType, packet, packet.length);
			}
		}

		private void sleep() {
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException e) {
				running = false;
			}
		}
	}
}
