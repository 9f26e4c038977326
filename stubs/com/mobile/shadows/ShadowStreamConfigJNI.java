/*
 * Stand-in for the native library "streamconfig" that com.mobile.streamconfig.StreamConfigJNI
 * loads (the maker's library, not available here): a Robolectric shadow, registered in
 * src/test/resources/robolectric.properties, written from its Java callers. It reads a channel's
 * ability XML (Base64 of UTF-8) and compression settings through the callbacks, derives the
 * quality presets from the ability and writes a level or custom parameters back through
 * ISetCompressInfo.
 */
package com.mobile.shadows;

import static com.mobile.streamconfig.StreamConfig.BALANCE_LEVEL;
import static com.mobile.streamconfig.StreamConfig.CLEAR_LEVEL;
import static com.mobile.streamconfig.StreamConfig.CUSTOM_LEVEL;
import static com.mobile.streamconfig.StreamConfig.FLUENT_LEVEL;
import static com.mobile.streamconfig.StreamConfig.MAIN_STREAM;
import static com.mobile.streamconfig.StreamConfig.NETWORK_WIFI;
import static com.mobile.streamconfig.StreamConfig.SUB_STREAM;

import android.util.Base64;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;
import com.hikvision.netsdk.SDKError;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.IGetCompressInfo;
import com.mobile.streamconfig.IGetVideoAbility;
import com.mobile.streamconfig.ISetCompressInfo;
import com.mobile.streamconfig.IntValue;
import com.mobile.streamconfig.Resolution;
import com.mobile.streamconfig.StreamConfigJNI;
import com.mobile.streamconfig.StreamPara;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@Implements(StreamConfigJNI.class)
public class ShadowStreamConfigJNI {

	/** One channel's callbacks, its ability once read and its last error. */
	private static class Config {
		int channel;
		IGetVideoAbility ability;
		IGetCompressInfo getCompress;
		ISetCompressInfo setCompress;
		Resolution[] main; // null until the ability has been read
		Resolution[] sub; // null when the device has no sub stream
		volatile boolean noSub;
		volatile int lastError;
	}

	private final Map<Integer, Config> mConfigs = new HashMap<Integer, Config>();
	private int mNextIndex = 0;

	/**
	 * Under Robolectric this empty body replaces StreamConfigJNI's static initializer, so none of
	 * that initializer runs.
	 */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** The ability and settings are read on first use: the device is set after this call. */
	@Implementation
	protected synchronized int getStreamConfig(int channel, IGetVideoAbility iGetVideoAbility,
			IGetCompressInfo iGetCompressInfo, ISetCompressInfo iSetCompressInfo) {
		Config c = new Config();
		c.channel = channel;
		c.ability = iGetVideoAbility;
		c.getCompress = iGetCompressInfo;
		c.setCompress = iSetCompressInfo;
		mConfigs.put(mNextIndex, c);
		return mNextIndex++;
	}

	@Implementation
	protected synchronized void freeStreamConfig(int index) {
		mConfigs.remove(index);
	}

	private synchronized Config get(int index) {
		return mConfigs.get(index);
	}

	@Implementation
	protected int getLastError(int index) {
		return get(index).lastError;
	}

	/**
	 * The current level of the stream the app plays: the main stream can be at CLEAR, the sub
	 * stream at BALANCE or FLUENT, as the presets for the network give; other settings are
	 * CUSTOM. StreamConfig names the arguments (network, qualityLevel), but ChannelInfo passes
	 * (streamType, network) and keeps the result as the current level. -1 on failure.
	 */
	@Implementation
	protected int getQualityLevel(int index, int streamType, int network) {
		Config c = get(index);
		NET_DVR_COMPRESSIONCFG_V30 cfg = loadAbility(c) ? read(c) : null;
		if (cfg == null) {
			return -1;
		}
		if (streamType == MAIN_STREAM) {
			return matches(cfg.struMainStream, preset(c, CLEAR_LEVEL, network)) ? CLEAR_LEVEL : CUSTOM_LEVEL;
		}
		if (matches(cfg.struSubStream, preset(c, BALANCE_LEVEL, network))) {
			return BALANCE_LEVEL;
		}
		return matches(cfg.struSubStream, preset(c, FLUENT_LEVEL, network)) ? FLUENT_LEVEL : CUSTOM_LEVEL;
	}

