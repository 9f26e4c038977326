/*
 * A HorizontalScrollView that reports each scroll-position change to one optional listener, then
 * runs the base handling; every constructor installs a touch listener that consumes nothing, so
 * scrolling by touch works as usual.
 */
package com.elvoro.iVMS.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class TimeBarHorizontalScrollView extends HorizontalScrollView {
	
    /**
     * Holds at most one listener; while it is null, scroll changes are not reported.
     */
    private TimeScrollBarScrollListener mTimeScrollBarScrollListener;

	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	public TimeBarHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	public TimeBarHorizontalScrollView(Context context) {
		super(context);
		
		init();
	}
	
	private void init()
	{
        this.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch( View view , MotionEvent motionEvent )
            {
            	return false;
            }
        });
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		if( null != mTimeScrollBarScrollListener )
			mTimeScrollBarScrollListener.onScrollChange(l, t, oldl, oldt);
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops further reports.
	 */
	public void setTimeScrollBarScrollListener( TimeScrollBarScrollListener listener )
	{
		mTimeScrollBarScrollListener = listener;
	}

	public interface TimeScrollBarScrollListener
	{
		/**
		 * l and t are the new horizontal and vertical scroll origins; oldl and oldt are the
		 * previous ones.
		 */
		public void onScrollChange(int l, int t, int oldl, int oldt);
	}
}
