/*
 * Runs a two-way voice session with a device through HCNetSDK. Remote audio from the SDK callback
 * is passed to AudioPlayer, and microphone audio encoded by AudioRecoder is sent back over the SDK
 * talk handle. startVoiceTalk asks the device for its audio compression to pick the local audio
 * type, then starts playback, the SDK channel and recording in that order, undoing earlier steps
 * when a later one fails. Failures are stored as an error code for getVoiceTalkLastErrorCode
 * instead of being thrown. mIsTalking blocks a second start until stopVoiceTalk runs.
 */
package com.elvoro.iVMS.voiceTalk;

import android.content.Context;
import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.SDKError;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.elvoro.iVMS.info.InfoManager;

public class VoiceTalkManager {
    private static final String TAG = "VoiceTalkManager";

	private Context mContext;
	private HCNetSDK mNetSDK;
	
	private VoiceDataCallBack mVoiceDataCallBack = null;		
	private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
	private int mAudioType = 0;
	private AudioRecoder mAudioRecorder = null;
	private AudioPlayer mAudioPlayer = null;
	private boolean mIsTalking = false;
	
	/**
	 * Stays -1 until the first failure; a later success does not reset it.
	 */
	private int mVoiceTalkLastErrorCode = -1;
	/**
	 * -1 means no SDK talk channel is open.
	 */
	private int mVoiceTalkHandle = -1;
	
    public VoiceTalkManager(Context context) {
		this.mContext =  context;
		mNetSDK = HCNetSDK.getInstance();	
	}
	
	/**
	 * Refuses to open a second channel while a handle is held. An operate-failed SDK error is
	 * recorded as the talk-occupied code; any other error is recorded as the raw SDK error number.
	 */
	private boolean startVoiceCom(int userID, int voiceTalkMode, VoiceDataCallBack dataCallBack) {
		boolean ret = false;
		if(null != mNetSDK && mVoiceTalkHandle < 0) {
			mVoiceTalkHandle = mNetSDK.NET_DVR_StartVoiceCom_MR_V30(userID, voiceTalkMode,
					dataCallBack);
			if(-1 == mVoiceTalkHandle) {
				if(mNetSDK.NET_DVR_GetLastError() == SDKError.NET_DVR_DVROPRATEFAILED) {
					this.setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_OCCUPY);
				} else {
					this.setVoiceTalkLastErrorCode(mNetSDK.NET_DVR_GetLastError());
				}
			} else {
				ret = true;
			}
		} else {
			this.setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
		}
		
		return ret;
	}
	
	private boolean stopVoiceCom() {
		if(mVoiceTalkHandle >= 0) {
			mNetSDK.NET_DVR_StopVoiceCom(mVoiceTalkHandle);
			mVoiceTalkHandle = -1;
		}
		
		return true;
	}
	
	/**
	 * A failed send is only logged. Calls come from the recorder thread through
	 * processLocalAudioData, which ignores the result.
	 */
	private boolean voiceComSendData(byte[] data, int size) {
		boolean ret = false;
		if(null != mNetSDK && -1 != mVoiceTalkHandle) {
			if(!mNetSDK.NET_DVR_VoiceComSendData(mVoiceTalkHandle, data, size)) {
				int error = mNetSDK.NET_DVR_GetLastError();
				Log.d(TAG, "NET_DVR_VoiceComSendData failed! SDK error: " + error);
			} else {
				ret = true;
			}			
		} else {
			Log.d(TAG, "startVoiceCom order error");
		}
		return ret;
	}
	
	public int getVoiceTalkLastErrorCode() {
		return mVoiceTalkLastErrorCode;
	}
	
	public boolean isTalking() {
		return mIsTalking;
	}
	
	protected void processLocalAudioData(byte[] data, int size) {
		voiceComSendData(data, size);
	}

	/**
	 * Remote audio that arrives with no player is dropped, and a chunk inputData rejects is lost
	 * without notice.
	 */
	protected void processRemoteVoiceData(byte[] data, int size) {
		if(null != mAudioPlayer) {
			mAudioPlayer.inputData(data, size);
		}
	}
		
	public void setVoiceTalkLastErrorCode(int vtLastError) {
		mVoiceTalkLastErrorCode = vtLastError;
	}
		
	public boolean startVoiceTalk(int lUserID, int channelNo) {
		if(mIsTalking || null == mNetSDK) {
			this.setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
			return false;
		}		
			
		boolean ret = false;
				
		NET_DVR_COMPRESSION_AUDIO audioConfig = new NET_DVR_COMPRESSION_AUDIO();		
		// If the query fails, type 0 is used instead of aborting.
		boolean net_dvr_get_audioconfig = mNetSDK.NET_DVR_GetCurrentAudioCompress(lUserID ,audioConfig );
		if(!net_dvr_get_audioconfig){
			mAudioType = 0;
		} else {
			int encType = audioConfig.byAudioEncType;
			// Device types 0, 1 and 2 keep the same number and 6 becomes 3. Any other type ends
			// the call with the audio error before playback, the channel or the recorder has been
			// started.
			switch (encType) {
				case 0:
					mAudioType = 0;
					break;
				case 1:
					mAudioType = 1;
					break;
				case 2:
					mAudioType = 2;
					break;
				case 6:
					mAudioType = 3;
					break;
				default:
					//other unexpected types, consider as not support
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);
					return ret;
			}
		}
									
		if(null == mAudioPlayer) {
			mAudioPlayer = new AudioPlayer();
		}
		mAudioPlayer.startPlay(mAudioType);
		
		// The SDK and recorder callback objects are built once and reused by every later session.
		if(null == mVoiceDataCallBack) {
			mVoiceDataCallBack = new VoiceDataCallBack() {
				
				@Override
				public void fVoiceDataCallBack(int iVoiceTransType, byte[] data, int size,
						int isfrom) {
					processRemoteVoiceData(data, size);
				}
			};
		}
		
		// On failure startVoiceCom has already set the error code, so only playback needs undoing.
		ret = startVoiceCom(lUserID, channelNo, mVoiceDataCallBack);
		if(!ret) {
			mAudioPlayer.stopPlay();
			return ret;
		}
		
		//voice talk: send collected audio data to NetSDK			
		if(null == mAudioCallBack) {
			mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
				
				@Override
				public void onAudioDataCallBack(byte[] data, int size) {
					processLocalAudioData(data, size);
				}
			};
		}
		
		if(null == mAudioRecorder) {
			mAudioRecorder = new AudioRecoder();
		}
		// The callback is set before startRecord so the first periodic notification already has a
		// receiver.
		mAudioRecorder.setAudioDataCallBack(mAudioCallBack);
		// A microphone that can't record (busy or not permitted) fails the talk: the channel and
		// playback are undone as above.
		if(!mAudioRecorder.startRecord(mAudioType)) {
			stopVoiceCom();
			mAudioPlayer.stopPlay();
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);
			return false;
		}
		Log.d(TAG, "Start voice talk");

		ret = true;
		// Set only after playback, the channel and recording have all started, so stopVoiceTalk
		// never tears down a half-built session.
		mIsTalking = true;		
		return ret;
	}
	
	/**
	 * Recording stops first so nothing more is sent, then the channel closes so remote data stops,
	 * and only then is the player released.
	 */
	public void stopVoiceTalk() {
		if(mIsTalking) {
			mAudioRecorder.stopRecord();
			stopVoiceCom();
			mAudioPlayer.stopPlay();
			mIsTalking = false;
		}		
	}
}
