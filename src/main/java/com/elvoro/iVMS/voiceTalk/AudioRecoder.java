/*
 * Records microphone PCM, encodes each period's worth with the AudioCodec encoder and passes the
 * encoded bytes to a registered callback. startRecord sizes everything for the audio type, creates
 * the AudioRecord, registers this object for periodic position notifications, opens the encoder
 * and starts recording. From then on each notification reads, encodes and delivers one buffer. The
 * notification handler, setAudioDataCallBack and stopRecord all synchronize on the instance, so
 * teardown can't run in the middle of a read and encode.
 */
package com.elvoro.iVMS.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioRecord.OnRecordPositionUpdateListener;
import android.media.MediaRecorder;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioRecoder implements OnRecordPositionUpdateListener {	
	private final String TAG = "AudioRecoder";
	private int mSampleRateInHz = 8000;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Default capacity of the recorder's buffer: 2 bytes per frame times 8 times the rate, which
	 * is eight seconds of 16-bit mono audio.
	 */
	private int mBufferSizeBytes = 2 * 8 * 8000;
	/**
	 * 320 frames, which is 40 ms at 8000 Hz; initAudioFormat recomputes it.
	 */
	private int mPeriodInFrames = 8000 / 25;
	private int mBuffLen = 2 * mPeriodInFrames;	
	
	private AudioRecord mAudioRecorder = null;
	private byte[] mAudioBuffer = null;	
	private AudioDataCallBack mDataCallBack = null;
	
	private int mEncoderHandle = -1;	
	private byte[] mEncOutBuffer = null;
	private int mEncOutBufferSize = 2 * mPeriodInFrames;
	private int mEncOutSize = 160; 
		
	/**
	 * The per-type value is halved into frames and then doubled back into bytes, because each mono
	 * 16-bit frame is 2 bytes. For type 3, 640 becomes 320 frames and a 640-byte read buffer,
	 * which is 40 ms at 8000 Hz. For type 0, 1280 becomes 640 frames, which is also 40 ms at 16000
	 * Hz. Types 1 and 2 give 160 frames, which is 20 ms.
	 */
	protected boolean initAudioFormat(int audioType) {		
		boolean ret = true;			
		if(1 == audioType) {
			mSampleRateInHz = 8000;
			mEncOutSize = 160;
			mPeriodInFrames = 320;
		}
		else if(2 == audioType) {
			mSampleRateInHz = 8000;
			mEncOutSize = 160;
			mPeriodInFrames = 320;
		}
		else if(3 == audioType) {			
			mSampleRateInHz = 8000;
			mEncOutSize = 80;
			mPeriodInFrames = 640;
		}	
		else if(0 == audioType) {
			mSampleRateInHz = 16000;
			mEncOutSize = 80;
			mPeriodInFrames = 1280;
		}	
		else {
			return false;
		}
		
		mBufferSizeBytes = 2 * 8 * mSampleRateInHz;
		mPeriodInFrames /= 2;
		mBuffLen = 2 * mPeriodInFrames;
		mEncOutBufferSize = 2 * mPeriodInFrames;
		
		return ret;
	}

	@Override
	public void onMarkerReached(AudioRecord recorder) {
	}

	/**
	 * Reads up to one full buffer. The callback always receives mEncOutSize, the encoded size for
	 * the type, as its length, not the encoder's return value. When no callback is set, the bytes
	 * that were read are discarded.
	 */
	@Override
	public void onPeriodicNotification(AudioRecord recorder) {
		synchronized (this) {			
			if(recorder != null) {
				int size = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
				if(size > 0) {					
					if(mDataCallBack != null) {						
						AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, 
								size, mEncOutBuffer);
						// mEncOutBuffer is the same array on every call, so the receiver must use
						// or copy it before the next notification overwrites it.
						mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
					}
				}
			}
		}
	}
	
	public void setAudioDataCallBack(AudioDataCallBack callBack) {
		synchronized (this) {
			mDataCallBack = callBack;
		}
	}
	
	/**
	 * Returns false if a recorder already exists, the type is unknown, or the platform recorder
	 * fails to initialize.
	 */
	public boolean startRecord(int audioType) {
		boolean ret = false;
		if(null != mAudioRecorder) {
			return false;
		}
		
		ret = initAudioFormat(audioType);	
		if(!ret) {
			return false;
		}
		int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
		Log.i(TAG, "minBufferSize="+minBufferSize);
		mAudioRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				 mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT,
				 mBufferSizeBytes);		
			
		// The platform returns a recorder that failed to initialize (e.g. the microphone is busy
		// or not permitted): it is released and the field left free for a later start.
		if(AudioRecord.STATE_INITIALIZED != mAudioRecorder.getState()) {
			mAudioRecorder.release();
			mAudioRecorder = null;
			ret = false;
			Log.e(TAG, "mAudioRecorder is not initialized!");
			return ret;
		}
		
		mAudioBuffer = new byte[mBuffLen];
		if(null == mAudioBuffer) {					
			mAudioRecorder = null;
			ret = false;
			Log.e(TAG, "To new AudioBuffer failed!");
			return ret;
		}
		
		// The listener and period are set before recording starts, so a notification fires every
		// mPeriodInFrames frames from the start.
		mAudioRecorder.setRecordPositionUpdateListener(this);		
		mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);				
		
		mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(audioType);
		
		mEncOutBuffer = new byte[mEncOutBufferSize];
				
		ret = true;		
		mAudioRecorder.startRecording();
		// This first read is neither encoded nor delivered; its bytes are dropped.
		mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);
		
		Log.i(TAG, "start record");
		
		return ret;
	}
	
	/**
	 * Stopping before the listener is removed and the recorder released, all under the lock, means
	 * no notification can use a released recorder; the callback is cleared too, so it must be set
	 * again before the next start.
	 */
	public int stopRecord() {
		synchronized (this) {
			if(mAudioRecorder != null) {
				mAudioRecorder.stop();			
				mAudioRecorder.setRecordPositionUpdateListener(null);
				mAudioRecorder.release();
				mAudioRecorder = null;
				Log.i(TAG, "stop record");
				mDataCallBack = null;				
			}
			
			// Any handle of 0 or more counts as open; it goes back to -1 so a repeat call does
			// nothing. The method always returns 0.
			if(mEncoderHandle >= 0) {
				AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
				mEncoderHandle = -1;
			}
			mEncOutBuffer = null;
			
			return 0;
		}		
	}
	
	public interface AudioDataCallBack {
		void onAudioDataCallBack(byte[] data, int size);
	}	
}
