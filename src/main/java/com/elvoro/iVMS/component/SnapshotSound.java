/*
 * Each playSound call builds a new MediaPlayer on the raw resource, prepares it synchronously and
 * starts it; IllegalStateException and IOException are printed and swallowed, so the caller's
 * capture goes on without sound.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.elvoro.iVMS.R;

import java.io.IOException;

/**
 * Plays the shutter sound (raw/paizhao) once, as the live and playback managers do on a capture.
 */
public class SnapshotSound {
	private Context mContext;

	public SnapshotSound(Context context) {
		mContext = context;
	}

	public void playSound() {
		try {
			MediaPlayer mediaPlayer = new MediaPlayer();
			AssetFileDescriptor fileDescriptor = mContext.getResources().openRawResourceFd(R.raw.paizhao);
			// The start offset and length are passed because the descriptor opens the whole
			// package file, in which the raw resource is only one stretch.
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
