/*
 * Stand-in for the voice talk codec library (outside code, not available here): a small working
 * G.711 codec. Type 1 is mu-law, type 2 A-law, one byte a sample of mono 16-bit little-endian
 * PCM (320 bytes of 8 kHz PCM <-> 160 bytes). Types 0 and 3 are not supported: opening them
 * gives -1.
 */
package com.hik.audiocodec;

import java.util.HashMap;
import java.util.Map;

public class AudioCodec {
	private static final int MULAW = 1, ALAW = 2;
	private static AudioCodec sInstance;
	private final Map<Integer, Integer> mDecoders = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> mEncoders = new HashMap<Integer, Integer>();
	private int mNextHandle;

	public static synchronized AudioCodec getInstance() {
		if (sInstance == null) {
			sInstance = new AudioCodec();
		}
		return sInstance;
	}

	public synchronized int OpenAudioDecoder(int type) {
		return open(mDecoders, type);
	}

	public synchronized int CloseAudioDecoder(int handle) {
		return mDecoders.remove(handle) != null ? 0 : -1;
	}

	/** Decodes inLen bytes into out; returns the PCM bytes written, or -1. */
	public synchronized int DecodeAudioData(int handle, byte[] in, int inLen, byte[] out) {
		Integer type = mDecoders.get(handle);
		if (type == null || out.length < 2 * inLen) {
			return -1;
		}
		for (int i = 0; i < inLen; i++) {
			int sample = type == MULAW ? ulawToLinear(in[i]) : alawToLinear(in[i]);
			out[2 * i] = (byte) sample;
			out[2 * i + 1] = (byte) (sample >> 8);
		}
		return 2 * inLen;
	}

	public synchronized int OpenAudioEncoder(int type) {
		return open(mEncoders, type);
	}

	public synchronized int CloseAudioEncoder(int handle) {
		return mEncoders.remove(handle) != null ? 0 : -1;
	}

	/** Encodes pcmLen bytes of PCM into out; returns the encoded bytes written, or -1. */
	public synchronized int EncodeAudioData(int handle, byte[] pcm, int pcmLen, byte[] out) {
		Integer type = mEncoders.get(handle);
		if (type == null || out.length < pcmLen / 2) {
			return -1;
		}
		for (int i = 0; i < pcmLen / 2; i++) {
			int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			out[i] = type == MULAW ? linearToUlaw(sample) : linearToAlaw(sample);
		}
		return pcmLen / 2;
	}

	private int open(Map<Integer, Integer> codecs, int type) {
		if (type != MULAW && type != ALAW) {
			return -1;
		}
		codecs.put(mNextHandle, type);
		return mNextHandle++;
	}

	private static byte linearToUlaw(int sample) {
		int sign = sample < 0 ? 0x80 : 0;
		int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	private static int ulawToLinear(byte code) {
		int u = ~code & 0xFF;
		int exponent = (u >> 4) & 0x07;
		int magnitude = ((((u & 0x0F) << 3) + 0x84) << exponent) - 0x84;
		return (u & 0x80) != 0 ? -magnitude : magnitude;
	}

	private static byte linearToAlaw(int sample) {
		int sign = sample >= 0 ? 0x80 : 0;
		int magnitude = sample >= 0 ? sample : ~sample;
		int exponent = 0;
		int mantissa = magnitude >> 4;
		if (magnitude >= 0x100) {
			exponent = 7;
			for (int mask = 0x4000; (magnitude & mask) == 0; mask >>= 1) {
				exponent--;
			}
			mantissa = (magnitude >> (exponent + 3)) & 0x0F;
		}
		return (byte) ((sign | (exponent << 4) | mantissa) ^ 0x55);
	}

	private static int alawToLinear(byte code) {
		int a = (code ^ 0x55) & 0xFF;
		int exponent = (a >> 4) & 0x07;
		int mantissa = a & 0x0F;
		int magnitude = exponent == 0 ? (mantissa << 4) + 8 : ((mantissa << 4) + 0x108) << (exponent - 1);
		return (a & 0x80) != 0 ? magnitude : -magnitude;
	}
}