	@Implementation
	protected StreamPara getStreamParameter(int index) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = read(get(index));
		if (cfg == null) {
			return null;
		}
		NET_DVR_COMPRESSION_INFO_V30 m = cfg.struMainStream;
		NET_DVR_COMPRESSION_INFO_V30 s = cfg.struSubStream;
		return new StreamPara(m.dwResolution, m.dwVideoFrameRate, m.dwVideoBitrate,
				s.dwResolution, s.dwVideoFrameRate, s.dwVideoBitrate);
	}

	@Implementation
	protected Resolution[] getSupportedResolutions(int index, int streamType) {
		return stream(get(index), streamType);
	}

	@Implementation
	protected boolean isSupportQualityLevel(int index, int qualityLevel) {
		Config c = get(index);
		if (qualityLevel == CUSTOM_LEVEL) {
			return loadAbility(c);
		}
		return preset(c, qualityLevel, NETWORK_WIFI) != null;
	}

	@Implementation
	protected boolean isSupportSubStream(int index) {
		return stream(get(index), SUB_STREAM) != null;
	}

	@Implementation
	protected void setNotSupportSubStream(int index) {
		get(index).noSub = true;
	}

	/**
	 * Writes the level's preset on its stream (CLEAR main, BALANCE and FLUENT sub), keeping the
	 * other stream. ChannelInfo passes (qualityLevel, network, errorCode), not StreamConfig's
	 * (network, qualityLevel).
	 */
	@Implementation
	protected boolean setQualityLevel(int index, int qualityLevel, int network, IntValue errorCode) {
		Config c = get(index);
		int[] p = preset(c, qualityLevel, network);
		NET_DVR_COMPRESSIONCFG_V30 cfg = null;
		if (p == null) {
			c.lastError = SDKError.NET_DVR_NOSUPPORT;
		} else {
			cfg = read(c);
		}
		boolean written = false;
		if (cfg != null) {
			set(qualityLevel == CLEAR_LEVEL ? cfg.struMainStream : cfg.struSubStream, p[0], p[1], p[2]);
			written = write(c, cfg);
		}
		errorCode.value = written ? 0 : c.lastError;
		return written;
	}

	@Implementation
	protected boolean setStreamParameter(int index, StreamPara para) {
		Config c = get(index);
		NET_DVR_COMPRESSIONCFG_V30 cfg = read(c);
		if (cfg == null) {
			return false;
		}
		set(cfg.struMainStream, para.GetResolution(MAIN_STREAM), para.GetFrameRate(MAIN_STREAM),
				para.GetBitrate(MAIN_STREAM));
		set(cfg.struSubStream, para.GetResolution(SUB_STREAM), para.GetFrameRate(SUB_STREAM),
				para.GetBitrate(SUB_STREAM));
		return write(c, cfg);
	}

	/** The channel's current settings, or null with the callback's error kept. */
	private static NET_DVR_COMPRESSIONCFG_V30 read(Config c) {
		NET_DVR_COMPRESSIONCFG_V30 cfg = new NET_DVR_COMPRESSIONCFG_V30();
		int error = c.getCompress.GetCompressInfoImpl(c.channel, cfg);
		if (error != 0) {
			c.lastError = error;
			return null;
		}
		return cfg;
	}

	private static boolean write(Config c, NET_DVR_COMPRESSIONCFG_V30 cfg) {
		int error = c.setCompress.SetCompressInfoImpl(c.channel, cfg);
		if (error != 0) {
			c.lastError = error;
		}
		return error == 0;
	}

	private static void set(NET_DVR_COMPRESSION_INFO_V30 s, int resolution, int frameRate, int bitrate) {
		s.dwResolution = resolution;
		s.dwVideoFrameRate = frameRate;
		s.dwVideoBitrate = bitrate;
	}

	private static boolean matches(NET_DVR_COMPRESSION_INFO_V30 s, int[] preset) {
		return preset != null && s.dwResolution == preset[0] && s.dwVideoFrameRate == preset[1]
				&& s.dwVideoBitrate == preset[2];
	}

	/** A stream's resolutions from the ability, or null when it has none. */
	private static Resolution[] stream(Config c, int streamType) {
		if (!loadAbility(c)) {
			return null;
		}
		if (streamType == MAIN_STREAM) {
			return c.main;
		}
		return c.noSub ? null : c.sub;
	}

	/**
	 * {resolution, frame rate, bitrate} of a level's preset on its stream, or null when that
	 * stream or the level isn't supported. Resolutions are ranked by their maximum bitrate,
	 * bitrates by value; CLEAR and BALANCE take the top of both lists on Wi-Fi and the middle on
	 * 3G, FLUENT the middle on Wi-Fi and the bottom on 3G, each at the resolution's highest frame
	 * rate.
	 */
	private static int[] preset(Config c, int level, int network) {
		if (level < CLEAR_LEVEL || level > FLUENT_LEVEL) {
			return null;
		}
		Resolution[] list = stream(c, level == CLEAR_LEVEL ? MAIN_STREAM : SUB_STREAM);
		if (list == null) {
			return null;
		}
		int halves = (level == FLUENT_LEVEL ? 1 : 2) - (network == NETWORK_WIFI ? 0 : 1);
		Resolution r = pick(list, Comparator.comparingInt(Resolution::getMaxBitrate), halves);
		FrameRate f = pick(r.getFrameRates(), Comparator.comparingInt(FrameRate::getValue), 2);
		Bitrate b = pick(r.getBitrates(), Comparator.comparingInt(Bitrate::getValue), halves);
		if (f == null || b == null) {
			return null;
		}
		return new int[] { r.getIndex(), f.getIndex(), b.getIndex() };
	}

	/** The item halves/2 of the way up the sorted list (0 lowest, 2 highest), null if empty. */
	private static <T> T pick(T[] list, Comparator<T> order, int halves) {
		if (list.length == 0) {
			return null;
		}
		T[] sorted = list.clone();
		Arrays.sort(sorted, order);
		return sorted[(sorted.length - 1) * halves / 2];
	}

	/** Reads the ability XML once; false (and NOSUPPORT kept) while it can't be had. */
	private static boolean loadAbility(Config c) {
		synchronized (c) {
			if (c.main == null) {
				String base64 = c.ability.GetVideoAbilityImpl(c.channel);
				try {
					// null or empty: no device yet, or the device didn't answer
					if (base64 != null && base64.length() > 0) {
						byte[] xml = Base64.decode(base64, Base64.DEFAULT);
						Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new ByteArrayInputStream(xml)).getDocumentElement();
						c.sub = readStream(root, "SubStream");
						c.main = readStream(root, "MainStream");
					}
				} catch (Exception e) {
					// not the ability XML: no ability
				}
				if (c.main == null) {
					c.lastError = SDKError.NET_DVR_NOSUPPORT;
				}
			}
			return c.main != null;
		}
	}

	private static Resolution[] readStream(Element root, String tag) {
		NodeList streams = root.getElementsByTagName(tag);
		NodeList list = streams.getLength() == 0 ? null
				: ((Element) streams.item(0)).getElementsByTagName("Resolution");
		if (list == null || list.getLength() == 0) {
			return null;
		}
		Resolution[] resolutions = new Resolution[list.getLength()];
		for (int i = 0; i < resolutions.length; i++) {
			Element r = (Element) list.item(i);
			NodeList f = r.getElementsByTagName("FrameRate");
			FrameRate[] frameRates = new FrameRate[f.getLength()];
			for (int j = 0; j < frameRates.length; j++) {
				Element e = (Element) f.item(j);
				frameRates[j] = new FrameRate(number(e, "index"), number(e, "value"), e.getAttribute("name"));
			}
			NodeList b = r.getElementsByTagName("Bitrate");
			Bitrate[] bitrates = new Bitrate[b.getLength()];
			for (int j = 0; j < bitrates.length; j++) {
				Element e = (Element) b.item(j);
				bitrates[j] = new Bitrate(number(e, "index"), number(e, "value"), e.getAttribute("name"));
			}
			resolutions[i] = new Resolution(number(r, "index"), r.getAttribute("name"), frameRates,
					bitrates, number(r, "maxBitrate"), number(r, "minBitrate"));
		}
		return resolutions;
	}

	private static int number(Element e, String attribute) {
		return Integer.parseInt(e.getAttribute(attribute).trim());
	}
}
