/*
 * Decodes compressed audio that arrives in chunks of any size and plays the decoded 16-bit mono
 * PCM through a streaming AudioTrack. startPlay picks the sample rate and block sizes for the
 * audio type, opens a decoder handle on the AudioCodec singleton, allocates the buffers and starts
 * the track. inputData then gathers incoming bytes and decodes them in fixed-size blocks. stopPlay
 * frees the track and the decoder and drops the buffers. inputData relies on the buffers and track
 * that a successful startPlay creates, so it must not be called before it.
 */
package com.elvoro.iVMS.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioPlayer {
	private final String TAG = "AudioPlayer";
	/**
	 * Default only; initAudioFormat overwrites it with 8000 or 16000 before the track is built.
	 */
	private int mSampleRateInHz = 8000;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private AudioTrack mAudioPlayer = null;	
	private int mPlayBufferSize = 0;
	
	private int mDecodeHandle = -1;
	private byte[] mDecOutBuffer = null;	
	private byte[] mDataBuffer = null;
	/**
	 * Capacity in bytes of the staging buffer; inputData rejects any chunk that would push the
	 * pending bytes past it.
	 */
	private final int mDataBufferSize = 8000;
	
	private byte[] mDecInBuffer = null;
	/**
	 * Bytes fed to the decoder per call; initAudioFormat replaces this default with the per-type
	 * size.
	 */
	private int mDecInBufferSize = 160 * 2;
	private int mDataBufferOffset = 0;
	private int mDecOutSize = 320 * 2;
	
	/**
	 * Returns false and leaves every field unchanged for any type outside 0 to 3. For example,
	 * type 0 selects 16000 Hz, 80-byte input blocks and a 1280-byte output buffer, while type 3
	 * selects 8000 Hz, 80-byte blocks and 640 bytes.
	 */
	protected boolean initAudioFormat(int audioType) {		
		boolean ret = false;			
		if(1 == audioType) {
			ret = true;
			mSampleRateInHz = 8000;
			mDecInBufferSize = 160;
			mDecOutSize = 320;
		}
		else if(2 == audioType) {
			ret = true;
			mSampleRateInHz = 8000;
			mDecInBufferSize = 160;
			mDecOutSize = 320;
		}
		else if(3 == audioType) {				
			ret = true;
			mSampleRateInHz = 8000;
			mDecInBufferSize = 80;
			mDecOutSize = 640;
		}	
		else if(0 == audioType) {
			ret = true;
			mSampleRateInHz = 16000;
			mDecInBufferSize = 80;
			mDecOutSize = 1280;
		}	
		
		return ret;
	}
		
	//input audio data
	public int inputData(byte[] data, int dataLen) {		
		// Returns -1 and drops the whole chunk if it is over 1600 bytes or won't fit after the
		// bytes already pending; otherwise it returns 0.
		int ret = -1;		
		if (dataLen > 1600 || (dataLen + mDataBufferOffset) > mDataBuffer.length) {
			return ret;
		}
		
		System.arraycopy(data, 0, mDataBuffer, mDataBufferOffset, dataLen);
		mDataBufferOffset += dataLen;
		// Only whole blocks are decoded; with 80-byte blocks, 30 pending bytes plus a 200-byte
		// chunk give 230, so two blocks are decoded and 70 bytes stay pending.
		int inputCount = mDataBufferOffset / mDecInBufferSize;
		for (int i = 0; i < inputCount; i++) {
			System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);
			// The decoder reuses the same output array on every call, and only the byte count it
			// returns is handed to the track; a stream-mode write can block until the track has
			// room.
			int len = AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
			mAudioPlayer.write(mDecOutBuffer, 0, len);
			// After the loop the offset holds the size of the undecoded remainder, which the shift
			// below moves to index 0.
			mDataBufferOffset -= mDecInBufferSize;
		}
		// keep the undecoded remainder at the start of the buffer
		if (inputCount > 0) {
			System.arraycopy(mDataBuffer, inputCount * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);
		}
		
		ret = 0;
		return ret;
	}
	
	/**
	 * Returns false if playback is already running, the type is unknown, or the track can't be
	 * built or started.
	 */
	public boolean startPlay(int audioType) {
		if(null != mAudioPlayer) {
			return false;
		}
		
		boolean ret = initAudioFormat(audioType);	
		if(!ret) {
			return false;
		}
		mDecodeHandle = AudioCodec.getInstance().OpenAudioDecoder(audioType);
		
		mDecInBuffer = new byte[mDecInBufferSize];
		mDecOutBuffer = new byte[mDecOutSize];
		mDataBuffer = new byte[mDataBufferSize];
				
		// The platform's minimum buffer for this rate, mono and 16-bit, used as the track's buffer
		// size.
		mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);		
				
		try {			
			mAudioPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRateInHz, 
					AudioFormat.CHANNEL_CONFIGURATION_MONO, AUDIO_FORMAT, mPlayBufferSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "new AudioTrack exception: " + e.toString());			
			return false;
		}
		
		ret = true;
		try {
			mAudioPlayer.play();
		} catch (IllegalStateException e) {
			Log.i(TAG, "AudioTrack play exception: " + e.toString());
			// Releasing and clearing the track lets a later startPlay pass its null check.
			mAudioPlayer.release();
			mAudioPlayer = null;
			ret = false;			
		}
		
		if(ret) {
			Log.i(TAG, "start play");
		}
		
		return ret;
	}
	
	/**
	 * Safe to call repeatedly: flush drops audio that is still queued before stop and release, and
	 * clearing the offset means the next session starts with nothing pending.
	 */
	public boolean stopPlay() {		
		if(null != mAudioPlayer) {
			mAudioPlayer.flush();
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
			Log.i(TAG, "stop play");
		}
		
		if(-1 != mDecodeHandle) {
			AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
			mDecodeHandle = -1;
		}
		
		mDecOutBuffer = null;
		mDecInBuffer = null;
		
		mDataBuffer = null;
		mDataBufferOffset = 0;
		return true;
	}
}
