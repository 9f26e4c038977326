/*
 * Wraps one live stream through the network SDK and a local player. startPlay opens an SDK session
 * (normal or zero channel) with a data callback. On the system header the callback opens a player
 * port drawing to the surface view and then feeds it later packets. mRealHandle and mPlayPort hold
 * the two resources, with -1 meaning none, and stopPlay releases both. PTZ, sound and capture act
 * on them, and mIsRealPlayActionFinish tells whether the current start attempt has resolved.
 */
package com.elvoro.iVMS.realplay;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.elvoro.iVMS.component.CustomSurfaceView;
import com.elvoro.iVMS.global.GlobalAppManager;
import com.elvoro.iVMS.util.FinalInfo;
import com.mobile.streamconfig.StreamConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;

public class RealPlay {
	
	public static final String TAG = "RealPlay";
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes, passed to openStream as the player's stream buffer size.
	 */
	private static final int PLAYBUF_SIZE = 2 * 1024 * 1024;

	/**
	 * SDK session handle; -1 means no session is open.
	 */
	private int mRealHandle = -1;
	private int mPlayPort = -1;
	private Player mPlaySDK = null;
	private CustomSurfaceView mSurfaceView = null;
	/**
	 * False while a start waits for the stream header; set true once the start has failed or the
	 * header has been handled.
	 */
	private boolean mIsRealPlayActionFinish = false;
	
	/**
	 * Last data type seen by the callback; it is public and is overwritten on every packet.
	 */
	public int dataType = 0;
	
	private OnOpenPlaySuccListener mListener = null;
	
	public RealPlay() {
		mPlayPort = -1;
		mPlaySDK = null;
		mSurfaceView = null;
		mIsRealPlayActionFinish = false;
		dataType = 0;
	}

	public boolean PTZControl(int lPTZCommand, int dwStop,
			int dwSpeed) {
		// Without a session this returns false instead of sending -1 to the SDK.
		if (mRealHandle < 0) {
			return false;
		}
		
		return HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed(mRealHandle,
				lPTZCommand,
				dwStop,
				dwSpeed);
	}
	
	public boolean PTZSetPreset(int lPTZCommand, int lPresetIndex) {
		return HCNetSDK.getInstance().NET_DVR_PTZPreset(mRealHandle,
				lPTZCommand,
				lPresetIndex);
	}
	
	/**
	 * Releases in reverse order of opening: stop, closeStream, then freePort. It needs
	 * mSurfaceView, which startPlay sets.
	 */
	private void closePlayer() {
		if (mPlayPort != -1) {
			mPlaySDK.stop(mPlayPort);
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			mSurfaceView.setPort(mPlayPort);
		}
		mSurfaceView.setIsPlaying(false);
	}
	
	/**
	 * Runs only when no port is held, and returns false if one is. It steps through getPort,
	 * openStream with the header, and play on the surface holder. Each failure undoes the earlier
	 * steps and leaves the port at -1, and true comes back only when all three succeed.
	 */
	private boolean openPlayer(byte[] pDataBuffer, int dwBufSize) {
		boolean bRet = false;
		if (mPlayPort == -1) {
			mSurfaceView.setIsPlaying(false);
			mPlayPort = mPlaySDK.getPort();
			mSurfaceView.setPort(mPlayPort);
			if (-1 == mPlayPort) {
				return bRet;
			}
			if (!mPlaySDK.openStream(mPlayPort, pDataBuffer, dwBufSize,
					PLAYBUF_SIZE)) {
				mPlaySDK.freePort(mPlayPort);
				mPlayPort = -1;
				mSurfaceView.setPort(mPlayPort);
			} else {
				if (!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
					mPlaySDK.closeStream(mPlayPort);
					mPlaySDK.freePort(mPlayPort);
					mPlayPort = -1;
					mSurfaceView.setPort(mPlayPort);
				} else {
					bRet = true;
					mSurfaceView.setIsPlaying(true);
				}
			}
		}
		return bRet;
	}

	private RealPlayCallBack mRealDataCallback = new RealPlayCallBack() {

		@Override
		public void fRealDataCallBack(int iRealHandle, int iDataType,
				byte[] pDataBuffer, int dwBufSize) {
			dataType = iDataType;
			// data type 1 is the system header, everything else goes to the player
			if (1 == iDataType) {
				// A repeated header closes the old player first, so the stream reopens from the
				// new header.
				if (mPlayPort != -1) {
					closePlayer();
				}
				if (openPlayer(pDataBuffer, dwBufSize)) {
					if (null != mListener) {
						mListener.onOpenPlaySucc();
					}
				}
				// The start is marked finished whether or not the player opened.
				setRealPlayActionFinish(true);
			} else if (mPlayPort != -1) {
				// Packets that arrive before any header, or after a failed open, are dropped.
				mPlaySDK.inputData(mPlayPort, pDataBuffer, dwBufSize);
			}
		}
	};

