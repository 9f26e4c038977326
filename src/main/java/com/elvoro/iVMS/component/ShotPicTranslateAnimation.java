/*
 * Animation that fades a flash image out over its run and, on the last frame, hides the image and
 * redraws the live view group.
 */
package com.elvoro.iVMS.component;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ShotPicTranslateAnimation extends Animation
{
	private ImageView mFlashImageView;
	private LiveViewGroup mLiveViewGroup;
	
	public ShotPicTranslateAnimation(ImageView flashImage, LiveViewGroup viewGroup)
	{
		this.mFlashImageView = flashImage;
		this.mLiveViewGroup = viewGroup;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Alpha falls from 255 at time 0 to 0 at time 1; at 0.5 it is (int) 127.5, which is 127.
		int alpha = (int)(255.f * (1.f - interpolatedTime));
		mFlashImageView.getBackground().setAlpha(alpha);
		if(interpolatedTime == 1f)
		{
			if(mFlashImageView != null && mLiveViewGroup != null)
			{
				mFlashImageView.setVisibility(View.GONE);
			}
			
			mLiveViewGroup.invalidate();
		}
	}
}
