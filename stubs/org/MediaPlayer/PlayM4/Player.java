/*
 * Stand-in for the PlayM4 decoder and renderer (outside code, not available here). It decodes
 * and draws nothing: it reads the packets of the HCNetSDK stand-in (big-endian; the header is
 * "SIMH", int width, int height; stream data is "SIMD", long stream time in ms since 1970),
 * keeps the picture size, the stream time of the last packet and the play state of each port,
 * and makes a plain grey JPEG of the picture size for getJPEG.
 */
package org.MediaPlayer.PlayM4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class Player {
	private static final int PORTS = 16;
	// input not taken out of the source buffer after this long has been rendered
	private static final long RENDER_DELAY = 200;
	private static Player sInstance;
	private final Port[] mPorts = new Port[PORTS];
	private int mSoundPort = -1;

	public static class MPInteger {
		public int value;
	}

	public static class MPSystemTime {
		public int year, month, day, hour, min, sec;
	}

	private static class Port {
		boolean open, playing, paused;
		int width, height;
		long time, lastInput;
		int buffered;
	}

	public static synchronized Player getInstance() {
		if (sInstance == null) {
			sInstance = new Player();
		}
		return sInstance;
	}

	/** A free port, or -1 when all are taken. */
	public synchronized int getPort() {
		for (int i = 0; i < PORTS; i++) {
			if (mPorts[i] == null) {
				mPorts[i] = new Port();
				return i;
			}
		}
		return -1;
	}

	public synchronized boolean freePort(int port) {
		if (port(port) == null) {
			return false;
		}
		if (mSoundPort == port) {
			mSoundPort = -1;
		}
		mPorts[port] = null;
		return true;
	}

	/**
	 * The mode is ignored here, unlike PlayM4, which uses it to choose real-time or file stream
	 * mode.
	 */
	public synchronized boolean setStreamOpenMode(int port, int mode) {
		return port(port) != null;
	}

	/** Takes the stream header: the picture size. */
	public synchronized boolean openStream(int port, byte[] header, int length, int bufferSize) {
		Port p = port(port);
		if (p == null || p.open || length < 12 || !magic(header, "SIMH")) {
			return false;
		}
		ByteBuffer b = ByteBuffer.wrap(header, 4, 8);
		p.width = b.getInt();
		p.height = b.getInt();
		p.open = true;
		return true;
	}

	public synchronized boolean closeStream(int port) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		p.open = false;
		p.playing = false;
		return true;
	}

	/**
	 * The holder is ignored and nothing is drawn, unlike PlayM4, which renders the decoded video
	 * onto that surface.
	 */
	public synchronized boolean play(int port, SurfaceHolder holder) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		p.playing = true;
		p.paused = false;
		return true;
	}

	public synchronized boolean stop(int port) {
		Port p = port(port);
		if (p == null) {
			return false;
		}
		p.playing = false;
		return true;
	}

	/** 1 pauses, 0 resumes. */
	public synchronized boolean pause(int port, int pause) {
		Port p = port(port);
		if (p == null || !p.playing) {
			return false;
		}
		p.paused = pause == 1;
		return true;
	}

	/** Takes stream data into the source buffer; a data packet carries the stream time. */
	public synchronized boolean inputData(int port, byte[] data, int length) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		if (length >= 12 && magic(data, "SIMD")) {
			p.time = ByteBuffer.wrap(data, 4, 8).getLong();
		}
		long now = System.currentTimeMillis();
		p.buffered = (now - p.lastInput < RENDER_DELAY ? p.buffered : 0) + length;
		p.lastInput = now;
		return true;
	}

	/** Bytes in the source buffer: 0 once no input came for a while. */
	public synchronized int getSourceBufferRemain(int port) {
		Port p = port(port);
		return p == null || System.currentTimeMillis() - p.lastInput >= RENDER_DELAY ? 0 : p.buffered;
	}

	public synchronized boolean playSound(int port) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		mSoundPort = port;
		return true;
	}

	public synchronized boolean stopSound() {
		mSoundPort = -1;
		return true;
	}

	public synchronized boolean setVideoWindow(int port, int region, SurfaceHolder holder) {
		return port(port) != null;
	}

	public synchronized boolean getPictureSize(int port, MPInteger width, MPInteger height) {
		Port p = port(port);
		if (p == null || !p.open) {
			return false;
		}
		width.value = p.width;
		height.value = p.height;
		return true;
	}

	/** The stream time of the last data packet; false (year left 0) before any. */
	public synchronized boolean getSystemTime(int port, MPSystemTime time) {
		Port p = port(port);
		if (p == null || p.time == 0) {
			return false;
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(p.time);
		time.year = c.get(Calendar.YEAR);
		time.month = c.get(Calendar.MONTH) + 1;
		time.day = c.get(Calendar.DAY_OF_MONTH);
		time.hour = c.get(Calendar.HOUR_OF_DAY);
		time.min = c.get(Calendar.MINUTE);
		time.sec = c.get(Calendar.SECOND);
		return true;
	}

	/** A plain picture of the stream's size as JPEG, written into buffer; outSize gets its length. */
	public boolean getJPEG(int port, byte[] buffer, int size, MPInteger outSize) {
		int width, height;
		synchronized (this) {
			Port p = port(port);
			if (p == null || !p.open || p.width <= 0 || p.height <= 0) {
				return false;
			}
			width = p.width;
			height = p.height;
		}
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.DKGRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		picture.recycle();
		if (jpeg.size() > size) {
			return false;
		}
		System.arraycopy(jpeg.toByteArray(), 0, buffer, 0, jpeg.size());
		outSize.value = jpeg.size();
		return true;
	}

	private Port port(int port) {
		return port >= 0 && port < PORTS ? mPorts[port] : null;
	}

	private static boolean magic(byte[] data, String magic) {
		return new String(data, 0, 4, StandardCharsets.US_ASCII).equals(magic);
	}
}