	/**
	 * True once an SDK session exists, even before any frame is decoded.
	 */
	public boolean isPlaying() {
		return (mRealHandle >= 0);
	}

	/**
	 * Each release is skipped when already done, so repeated calls do nothing more.
	 */
	public void stopPlay() {

		if (mRealHandle != -1) {
			HCNetSDK.getInstance().NET_DVR_StopRealPlay(mRealHandle);
			mRealHandle = -1;
		}
		if (mPlayPort != -1) {
			closePlayer();
		}
	}

	public int getPort() {
		return mPlayPort;
	}

	public void stopSound() {
		if (-1 != mPlayPort) {
			mPlaySDK.stopSound();
		}
	}

	public boolean openSound() {
		if (-1 == mPlayPort) {
			return false;
		} else {
			return mPlaySDK.playSound(mPlayPort);
		}
	}

	/**
	 * While a session exists, a call returns false and marks the start finished without opening
	 * another. On success the finish flag stays false until the header callback arrives.
	 */
	public boolean startPlay(int userID, int channelType, int channel,
			int streamType, CustomSurfaceView surface) {
		setRealPlayActionFinish(false);
		boolean isSucc = false;
		if (mRealHandle != -1) {
			setRealPlayActionFinish(true);
		} else {
			mSurfaceView = surface;
			mPlaySDK = GlobalAppManager.getInstance().getPlaySDKInstance();
			
			// channel type 3 is played through the zero channel
			if(FinalInfo.CHANNEL_TYPE_ZERO != channelType){
				NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
				ClientInfo.lChannel = channel;
				// Stream type 0 (main) gives link mode 0; any other value sets the top bit, 0x80000000.
				ClientInfo.lLinkMode = (StreamConfig.MAIN_STREAM == streamType) ? 0
						: 0x80000000;
				ClientInfo.sMultiCastIP = null;

				mRealHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(userID,
						ClientInfo, mRealDataCallback, true);
			}else{
				NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
				// The zero channel always uses channel 1 with link mode 0, whatever streamType is.
				ClientInfo.lChannel = 1;
				ClientInfo.lLinkMode = 0;
				ClientInfo.sMultiCastIP = null;
				mRealHandle = HCNetSDK.getInstance().NET_DVR_ZeroStartPlay(userID,
						ClientInfo, mRealDataCallback, true);
			}
			
			// A failed open gets no callback, so the finish flag is set here.
			if (-1 == mRealHandle) {
				setRealPlayActionFinish(true);
			} else {
				isSucc = true;
			}
		}

		return isSucc;
	}

	public void setOpenPlaySuccListener(OnOpenPlaySuccListener listener) {
		mListener = listener;
	}

	public static interface OnOpenPlaySuccListener {
		public void onOpenPlaySucc();
	}

	public boolean isRealPlayActionFinish() {
		return mIsRealPlayActionFinish;
	}

	public void setRealPlayActionFinish(boolean isRealPlayActionFinish) {
		this.mIsRealPlayActionFinish = isRealPlayActionFinish;
	}
	
	public boolean capturePicture(File jpegFile)
	{
		if (-1 == mPlayPort)
		{
			return false;
		}
		
		boolean result = false;
		Player.MPInteger width = new Player.MPInteger();
		Player.MPInteger height = new Player.MPInteger();
		mPlaySDK.getPictureSize(mPlayPort, width, height);
		Player.MPInteger jpegSize = new Player.MPInteger();
		// The buffer is width * height * 5 bytes; 1920 x 1080 gives 10,368,000 bytes. Only
		// jpegSize.value bytes of it are written to the file.
		int jpegbuffSize = width.value * height.value * 5;
		byte[] jpegBuff = null;
		try {
			jpegBuff = new byte[jpegbuffSize];
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return result;
		}
		// No picture yet (e.g. none decoded since the start): nothing is written.
		if (!mPlaySDK.getJPEG(mPlayPort, jpegBuff, jpegbuffSize, jpegSize)) {
			return result;
		}
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(jpegFile);
			fileOutputStream.write(jpegBuff, 0, jpegSize.value);
			fileOutputStream.flush();
			fileOutputStream.close();
			result = true;
			jpegBuff = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closes the file also when a write or flush failed (e.g. storage full)
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}
	
	public boolean startSave(String saveFileFullName) {
		return true;
	}
	
	public void stopSave() {
	}
}
