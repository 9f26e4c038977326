package com.elvoro.iVMS;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for a shown SurfaceView's drawing surface: on a phone the holder's Surface is
 * valid once the window shows, Robolectric's holder has none (null). Registered in
 * robolectric.properties; an ImageReader's surface, valid in both graphics modes, that nothing reads.
 */
@Implements(SurfaceView.class)
public class ShadowShownSurfaceView extends ShadowSurfaceView {

	private final FakeSurfaceHolder mHolder = new FakeSurfaceHolder() {
		// Made once for each shadow, so every getHolder() call on a view returns the same holder
		// and Surface.
		private final Surface mSurface = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2).getSurface();

		@Override
		public Surface getSurface() {
			return mSurface;
		}
	};

	/**
	 * Replaces SurfaceView.getHolder() for every SurfaceView while this shadow is registered.
	 */
	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return mHolder;
	}
}
